/*
 * Starts license verification through LicenseUtils and releases it when the activity is destroyed.
 * Callers either pass their own ILicenseExecNotice or use the four-argument overload, whose notice
 * prints status, success and failure codes to standard output. The settings are built from a
 * SoftInfo of the software id and key, the license type and the license ID, with the flag set to
 * true.
 */
package com.prisavo.wae.license;

import android.util.Log;

import com.prisavo.license.ILicenseExecNotice;
import com.prisavo.license.LicenseExecSettings;
import com.prisavo.license.LicenseUtils;
import com.prisavo.license.SoftInfo;
import com.prisavo.wae.WaeActivity;

public class WaeLicenseActivity extends WaeActivity {
	
	
	
	public String License_Type=null;
	/**
	 * 开始验证用户权限
	 * 
	 * @param sw_id
	 * @param software_key
	 * @param licenseID
	 * @param LicenseType
	 * @param iLicenseExecNotice
	 */
	public void startVerifyLicense(String sw_id, String software_key,String licenseID,String LicenseType,ILicenseExecNotice iLicenseExecNotice) {
		
		if(this instanceof WaeLicenseActivity){
			// The activity itself is handed to LicenseUtils, and onDestroy hands it to
			// destoryLicense, so the license work started here is released with the activity.
			LicenseUtils.startLicense(this,LicenseExecSettings.createLicenseExecSettings(new SoftInfo(sw_id, software_key), LicenseType,true, licenseID),iLicenseExecNotice);
		}
		else {
			
			Log.e("wae","Current Activity isn't extens WaeLicenseActivity ,can't verify license ");
		}
	}
	
	

	public void startVerifyLicense(String sw_id, String software_key,String licenseID,String LicenseType) {
		
		// Delegates to the five-argument overload with a notice that only prints each code, so no
		// result changes app state.
		startVerifyLicense(sw_id, software_key, licenseID, LicenseType, new ILicenseExecNotice(){

			@Override
			public void onLicenseStatusChanged(String statusCode) {
				
				System.out.println("onLicenseStatusChanged: "+statusCode);
			}

			@Override
			public void onOperaterSuccess(String infoCode) {
				
				System.out.println("onOperaterSuccess: "+  infoCode);
				
			}

			@Override
			public void onOperaterFailure(String errorCode) {
				
				System.out.println("onOperaterFailure: "+  errorCode);
				
			}});
	}
	
	

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		Log.d("license","BaseLicenseActivity is destory");
		// License cleanup runs before the superclass teardown.
		LicenseUtils.destoryLicense(this);
		super.onDestroy();
	}

	
}
