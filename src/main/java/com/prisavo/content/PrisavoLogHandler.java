/*
 * Sends debug lines to the Android log under one fixed tag.
 */
package com.prisavo.content;

import android.util.Log;

public class PrisavoLogHandler {
	private static final String TAG = "Prisavo";

	/** A debug log line. */
	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
