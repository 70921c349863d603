// Stand-in for the maker's separate player service app (reached through AIDL), which can't be had here.
package com.prisavo.player.service;

import android.os.RemoteException;

public interface OnErrorListener {

	void onError() throws RemoteException;

	public static abstract class Stub extends android.os.Binder implements OnErrorListener {
	}
}
