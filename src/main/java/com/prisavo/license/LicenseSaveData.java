/*
 * Holds a software id, license, activation code and user id, set only through the constructor,
 * plus one static shared instance that setLicenseSaveData replaces and getLicenseSaveData returns,
 * null until set.
 */
package com.prisavo.license;

public class LicenseSaveData {

	/**************变量数据**************/
	private String softwareid = null ;
	private String license = null ;
	private String activecode = null ;
	private String userid = null ;
	/**************静态数据**************/
	private static LicenseSaveData mLicenseSaveData = null ;
	
	
	/**
	 * Leaves all four values null.
	 */
	public LicenseSaveData(){
		
	}
	
	public LicenseSaveData(final String softwareid,final String license,
			final String activecode,final String userid){
		this.softwareid = softwareid ;
		this.license = license ;
		this.activecode = activecode ;
		this.userid = userid ;
	}
	
	public static LicenseSaveData getLicenseSaveData(){
		return mLicenseSaveData ;
	}
	
	/**
	 * Plain static assignment with no locking; the last caller wins.
	 */
	public static void setLicenseSaveData(final LicenseSaveData licenseSaveData){
		mLicenseSaveData = licenseSaveData ;
	}
	
	public String getSoftwareid() {
		return softwareid;
	}

	public String getLicense() {
		return license;
	}

	public String getActivecode() {
		return activecode;
	}

	public String getUserid() {
		return userid;
	}
	
}
