/*
 * Process-wide holder of the license options: the SoftInfo, the license mode, the auto-init flag
 * and the default license ID. createLicenseExecSettings builds and stores the single instance, and
 * other code reads it through getLicenseExecSettings.
 */
package com.prisavo.license;

public class LicenseExecSettings {
	private static LicenseExecSettings mLicenseExecSettings=null;
	private SoftInfo softInfo=null;
	private String LicenseType=LicenseConstant.LicenseType.BlockType;
	private boolean isAutoInit=false;
	private String defaultLicenseID=null;
	
	private LicenseExecSettings(SoftInfo softInfo,String licenseType,boolean isAutoInit,String defaultLicenseID){
		
		this.softInfo=softInfo;
		this.LicenseType=licenseType;
		this.isAutoInit=isAutoInit;
		this.defaultLicenseID=defaultLicenseID;
		
	}
	
	/**
	 * Returns null until createLicenseExecSettings or setLicenseExecSettings has run.
	 * LicenseReInputActivity reads the default ID from this without a null check.
	 */
	public static LicenseExecSettings getLicenseExecSettings(){
		
		
		return mLicenseExecSettings;
		
	}
	
	static void  setLicenseExecSettings(LicenseExecSettings licenseExecSettings){
		 mLicenseExecSettings=licenseExecSettings;
		
	}
	
	
	/**
	 * Each call replaces the stored instance, so later readers see only the most recent settings.
	 */
	public static LicenseExecSettings createLicenseExecSettings(SoftInfo softInfo,String licenseType,boolean isAutoInit,String defaultLicenseID){
		mLicenseExecSettings=new LicenseExecSettings(softInfo,licenseType,isAutoInit,defaultLicenseID);
		return mLicenseExecSettings;
	}
	
	public SoftInfo getSoftInfo() {
		return softInfo;
	}
	
	public String getLicenseType() {
		return LicenseType;
	}
	
	public boolean isAutoInit() {
		return isAutoInit;
	}
	
	public String getDefaultLicenseID() {
		return defaultLicenseID;
	}



}
