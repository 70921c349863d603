/*
 * Starts SoftUpdateService with the package name, the device type name and two option extras.
 */
package sample;

import android.content.Context;
import android.content.Intent;

import com.prisavo.app.SoftUpdateService;

import dallavan.free.R;

/**
 * Starts the software update check the way WelcomeActivity does.
 */
public class Sample {

	public void startSoftUpdate(Context context) {
		Intent intent = new Intent(context, SoftUpdateService.class);
		intent.putExtra("PACKAGE_NAME", context.getPackageName());
		intent.putExtra("DEVICE_TYPE_NAME", context.getString(R.string.deviceTypeName));
		// The cast picks the String overload of putExtra, so a null String is stored under this
		// key.
		intent.putExtra("DOWNLOAD_APK_SAVE_DIRECTORY", (String) null);
		intent.putExtra("FORCED_OPEN_DIALOG", false);
		context.startService(intent);
	}
}
