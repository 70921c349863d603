/*
 * Sets up process-wide resources at startup. It points WaeSettings at a properties file in
 * internal storage and reads the music volume as a ratio. It loads two key sounds from assets into
 * a SoundPool, creates the cookie sync manager and builds a shared thread pool. Other code reads
 * all of these through the public fields.
 */
package com.prisavo.wae;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The application
 * 
 * 
 * 
 */
public class WaeApplication extends Application {

	/**
	 * Audio manager obj reference
	 */
	public AudioManager audioManager = null;

	/**
	 * Sound pool
	 */
	public SoundPool soundPool = null;

	/**
	 * Sound map: 0: ok key, 2: key navigation
	 */
	public HashMap<Integer, Integer> soundPoolMap = null;

	/**
	 * The sound volume ratio, range [0,1].
	 */
	public float soundVolumeOfMyShelf = 1.0f;

	/**
	 * Constant Value: size of sound pool
	 */
	public static final int SOUND_POOL_SIZE = 10;

	/**
	 * Constant Value: size of the thread pool
	 */
	public static final int THREAD_POOL_SIZE = 5;

	/**
	 * Shared thread pool
	 */
	public ExecutorService threadPool = null;

	public WaeApplication() {
		// Built in the constructor, before onCreate, so the pool and the map exist as soon as the
		// application object does; the pool plays at most 10 streams at once.
		soundPool = new SoundPool(SOUND_POOL_SIZE,
				AudioManager.STREAM_SYSTEM, THREAD_POOL_SIZE);
		soundPoolMap = new HashMap<Integer, Integer>(SOUND_POOL_SIZE);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		WaeSettings.configFile = new File(getFilesDir(), "wae_settings.properties");

		if (audioManager == null)
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Sets volume ration: range [0,1]
		soundVolumeOfMyShelf = (float) (audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC))
				/ (float) (audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		AssetFileDescriptor Afd;
		// ready sound
		if (this.soundPoolMap.isEmpty()) {
			try {
				final int KEY_FOCUS_CHANGE_INDEX = 2;
				final int KEY_OK_PRESS_INDEX = 0;

				Afd = getAssets().openFd("audio/navigation_key.ogg");
				// load returns a sound id, which is stored under index 2 for focus changes and
				// index 0 for the OK key.
				int focusChangeSound = soundPool.load(Afd, 1);
				Afd = getAssets().openFd("audio/ok_key.ogg");
				int okSound = soundPool.load(Afd, 1);

				this.soundPoolMap.put(KEY_FOCUS_CHANGE_INDEX, focusChangeSound);
				this.soundPoolMap.put(KEY_OK_PRESS_INDEX, okSound);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Shared CookieManager
		CookieSyncManager.createInstance(this);

		// Global thread pool
		BlockingQueue<Runnable> bqueue = new ArrayBlockingQueue<Runnable>(
				THREAD_POOL_SIZE);
		// The pool keeps 5 core threads, queues up to 5 tasks, then adds threads up to 20, and
		// each extra thread dies after 3 idle seconds. For example, 30 tasks submitted at once: 5
		// run, 5 wait, 15 more threads start, and the default abort policy rejects the last 5.
		threadPool = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE
				+ 15, 3, TimeUnit.SECONDS, bqueue);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		// Only logs the event; nothing is released.
		Log.w("wae", "WaeApplication on Low memory ");
		super.onLowMemory();
	}
}
