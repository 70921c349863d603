// Stand-in for the maker's separate player service app (reached through AIDL), which can't be had here.
package com.prisavo.player.service;

import android.os.RemoteException;

public interface OnDestroyPlayListener {

	void OnDestroyPlay() throws RemoteException;

	public static abstract class Stub extends android.os.Binder implements OnDestroyPlayListener {
	}
}
