/*
 * Stand-in for the maker's update-server client, which can't be had here. It logs the package,
 * device type, folder and dialog flag it was asked to check, then stops itself.
 */
package com.prisavo.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SoftUpdateService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Log.i("SoftUpdateService", "check " + intent.getStringExtra("PACKAGE_NAME") + " for "
					+ intent.getStringExtra("DEVICE_TYPE_NAME") + ", folder "
					+ intent.getStringExtra("DOWNLOAD_APK_SAVE_DIRECTORY") + ", dialog "
					+ intent.getBooleanExtra("FORCED_OPEN_DIALOG", false));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
