/*
 * Exposes license verification and saved license fields to script code running in a WAE view.
 * startVerifyLicense builds settings from the software id, active code, license type, dialog flag
 * and license id, and passes them to LicenseUtils.startLicense, but only when the hosting activity
 * is a WaeLicenseActivity. The five-argument overload supplies a callback that forwards each
 * outcome to the script object as a message. The getters read the record from
 * LicenseSaveData.getLicenseSaveData() and return an empty string when there is no record.
 */
package com.prisavo.wae.jsobject.License;

import android.util.Log;

import com.prisavo.license.ILicenseExecNotice;
import com.prisavo.license.LicenseExecSettings;
import com.prisavo.license.LicenseSaveData;
import com.prisavo.license.LicenseUtils;
import com.prisavo.license.SoftInfo;
import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.jsobject.WAE.MessageManager;
import com.prisavo.wae.license.WaeLicenseActivity;

public class License extends WaeAbstractJsObject {

	private void log(String message) {
		android.util.Log.d("js", "JsObject--> " + message);
	}
/**
 * Verify the License
 * @param softwareid
 * @param activecode
 * @param licenseid
 * @param licenseType
 * @param isAutoDialog
 * @param iLicenseExecNotice
 */
	public void startVerifyLicense(final String softwareid,
			final String activecode, final String licenseid, final String licenseType,
			final boolean isAutoDialog, final ILicenseExecNotice iLicenseExecNotice) {
		// The check is on the type of view.activity; for any other activity nothing is started and
		// iLicenseExecNotice is never called back.
		if(view.activity instanceof WaeLicenseActivity) {

			// licenseid goes last to createLicenseExecSettings, after licenseType and
			// isAutoDialog, which is not this method's own parameter order.
			LicenseUtils.startLicense(
					view.activity,
					LicenseExecSettings.createLicenseExecSettings(
							new SoftInfo(
									softwareid,activecode),licenseType,isAutoDialog,
									licenseid), iLicenseExecNotice);
		} else {
			Log.e("wae", "Current Activity isn't extens WaeLicenseActivity ,can't verify license ");
		}
		
	}
	/**
	 * Verify the License
	 * @param softwareid
	 * @param activecode
	 * @param licenseid
	 * @param licenseType
	 * @param isAutoDialog
	 */
	
	public void startVerifyLicense(final String softwareid,
			final String activecode, final String licenseid, final String licenseType,
			final boolean isAutoDialog) {
		// Each callback ignores its type or status argument and sends only a fixed event name,
		// tagged "License.License", to the script object identified by objectId.
		startVerifyLicense(softwareid, activecode, licenseid, licenseType, isAutoDialog, new ILicenseExecNotice() {
			
			@Override
			public void onOperaterSuccess(String type) {
				System.out.println("onOperaterSuccess");
				MessageManager.sendMessage(view,objectId, "OperaterSuccess","License.License");
			}
			
			@Override
			public void onOperaterFailure(String type) {
				System.out.println("onOperaterFailure");
				MessageManager.sendMessage(view,objectId, "OperaterFailure","License.License");
			}
			
			@Override
			public void onLicenseStatusChanged(String status) {
				System.out.println("onLicenseStatusChanged");
				MessageManager.sendMessage(view,objectId, "LicenseStatusChanged","License.License");
			}
		});
	}

	@Override
	protected void init() {

	}
	
	/**
	 * The license status is not tracked; always returns "undefined".
	 */
	public String getLicenseStatus() {
		// No saved data is consulted here, unlike the getters below.
		return "undefined";
	}
	/**
	 * Gets the license ID
	 * @return
	 */
	public String getLicenseID() {
		log("getLicenseID");
		// With no saved record the caller gets an empty string, never null, so script code cannot
		// tell "no license" from an empty stored value.
		if(LicenseSaveData.getLicenseSaveData() != null) {
			log("getLicense return is " + LicenseSaveData.getLicenseSaveData().getLicense());
			return LicenseSaveData.getLicenseSaveData().getLicense();
		} else {
			return "";
		}
		
		
	}
	/**
	 * Gets the user id
	 * @return
	 */
	public String getUserID() {
		log("getUserid");
		if(LicenseSaveData.getLicenseSaveData() != null) {
			log("getUserid return is " + LicenseSaveData.getLicenseSaveData().getUserid());
			return LicenseSaveData.getLicenseSaveData().getUserid();
		} else {
			return "";
		}
		
		
	}

	public String getActiveCode() {
		// Same null-record rule as getLicenseID: the value is read again from a fresh
		// getLicenseSaveData call for the log and the return.
		if(LicenseSaveData.getLicenseSaveData() != null) {
			log("getActivecode return is " + LicenseSaveData.getLicenseSaveData().getActivecode());
			return LicenseSaveData.getLicenseSaveData().getActivecode();
		} else {
			return "";
		}
		
	}
	/**
	 *  Get the ID software
	 * @return
	 */
	public String getSoftwareID() {
		if(LicenseSaveData.getLicenseSaveData() != null) {
			log("getSoftwareid return is " + LicenseSaveData.getLicenseSaveData().getSoftwareid());
			return LicenseSaveData.getLicenseSaveData().getSoftwareid();
			
		} else {
			return "";
		}
		
	}

}
