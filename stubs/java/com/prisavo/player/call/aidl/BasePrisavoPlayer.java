// Stand-in for the maker's separate player service app (reached through AIDL), which can't be had here.
// Plays through android.media.MediaPlayer in this process and opens no connection itself.
package com.prisavo.player.call.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.RemoteException;

import com.prisavo.player.service.OnCompletionListener;
import com.prisavo.player.service.OnDestroyPlayListener;
import com.prisavo.player.service.OnErrorListener;
import com.prisavo.player.service.OnPreparedListener;

import java.io.IOException;

public class BasePrisavoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public enum IntentType { JarIntent }

	private static ServiceConnection extraConnection;

	private MediaPlayer player;
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private OnDestroyPlayListener onDestroy;

	/**
	 * Reports onCanCreateNow then onCreateSuccess, or only onCreateFailure (and returns null)
	 * when there is no context to create for.
	 */
	public static BasePrisavoPlayer create(Context context, IntentType type, ICreatePlayerServiceResult result) {
		if (context == null) {
			result.onCreateFailure();
			return null;
		}
		result.onCanCreateNow();
		BasePrisavoPlayer created = new BasePrisavoPlayer();
		if (extraConnection != null) {
			extraConnection.onServiceConnected(new ComponentName(context, BasePrisavoPlayer.class), null);
		}
		result.onCreateSuccess(created);
		return created;
	}

	/**
	 * Told onServiceConnected when a player is created afterwards.
	 */
	public static void setExtraServiceConnection(ServiceConnection connection) {
		extraConnection = connection;
	}

	/**
	 * Replaces any earlier playback; a source that can't be read is reported to the error listener.
	 */
	public void start(String url) {
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(url);
			player.prepare();
			player.start();
		} catch (IOException e) {
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		try {
			if (onDestroy != null) onDestroy.OnDestroyPlay();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPrepared = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletion = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onError = listener;
	}

	public void setOnDestoryPlayerListener(OnDestroyPlayListener listener) {
		onDestroy = listener;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			if (onPrepared != null) onPrepared.onPrepared();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			if (onCompletion != null) onCompletion.onCompletion();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			if (onError != null) onError.onError();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}
}
