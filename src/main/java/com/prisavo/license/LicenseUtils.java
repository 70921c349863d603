/*
 * Provides static entry points for the license flow. startLicense initializes LicenseServer once
 * per process, registers the optional notice callback and starts verification without a notifier.
 * stopLicense and destoryLicense both call destoryServer. A pair of private helpers acquires and
 * releases a partial wake lock held in an instance field.
 */
package com.prisavo.license;

import android.content.Context;
import android.os.PowerManager;

/**  
 * 辅助类
 */
public class LicenseUtils {
	/**
	 * Never reset by stop or destroy, so settings passed to later startLicense calls are not
	 * applied to the server.
	 */
	private static boolean isInited = false ;

	public static void startLicense(final Context parentActivity, final LicenseExecSettings licenseExecSettings,
				   final ILicenseExecNotice licenseExecNotice) {
		if(!isInited){
			LicenseServer.initLicenseServer(licenseExecSettings);
			isInited = true ;
		}
		LicenseServer licenseServer = LicenseServer.getLicenseServer(parentActivity);
		// A null callback leaves any previously registered one in place.
		if (licenseExecNotice != null) {
			licenseServer.setLicenseExecNotice(licenseExecNotice);
		}
		licenseServer.startVerifyLicense(null);
	}

	public static void stopLicense(final Context parentActivity) {
		LicenseServer licenseServer = LicenseServer.getLicenseServer(parentActivity);
		if (licenseServer != null) {
			licenseServer.destoryServer();
		}
	}

	public static void destoryLicense(final Context parentActivity) {
		LicenseServer licenseServer = LicenseServer.getLicenseServer(parentActivity);
		if (licenseServer != null) {
			licenseServer.destoryServer();
		}
	}
	
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * 获取唤醒锁
	 */
	private void acquireWakeLock(final Context mContext) {
		// Acquires only when no lock is held, so repeated calls do not stack acquisitions.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) (mContext.getSystemService(Context.POWER_SERVICE));
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass()
					.getName());
			if (mWakeLock != null)
				mWakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			// Clearing the field lets a later acquireWakeLock create and acquire a fresh lock.
			mWakeLock = null;
		}
	}
	
}
