/*
 * Holds the result of a license run, parsed from a text stream of key:value lines. setLicenseData
 * replaces the shared instance and fills chksum and returnValue from it. getLicenseData returns
 * that instance, or creates an empty one with returnValue -400 if none exists yet.
 */
package com.prisavo.license;

import com.prisavo.content.PrisavoLogHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class LicenseExecOutInfo {
	public int returnValue=-400;
	public String chksum=null;
	private static LicenseExecOutInfo licenseData=null;

	private LicenseExecOutInfo(){}
	
	public static  LicenseExecOutInfo getLicenseData(){
		
		if(licenseData==null){
			licenseData=new LicenseExecOutInfo();
		}
		
		return licenseData;
	}
	
	public static  void setLicenseData(InputStream ins){
		PrisavoLogHandler.log("calling setLicenseData");
		licenseData=new LicenseExecOutInfo();
		 DataInputStream dataIns=new DataInputStream(ins);
	      String tline="";
 
		try {
			while((tline=dataIns.readLine())!=null){
				
				// Each line is split at its first colon, so "return:3" gives key "return" and
				// value "3". Lines with no colon or an empty key are skipped, and so are unknown
				// keys. Only IOException is caught, so a non-numeric return value throws
				// NumberFormatException.
				int index=tline.indexOf(":");
				if(index>0){
					String key=tline.substring(0,index);
					String value=tline.substring(index+1);
					PrisavoLogHandler.log("Line out -->"+tline+"--->"+key+" : "+value);
					if(key.equals("chksum")){
						licenseData.chksum=value;
					}else if(key.equals("return")){
						licenseData.returnValue=new Integer(value);
					}
				}
				

			}
		} catch (IOException e) {
			e.printStackTrace();
			
		}
	      

		   		
	}
	@Override
	public String toString() {
		return "LicenseData [returnValue=" + returnValue + ", chksum=" + chksum
				+"]";
	}
	
	
	
	
}
