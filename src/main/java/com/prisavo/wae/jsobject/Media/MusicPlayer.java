/*
 * Wraps one Android MediaPlayer so script code can play audio. create must be called first: it
 * takes the context from view.activity and builds the player, and each public player method other
 * than create and destory checks for a missing player and only logs a warning. Several methods
 * catch and print exceptions, and getters fall back to 0 or false, so callers get no error signal.
 * The listener setters turn MediaPlayer events into messages for the script object identified by
 * objectId. release and destory clear the player, so further use needs another create.
 */
package com.prisavo.wae.jsobject.Media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.io.IOException;

/**
 * The Media player
 */
public class MusicPlayer extends WaeAbstractJsObject {
	/**
	 * Null before create, when MediaPlayer.create fails (it returns null), and after release or
	 * destory.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Set only by create and used later by setDataSource.
	 */
	private Context context = null;
	
	@Override
	protected void init() {
	}
	/**
	 * Create 
	 * @param path
	 */
	public void create(String path) {
		context = view.activity;
		// A player from an earlier create is released before it is replaced.
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		// A null path is not passed to Uri.parse, which would throw on null.
		if( path == null)
			mMediaPlayer = MediaPlayer.create(context, Uri.parse(""));
		else {
			// On success MediaPlayer.create returns an already prepared player, so start can
			// follow directly without prepare.
			mMediaPlayer =MediaPlayer.create(context, Uri.parse(path) );
		}
	}
	
	/**
	 * Audio Source
	 * @param path
	 */
	public void setDataSource(String path) {
		// After create the player is already prepared, and setDataSource is only valid in the idle
		// state, so call reset first; otherwise the IllegalStateException is caught below and only
		// printed.
		try {
			if(mMediaPlayer == null)
				Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
			else 
				mMediaPlayer.setDataSource(context, Uri.parse(path));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**Prepares the player for playback, synchronously.*/
	public void prepare() {
		try {
			// Blocks until the source is ready.
			if(mMediaPlayer == null)
				Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
			else 
				mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**Prepares the player for playback, asynchronously.*/
	public void prepareAsync() {
		if(mMediaPlayer == null)
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		else 
			try {
				// Returns at once; readiness is reported by the "Prepared" message only if
				// setOnPreparedListener was called first.
				mMediaPlayer.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
	}
	/**Checks whether the MediaPlayer is playing.*/
	public boolean isPlaying() {
		if(mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
			// Returns false when no player exists, which the caller cannot tell apart from a
			// paused player.
			return false;
		}
		else {
			return mMediaPlayer.isPlaying();
		}
	}
	/*Starts or resumes playback.*/
	public void start() {
		if(mMediaPlayer == null)
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		else {
			try {
				mMediaPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	/**Stops playback.*/
	public void stop() {
		if(mMediaPlayer == null)
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		else {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	/**Pauses playback.*/
	public void pause() {
		if(mMediaPlayer == null)
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		else {
			try {
				mMediaPlayer.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	/**Gets the current playback position.*/
	public int getCurrentPosition(){
		if(mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
			// Returns 0 when no player exists, the same value as a position at the start.
			return 0;
		}
		else 
			return mMediaPlayer.getCurrentPosition();
	}
	/*Gets the duration of the file.*/
	public int getDuration(){
		if (mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
			return 0;
		}else 
			return mMediaPlayer.getDuration();
	}
	/**
	 * Seeks to specified time position.
	 * @param timeMSec the offset in milliseconds from the start to seek to.
	 */
	public void seekTo(int timeMSec) {
		// Seeking finishes asynchronously; the "SeekComplete" message arrives only if
		// setOnSeekCompleteListener was called.
		if (mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		}else {
			try {
				mMediaPlayer.seekTo(timeMSec);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	/**Releases resources associated with this MediaPlayer object.*/
	public void release() {
		if (mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		}else {
			mMediaPlayer.release();
			// Clearing the field makes later calls hit the warning path instead of touching a
			// released player.
			mMediaPlayer = null;
		}
	}
	/**Resets the player to its uninitialized state.*/
	public void reset() {
		if (mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		}else {
			// After reset, the player needs setDataSource and then prepare or prepareAsync before
			// start.
			mMediaPlayer.reset();
		}
	}
	/**
	 * Controls whether the screen is kept on while playback is occurring.
	 */
	public void setScreenOnWhilePlaying(boolean screenon) {
		if (mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		}else {
			mMediaPlayer.setScreenOnWhilePlaying(screenon);
		}
	}
	public void setAudioStreamType(int streamtype) {
		if (mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		}else {
			// MediaPlayer applies the stream type only before prepare, so after create this needs
			// reset first to take effect.
			mMediaPlayer.setAudioStreamType(streamtype);
		}
	}
	/**Checks whether the MediaPlayer is looping.*/
	public boolean isLooping(){
		if (mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
			return false;
		}else {
			return mMediaPlayer.isLooping();
		}
	}
	/**Sets the player to be looping or non-looping.*/
	public void setLooping(boolean looping) {
		if (mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		}else {
			mMediaPlayer.setLooping(looping);
		}
	}
	/**
	 * Sets the volume on this player.
	 * @param leftVolume
	 * @param rightVolume
	 */
	public void setVolume(float leftVolume,float rightVolume){
		if (mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		}else {
			mMediaPlayer.setVolume(leftVolume, rightVolume);
		}
	}
	
	
	public void setOnPreparedListener() {
		if (mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		}else {
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The event carries no extra data beyond its name.
					MessageManager.sendMessage(view,objectId,"Prepared");
				}
			});
		}

	}
	
	public void setOnCompletionListener() {
		if (mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		}else {
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					MessageManager.sendMessage(view,objectId,"Completion");
				}
			});
		}
	}
	
	public void setOnSeekCompleteListener() {
		if (mMediaPlayer == null) {
				Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
			}else {
				mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					public void onSeekComplete(MediaPlayer mp) {
						MessageManager.sendMessage(view,objectId,"SeekComplete");
					}
				});
			}

	}
	
	public void setOnErrorListener() {
		if (mMediaPlayer == null) {
			Log.w("wae", "The Music Player isn't inited ,please call func create before call other function");
		}else {
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Passes the MediaPlayer what and extra codes; returning false makes
					// MediaPlayer also call the completion listener, so a "Completion" message may
					// follow the "Error" message.
					MessageManager.sendMessage(view,objectId,"Error",what,extra);
					return false;
				}
			});
		}
	}
	
	@Override
	public void destory() {
		// The base cleanup runs first, then the player is stopped if playing and released.
		super.destory();
				if(mMediaPlayer != null)
				{
				    if(mMediaPlayer.isPlaying())
				    	mMediaPlayer.stop(); 	
				    mMediaPlayer.release();
				}
				// Cleared even if already null, so running destory again skips the player.
				mMediaPlayer = null;
	}
	

	@Override
	protected void finalize() throws Throwable {
		// Releases a player that was never released explicitly when the object is collected; if
		// destory already ran, the field is null and the player part is skipped.
		destory();
		super.finalize();
	}
}
