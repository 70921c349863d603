package com.prisavo.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ActivityIntentUtil {
	private static final String TAG = "ActivityIntentUtil";

	/**
	 * Starts the intent; FLAG_ACTIVITY_NEW_TASK is added when context is no Activity.
	 * @return false when nothing handles the intent
	 */
	public static boolean startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			Log.w(TAG, "nothing handles " + intent);
			return false;
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "nothing handles " + intent, e);
			return false;
		}
	}

	public static boolean startActivity(Context context, String packageName, String className) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, className));
		return startActivity(context, intent);
	}

	/**
	 * Starts the launch intent of the package.
	 * @return false when the package has none
	 */
	public static boolean startActivity(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		return intent != null && startActivity(context, intent);
	}
}
