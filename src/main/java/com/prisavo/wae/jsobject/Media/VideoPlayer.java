/*
 * Plays one video or a playlist of parts in an Android VideoView placed in the activity's absolute
 * layout, and reports Prepared, Completion and Error events back through MessageManager.
 * setDataSource parses the source string into a list of VideoAttr entries, each a path plus a
 * length in ms, and loads the first one. The list, the current index and the summed length of
 * earlier parts are shared state that completion, seeking and position queries all read. Most view
 * work is posted to the UI thread. The view is created lazily and dropped by stop, and the
 * completion and error listeners attach only to the view that exists when their setters run.
 */
package com.prisavo.wae.jsobject.Media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.VideoView;

import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayer extends WaeAbstractJsObject implements IPlayer {
	private static final String TAG = "VideoPlayer";
	/**
	 * Created on first use by getVideoView and reset to null by stop, so the next call builds a
	 * fresh view.
	 */
	private VideoView videoView = null;
	/**
	 * Position in urls of the part currently loaded.
	 */
	private int mIndex = 0;
	/**
	 * Sum in ms of the stored lengths of all parts before mIndex; it turns the view's in-part
	 * position into a position across the whole list.
	 */
	private int mPlayedTime = 0;
	private Field mPrivateMediaPlayerField = null;
	/**
	 * Parsed playlist; it is null until setDataSource runs, and also when the source is null or
	 * blank.
	 */
	private List<VideoAttr> urls = null;

	@Override
	protected void init() {
		
	}
	
	/**
	 * The view is constructed on the calling thread, but its prepared listener and layout are set
	 * through runOnUiThread, which runs at once on the UI thread and is queued from any other
	 * thread.
	 */
	private VideoView getVideoView() {
		System.out.println("getVideoView");
		if(videoView == null) {
			videoView = new VideoView(this.view.activity);
			this.view.activity.runOnUiThread(new Runnable(){
				public void run() {
					videoView.setOnPreparedListener(new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							if (urls != null) {
								System.out.println("update " + mIndex + "'s time");
								// Replaces the parsed or zero length of the current part with the
								// real one; a reported duration of 0 keeps the old value.
								int time = mp.getDuration();
								if (time != 0) {
									urls.get(mIndex).time = mp.getDuration();
								}
							}
							MessageManager.sendMessage(view, objectId, "Prepared");
						}
					});
					videoView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
					videoView.setTag("MOVEWITHHTML");
				}
			});
		}
		return videoView;
	}

	public void start() {
		this.view.activity.runOnUiThread(new Runnable() {

			public void run() {
				getVideoView().start();
			}
		});

	}

	/**
	 * Adds the view to the layout on first use, then places it at (x, y) with the given size and
	 * passes the same params to view.addAtouchView.
	 */
	public void setLocation(final int width, final int height, final int x,
			final int y) {

		this.view.activity.runOnUiThread(new Runnable() {

			public void run() {
				View cur_view = getVideoView();
				// Adding a view that already has a parent throws IllegalStateException, so the
				// view is attached only once.
				if( cur_view.getParent() == null ){
				    view.activity.abs_layout.addView(cur_view);
				}
				AbsoluteLayout.LayoutParams abLayoutParams = new AbsoluteLayout.LayoutParams(
						width, height, x, y);
				cur_view.setLayoutParams(abLayoutParams);
				view.addAtouchView(cur_view, abLayoutParams);
			}
		});

	}

	public void setFullScreen() {
		this.view.activity.runOnUiThread(new Runnable() {

			public void run() {
				View cur_view = getVideoView();
				if( cur_view.getParent() == null ){
				    view.activity.abs_layout.addView(cur_view);
				}
				cur_view.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT,0,0));
			}
		});

	}

	public void setDataSource(final String uri) {
		// The position starts again at zero for the new list before the source is parsed.
		mIndex = 0;
		mPlayedTime = 0;
		Log.d("wae", "In VideoPlayer ,the datasource is :" + uri);
		String playUrl = getTrueUrl(uri);

		// A source with nothing to play leaves the view as it is.
		if (playUrl != null) {
			setDataSourceInner(playUrl);
		}
	}
	
	/**
	 * Loads a path into the view without touching urls, mIndex or mPlayedTime; playlist moves call
	 * setIndex first.
	 */
	private void setDataSourceInner(final String uri) {
		Log.d("wae", "In VideoPlayer ,the will play datasource is :" + uri);
		view.activity.runOnUiThread(new Runnable() {
 			public void run() {
				getVideoView().setVideoPath(uri);
 			}
 		});
	}

	public void stop() {
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				getVideoView().stopPlayback();
				// Both calls return the same view because the field is cleared only after the
				// removal.
				view.activity.abs_layout.removeView(getVideoView());
				videoView = null;
			}
		});
	}

	public void pause() {
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				getVideoView().pause();
			}
		});
	}
	
	public void resume() {
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				getVideoView().resume();
			}
		});

	}
	
	public void prepare() {
		Log.w(TAG, "prepare is unimplemented ");
	}
	
	public void prepareAsync() {
		Log.w(TAG, "prepareAsync is unimplemented ");
	}

	public boolean isPlaying() {
		return getVideoView().isPlaying();
	}
	
	public boolean canPause() {
		return getVideoView().canPause();

	}
	
	public boolean canSeekBackward() {
		return getVideoView().canSeekBackward();
	}
	
	public boolean canSeekForward() {
		return getVideoView().canSeekForward();
	}

	/**
	 * For example, with mPlayedTime at 75000 and the view at 5000 ms, this returns 80000.
	 */
	public int getCurrentPosition() {
		return mPlayedTime + getVideoView().getCurrentPosition();
	}
	
	/**
	 * A single part uses the view's own duration. For several parts the stored lengths are summed,
	 * so any part not yet prepared and given without a time adds 0.
	 */
	public int getDuration() {
		int duration = 0;
		if( urls.size() == 1 ){
			 duration = getVideoView().getDuration();
		}else{
			for( VideoAttr iterable_element : urls ){
				duration += iterable_element.time;
			}
		}
		return duration;
	}
	
	public int getCurrentIndex() {
		return mIndex;
	}
	
	public int getTotalParts() {
		return urls.size();
	}
	
	public boolean isLooping() {
		try {
			// The reflective call goes through the public MediaPlayer method on the instance read
			// from the view's private field.
			Method isLoopingMethod = MediaPlayer.class.getMethod("isLooping");
			VideoView videoView = getVideoView();
			// Reaches VideoView's private player field. Any reflection failure is printed and the
			// method returns false, as it does while the view has no player yet.
			Field field = getPrivateMediaPlayerField();
			Object mediaPlayer = field.get(videoView);
			return mediaPlayer != null && (Boolean) isLoopingMethod.invoke(mediaPlayer);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Looks the field up once and caches it with access enabled; if the lookup fails it prints the
	 * error and returns null.
	 */
	private Field getPrivateMediaPlayerField() {
		try {
			if (mPrivateMediaPlayerField == null) {
				mPrivateMediaPlayerField = VideoView.class
						.getDeclaredField("mMediaPlayer");
				mPrivateMediaPlayerField.setAccessible(true);
			}
			return mPrivateMediaPlayerField;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void setLooping(boolean looping) {
		try {
			// Nothing is set while the view's player field holds null, and every reflection
			// failure is only printed.
			Method setLoopingMethod = MediaPlayer.class.getDeclaredMethod(
					"setLooping", Boolean.TYPE);
			Object mediaPlayer = getPrivateMediaPlayerField().get(
					getVideoView());
			if (mediaPlayer != null) {
				setLoopingMethod.invoke(mediaPlayer, looping);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}
	
	public int getBufferPercentage() {
		Log.w(TAG, "setOnPreparedListener is unimplemented ");
		return 0;
	}
	
	public int getVolume() {
		return this.view.activity.application.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public int getMaxVolume() {
		return this.view.activity.application.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public void turnUpVolume() {
		// A flag value of 0 changes the music stream volume without showing the system volume UI.
		this.view.activity.application.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getVolume() + 1, 0); 
	}
	
	public void turnDownVolume() {
		this.view.activity.application.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getVolume() - 1, 0); 
	}

	/**
	 * The time is within the current part, not across the playlist.
	 */
	public void seekTo(final int msec) {
 		this.view.activity.runOnUiThread(new Runnable() {
 			public void run() {
 				getVideoView().seekTo(msec);
 			}
 		});
	}
	
	public void setOnCompletionListener() {
		System.out.println("setOnCompletionListener");
 		this.view.activity.runOnUiThread(new Runnable() {
 			public void run() {
 				getVideoView().setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						System.out.println("onCompletion");
						// mIndex advances on every completion. Past the last part nothing more is
						// loaded: with three parts it ends at 3. The Completion message is sent in
						// both cases.
						mIndex++;
						if (urls.size() > 1 && mIndex < urls.size()) {
							setIndex(mIndex);
							setDataSourceInner(urls.get(mIndex).path);
							start();
						}
						MessageManager.sendMessage(view, objectId, "Completion");
					}
 				});
 			}
 		});
	}
	
	public void setOnErrorListener() {
		this.view.activity.runOnUiThread(new Runnable() {
 			public void run() {
 				getVideoView().setOnErrorListener(new OnErrorListener() {
 					public boolean onError(MediaPlayer mp, int what, int extra) {
 						Log.e("wae", mp + " case error, what is " + what
 								+ " extra " + extra);
 						// The error is forwarded before it is handled. Returning true below marks
 						// it as handled, so VideoView does not go on to its own error handling.
 						MessageManager.sendMessage(view, objectId, "Error", what, extra);
 						
 						switch (what) {
 						// A dead media server reloads and restarts the same part in the same view.
 						case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
 							getVideoView().stopPlayback();
 							setDataSourceInner(urls.get(mIndex).path);
 							start();
 							break;
 						}
 						return true;
 					}
 				});
 			}
 		});
	}
	
	/**
	 * A single part seeks inside it, so 30% of 200000 ms gives 60000. With several parts the
	 * percentage picks a part and plays it from its start. For 4 parts, 60 passes the 25 and 50
	 * thresholds and stops at 75, so index 2 plays. A value of 100 or more matches no threshold
	 * and does nothing.
	 */
	public void seekToWithPercentage(final int precentage) {
		System.out.println("seekToWithPercentage");
		if (urls != null) {
			int length = urls.size();
			
			if (length == 1) {
				seekTo(getDuration() * precentage / 100); 
				return;
			}
			
			for (int i = 1; i <= length; i++) {
 				if (precentage < i * 100 / length) {
 					setIndex(i - 1);
 					setDataSourceInner(urls.get(i - 1).path);
 					start();
 					break;
 				}
			}
		}
	}
	
	/**
	 * Each entry is written as "time,path" plus a newline, with the time in ms; the result is null
	 * for an empty or absent list.
	 */
	public String getPlayList() {
		
		if (urls != null && !urls.isEmpty()) {
 			StringBuilder sb = new StringBuilder();
 			
 			for (VideoAttr iterable_element : urls) {
				sb.append(iterable_element.toString());
			}
 			
 			return sb.toString();
 		} else {
 			return null;
		}
	}

	/**
	 * List.get throws IndexOutOfBoundsException when index is outside the list.
	 */
	public void play(int index) {
		setIndex(index);
		setDataSourceInner(urls.get(index).path);
 		start();
	}
	
	// played time is the sum of all parts before the new index
	private void setIndex(int index) {
		mIndex = index;
		mPlayedTime = 0;
		// Lengths of 30000, 45000 and 0 with index 2 give 75000.
		for (int i = 0; i < index; i++) {
			mPlayedTime += urls.get(i).time;
		}
	}

	/**
	 * The new part's length stays 0 until it is prepared; ArrayList.add throws when index is
	 * greater than the list size.
	 */
	public void addPlayItem(int index, String uri) {
		 urls.add(index, new VideoAttr(uri, 0));
	}
	
	public void appendPlayItem(String uri) {
		urls.add(new VideoAttr(uri, 0));
	}

	public void exec(String... params) {
		Log.e("wae", "function VideoPlayer.exec isn't implemented  ");
	}
	
	/**
	 * Stopping first removes the view from the layout before the base class tears the object down.
	 */
	public void destory() {
		System.out.println("destory");
		stop();
		super.destory();
	}
	
	/**
	 * Replaces urls as a side effect and returns the first path, or null when nothing could be
	 * parsed.
	 */
	private String getTrueUrl(String url) {
		urls = getVideoVariableList(url);
		return urls == null || urls.isEmpty() ? null : urls.get(0).path;
	}
	
 	/**
 	 * A source with a comma is read as lines of "seconds,path", and a line that does not split
 	 * into exactly two non-empty fields is skipped, which includes any path that contains a comma.
 	 * For example, "12,a.mp4" and "30,b.mp4" on two lines give a.mp4 at 12000 ms and b.mp4 at
 	 * 30000 ms. A null or blank source gives null.
 	 */
 	private static List<VideoAttr> getVideoVariableList(String url) {
		
		List<VideoAttr> netVideoList = new ArrayList<VideoAttr>();

		if (url != null) {
 			url = url.trim();
 			if (url.equals("")) {
 				netVideoList = null;
 			} else if (url.indexOf(",") != -1) {
 				// The regex matches a literal backslash followed by n; the next line splits on
 				// real newlines.
 				final String[] movieItems1 = url.split("\\\\n");
 				final String[] movieItems2 = url.split("\n");
 				// Whichever separator yields more lines is taken as the one in use.
 				final String[] movieItems = (movieItems2.length > movieItems1.length) ? movieItems2
 						: movieItems1;
 				if (movieItems.length == 0) {
 					netVideoList = null;
 				} else {
 					for (int index = 0, count = movieItems.length; index < count; index++) {
 						final String[] paras = movieItems[index].trim().split(",");
 						if (paras.length == 2 && !paras[1].trim().equals("")) {
 							String itemTime = paras[0].trim();
 							String itemPath = paras[1].trim();
 							if (!itemTime.equals("") && !itemPath.equals("")) {
 								// The seconds are truncated before scaling, so "12.7" becomes
 								// 12000 ms. A time that is not a number skips the line.
 								final int time;
 								try {
 									time = (int) (Float.parseFloat(itemTime)) * 1000;
 								} catch (NumberFormatException e) {
 									continue;
 								}
 								netVideoList.add(new VideoAttr(itemPath, time));
 							}
 						}
 					}
 				}
 			} else {
				// Without a comma, every non-empty line is a bare path whose length is unknown (0)
				// until onPrepared fills it in. Lines may be split by a literal backslash-n or by
				// real newlines.
				final String[] movieItems = url.split("\\\\n|\n");
				if (movieItems.length == 0) {
					netVideoList = null;
				} else {
					for (int i = 0, count = movieItems.length; i < count; i++) {
						String path = movieItems[i].trim();
						if (!path.equals("")) {
							 netVideoList.add(new VideoAttr(path, 0));
						}
					}
				}
			}
 		} else {
 			netVideoList = null;
		}
		return netVideoList;
	}
	
	/**
	 * One playlist part, where a time of 0 means the length is not yet known.
	 */
	private static class VideoAttr {
		private String path;
		private int time;// ms
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public int getTime() {
			return time;
		}
		public void setTime(int time) {
			this.time = time;
		}
 		public String toString() {
			// Gives the same "time,path" line format that getPlayList joins together.
			return new StringBuilder(String.valueOf(time)).append(",").append(path).append("\n").toString();
		}
 		
		public VideoAttr(String path, int time) {
			this.path = path;
			this.time = time;
		}
	}

}
