/*
 * Stand-in for the maker's P2P streaming engine, a separate native program that can't be had
 * here. It only records and logs that P2P is started or stopped.
 */
package com.prisavo.p2p;

import android.content.Context;
import android.util.Log;

public class P2PHandler {
	public static boolean isP2PStarted = false;

	public P2PHandler(Context context) {
	}

	public void startP2P() {
		isP2PStarted = true;
		Log.i("P2PHandler", "P2P started");
	}

	public void stopP2P() {
		isP2PStarted = false;
		Log.i("P2PHandler", "P2P stopped");
	}
}
