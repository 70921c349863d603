/*
 * Shows pictures fetched by URL in a fixed rectangle of the activity's absolute layout, using two
 * stacked panels of image and caption whose roles swap on every show so the new picture can
 * animate in while the old one animates out. init builds both panels on the UI thread and then
 * sets the isInitReady and isRealeased flags. showPicOnUrl waits on those flags, takes the picture
 * from the file cache or downloads it, decodes it, and posts the swap. release waits until no show
 * is running, then tears the views down and can delete the cached files. The three public methods
 * block the calling thread with 200 ms polls; all view changes go through runOnUiThread.
 */
package com.prisavo.wae.jsobject.UI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavo.tools.MD5Util;
import com.prisavo.wae.WaeSingletonJsObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PicsFlipper extends WaeSingletonJsObject {

	/**
	 * Animation codes read by switchAnimation: an in and an out slide for each edge, plus a fade
	 * in and a fade out. Any other code makes switchAnimation return null.
	 */
	private static final int AINIMATION_TRANSLATE_LEFT_IN = 0;
	private static final int AINIMATION_TRANSLATE_LEFT_OUT = 1;
	private static final int AINIMATION_TRANSLATE_RIGHT_IN = 2;
	private static final int AINIMATION_TRANSLATE_RIGHT_OUT = 3;
	private static final int AINIMATION_TRANSLATE_TOP_IN = 4;
	private static final int AINIMATION_TRANSLATE_TOP_OUT = 5;
	private static final int AINIMATION_TRANSLATE_BOTTOM_IN = 6;
	private static final int AINIMATION_TRANSLATE_BOTTOM_OUT = 7;
	private static final int AINIMATION_ALPHA_IN = 8;
	private static final int AINIMATION_ALPHA_OUT = 9;

	/**
	 * Written on the UI thread and polled from calling threads, hence volatile. A released flipper
	 * has isInitReady false and isRealeased true; a ready one has the reverse.
	 */
	volatile boolean isInitReady;
	volatile boolean isRealeased = true;
	/**
	 * The front and back fields are swapped on every show, so they name roles, not fixed views.
	 */
	ImageView iv_back;
	ImageView iv_front;
	TextView tv_back, tv_front;
	RelativeLayout rl_back, rl_front;
	File pic_dir;
	/**
	 * Maps a picture URL to the absolute path of its downloaded file. downloadpic fills it on a
	 * calling thread, and release reads and clears it on the UI thread.
	 */
	Map<String, String> pics_catch = new ConcurrentHashMap<String, String>();
	/**
	 * Counts showPicOnUrl calls that are past the readiness wait; release polls until it is zero.
	 */
	int showThreadCount;
	/**
	 * Counts failed 200 ms readiness polls in showPicOnUrl and is reset to 0 on success or
	 * timeout.
	 */
	int time_out;
	@Override
	protected void init() {

	}

	/**
	 * Points the picture cache at a folder in the app's files dir and waits for any earlier
	 * flipper to be released. It then builds two panels of full size inside a LinearLayout placed
	 * at x, y with the given size. If the flipper is already initialised, it returns without doing
	 * anything.
	 */
	public void init(final int widths, final int height, final int x, final int y) {
		pic_dir = new File(view.activity.getFilesDir().getAbsolutePath(), "flipper_pic");
		// wait until a previous flipper has been released
		while (!isRealeased || isInitReady) {
			if (isInitReady) {
				return;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.activity.pic_flipper_layout = null;

				view.activity.pic_flipper_layout = new LinearLayout(view.activity.getApplicationContext());
				view.activity.abs_layout
						.addView(view.activity.pic_flipper_layout, new AbsoluteLayout.LayoutParams(widths, height, x, y));

				RelativeLayout rl_iv = new RelativeLayout(view.activity.getApplicationContext());

				ImageView iv = new ImageView(view.activity.getApplicationContext());
				iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv_front = iv;

				TextView tv = new TextView(view.activity.getApplicationContext());

				RelativeLayout.LayoutParams r_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				r_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				tv.setLayoutParams(r_lp);
				// Parses the eight-digit hex string two digits at a time, in alpha, red, green,
				// blue order, as Color.argb expects.
				tv.setBackgroundColor(Color.argb(Integer.valueOf("BF3A3A3A".substring(0, 2), 16), Integer.valueOf("BF3A3A3A".substring(2, 4), 16), Integer
						.valueOf("BF3A3A3A".substring(4, 6), 16), Integer.valueOf("BF3A3A3A".substring(6, 8), 16)));// "BF3A3A3A"
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setTextSize(25);
				tv.setTextColor(Color.WHITE);
				tv.setSingleLine(true);
				// A single line with an ellipsis at the end keeps the caption to one row along the
				// panel's bottom edge.
				tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				tv_front = tv;

				rl_iv.addView(iv);
				rl_iv.addView(tv);
				rl_front = rl_iv;
				view.activity.pic_flipper_layout.addView(rl_iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

				// The caption starts hidden; showPicOnUrl shows it only for a message that is not
				// blank.
				tv.setVisibility(View.GONE);

				RelativeLayout rl_iv2 = new RelativeLayout(view.activity.getApplicationContext());

				ImageView iv2 = new ImageView(view.activity.getApplicationContext());
				iv2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				iv2.setScaleType(ImageView.ScaleType.FIT_XY);
				iv_back = iv2;

				TextView tv2 = new TextView(view.activity.getApplicationContext());

				RelativeLayout.LayoutParams r_lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				r_lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				tv2.setLayoutParams(r_lp2);
				tv2.setBackgroundColor(Color.argb(Integer.valueOf("BF3A3A3A".substring(0, 2), 16), Integer.valueOf("BF3A3A3A".substring(2, 4), 16), Integer
						.valueOf("BF3A3A3A".substring(4, 6), 16), Integer.valueOf("BF3A3A3A".substring(6, 8), 16)));// "BF3A3A3A"
				tv2.setGravity(Gravity.CENTER_VERTICAL);
				tv2.setTextSize(25);
				tv2.setTextColor(Color.WHITE);
				tv2.setSingleLine(true);
				tv2.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				tv_back = tv2;

				rl_iv2.addView(iv2);
				rl_iv2.addView(tv2);
				rl_back = rl_iv2;

				view.activity.pic_flipper_layout.addView(rl_iv2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				// Because the back panel is GONE, only the front panel takes space in the
				// LinearLayout until the first swap.
				rl_iv2.setVisibility(View.GONE);
				// The flags are set last, on the UI thread, so waiting callers see the flipper as
				// ready only after every view field is assigned.
				isInitReady = true;
				isRealeased = false;

			}
		});

	}

	/**
	 * Waits until init has completed and no show is running. Then, on the UI thread, it removes
	 * the layout and clears both images, and if asked it deletes every cached file and empties the
	 * cache.
	 */
	public void release(final boolean isClearCachePics) {
		// wait until no picture is being shown and init has finished
		while (showThreadCount != 0 || !isInitReady) {
			// A flipper that is already released returns here instead of waiting on isInitReady,
			// which would never turn true.
			if (isRealeased) {
				return;
			}
			
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.activity.abs_layout.removeView(view.activity.pic_flipper_layout);
				view.activity.pic_flipper_layout = null;
				iv_front.setImageBitmap(null);
				iv_front = null;
				iv_back.setImageBitmap(null);
				iv_back = null;
				if(isClearCachePics){
					// The result of delete is ignored, and the map is cleared either way.
					for(String f :pics_catch.values()){
						File p_f = new File(f);
						p_f.delete();
					}
					pics_catch.clear();
				}
				// Resetting both flags lets a waiting init proceed.
				isRealeased = true;
				isInitReady = false;
			}
		});

	}

	/**
	 * The animation codes choose the path. If both are 0 or more, the old panel slides or fades
	 * out while the new one comes in. If only in_animType is 0 or more, the new panel comes in and
	 * the old one is hidden at once. If in_animType is negative, the picture is cached but not
	 * shown.
	 */
	public void showPicOnUrl(final String url, final String msg, final int in_animType, final int duration_in, final int out_animType, final int duration_out) {
		while (true) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (isInitReady) {
				time_out = 0;
				break;

			} else {
				time_out++;
				// Example: after 26 failed polls, about 5.2 seconds, the counter passes 25 and the
				// call returns without showing anything.
				if (time_out > 25) {
					time_out = 0;
					return;
				}
			}
		}

		// Counted before taking the lock, so release also waits for calls that are still queued on
		// it.
		showThreadCount++;
		// The lock makes downloads and swaps run one show at a time.
		synchronized (this) {
			try {

				String path = pics_catch.get(url);

				final File pic_file;
				if (path != null) {
					pic_file = new File(path);
				} else {
					pic_file = null;
				}

				// A cached path whose file no longer exists is downloaded again.
				if (path == null || !pic_file.exists()) {
					path = downloadpic(url);
					// A failed download writes a marker file to external storage and returns. The
					// count is decremented here because this return skips the decrement at the
					// end.
					if (path == null) {
						File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "ziphtmllogPicfilenot.txt");
						try {
							if (!file.exists()) {
								file.createNewFile();
							}
							FileOutputStream fos = new FileOutputStream(file);
							fos.write("path is null".getBytes());
							fos.flush();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						showThreadCount--;
						return;
					}
					final File pic_file_downloadpic = new File(path);
				}

				if (in_animType > -1 && out_animType > -1) {
					// The bitmap is decoded here, off the UI thread, so the posted Runnable only
					// assigns it.
					final Bitmap bitmap = BitmapFactory.decodeFile(path);
					final Animation in_anim = switchAnimation(in_animType, duration_in);
					final Animation out_anim = switchAnimation(out_animType, duration_out);
					view.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String _msg = null;
							if (msg != null) {
								_msg = msg.trim();
							}
							// The new bitmap goes into the hidden back panel. Then the image,
							// panel and caption references are swapped together, so that the three
							// stay paired.
							iv_back.setImageBitmap(bitmap);
							ImageView tmpIv = iv_front;
							iv_front = iv_back;
							iv_back = tmpIv;

							RelativeLayout tmpRl = rl_front;
							rl_front = rl_back;
							rl_back = tmpRl;

							TextView tmpTv = tv_front;
							tv_front = tv_back;
							tv_back = tmpTv;

							// A message that is null or only whitespace hides the caption.
							if (_msg == null || "".equals(_msg)) {
								tv_front.setVisibility(View.GONE);
							} else {
								tv_front.setText(_msg);
								tv_front.setVisibility(View.VISIBLE);
							}

							rl_front.setVisibility(View.VISIBLE);

							rl_front.startAnimation(in_anim);
							rl_back.startAnimation(out_anim);

							rl_back.setVisibility(View.GONE);

						}

					});
				} else if (in_animType > -1 && out_animType < 0) {
					log2file("path:"+path+"--------------");
					final Bitmap bitmap = BitmapFactory.decodeFile(path);
					// A null bitmap is only logged; the swap still runs and sets a null image.
					if(bitmap == null){
						File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "ziphtmllogBitmap.txt");
						try {
							if (!file.exists()) {
								file.createNewFile();
							}
							FileOutputStream fos = new FileOutputStream(file);
							fos.write("bitmap is null".getBytes());
							fos.flush();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					final Animation in_anim = switchAnimation(in_animType, duration_in);

					view.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String _msg = null;
							if (msg != null) {
								_msg = msg.trim();
							}
							iv_back.setImageBitmap(bitmap);
							ImageView tmpIv = iv_front;
							iv_front = iv_back;
							iv_back = tmpIv;

							RelativeLayout tmpRl = rl_front;
							rl_front = rl_back;
							rl_back = tmpRl;

							TextView tmpTv = tv_front;
							tv_front = tv_back;
							tv_back = tmpTv;

							if (_msg == null || "".equals(_msg)) {
								tv_front.setVisibility(View.GONE);
							} else {
								tv_front.setText(_msg);
								tv_front.setVisibility(View.VISIBLE);
							}

							rl_front.setVisibility(View.VISIBLE);

							rl_front.startAnimation(in_anim);
							// With no out animation, the old panel is hidden at once.
							rl_back.setVisibility(View.GONE);

						}

					});
					log2file("run over");
				}
			} catch (Exception e) {
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "ziphtmlloginPicFlipper.txt");
				try {
					if (!file.exists()) {
						file.createNewFile();
					}
					PrintWriter pw = new PrintWriter(file);
					e.printStackTrace(pw);
					pw.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		showThreadCount--;


	}

	/**
	 * Turns a code into an animation of the given length in milliseconds. Translate values are
	 * fractions of the view's own size: LEFT_IN starts one full width to the left (-1) and ends in
	 * place (0). Unknown codes give null.
	 */
	private Animation switchAnimation(int anim_type, int duration) {
		Animation animation = null;
		switch (anim_type) {
		case AINIMATION_TRANSLATE_LEFT_IN:
			animation = getTranslateAnimation(-1, 0, 0, 0, duration);
			break;
		case AINIMATION_TRANSLATE_LEFT_OUT:
			animation = getTranslateAnimation(0, -1, 0, 0, duration);
			break;
		case AINIMATION_TRANSLATE_RIGHT_IN:
			animation = getTranslateAnimation(1, 0, 0, 0, duration);
			break;
		case AINIMATION_TRANSLATE_RIGHT_OUT:
			animation = getTranslateAnimation(0, 1, 0, 0, duration);
			break;
		case AINIMATION_TRANSLATE_TOP_IN:
			animation = getTranslateAnimation(0, 0, -1, 0, duration);
			break;
		case AINIMATION_TRANSLATE_TOP_OUT:
			animation = getTranslateAnimation(0, 0, 0, -1, duration);
			break;
		case AINIMATION_TRANSLATE_BOTTOM_IN:
			animation = getTranslateAnimation(0, 0, 1, 0, duration);
			break;
		case AINIMATION_TRANSLATE_BOTTOM_OUT:
			animation = getTranslateAnimation(0, 0, 0, 1, duration);
			break;
		case AINIMATION_ALPHA_IN:
			animation = getAlphaAnimation(0, 1, duration);
			break;
		case AINIMATION_ALPHA_OUT:
			animation = getAlphaAnimation(1, 0, duration);
			break;

		}

		return animation;
	}

	/**
	 * Each delta is a multiple of the view's own width or height; for example, a toYDelta of 1
	 * moves the view down by its full height.
	 */
	private Animation getTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF,
				fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);

		animation.setDuration(duration);
		return animation;
	}

	private Animation getAlphaAnimation(float fromAlpha, float toAlpha, long duration) {
		Animation animation = new AlphaAnimation(fromAlpha, toAlpha);

		animation.setDuration(duration);
		return animation;
	}

	/**
	 * Passing false means the animations in the set keep their own interpolators; a null array
	 * gives an empty set.
	 */
	private Animation getAnimationSet(Animation... animations) {
		AnimationSet anim_set = new AnimationSet(false);
		if (animations != null) {
			for (Animation animation : animations) {
				anim_set.addAnimation(animation);
			}
			return anim_set;
		}

		return anim_set;
	}

	/**
	 * GETs the URL with a 5 s connect timeout. Only on HTTP 200 does it stream the body in 2 KB
	 * chunks to a file named by the URL's MD5 string, record it in the cache and return its
	 * absolute path. Any other status or any I/O error returns null. The finally block closes the
	 * connection and the file stream.
	 */
	private String downloadpic(String urlstr) {
		String path = null;
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(urlstr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				if (!pic_dir.exists()) {
					pic_dir.mkdirs();
				}
				// Naming the file by a hash of the URL means a repeated download of the same URL
				// overwrites the same file.
				File pic_file = new File(pic_dir.getAbsolutePath(), MD5Util.getMD5Str(urlstr));
				if (!pic_file.exists()) {
					pic_file.createNewFile();
				}
				fos = new FileOutputStream(pic_file);

				InputStream is = conn.getInputStream();
				byte[] data = new byte[1024 * 2];
				int data_length;
				while (true) {
					data_length = is.read(data);
					if (data_length == -1) {
						break;
					}
					fos.write(data, 0, data_length);
					fos.flush();
				}
				// The cache entry is added only after the whole body has been written.
				pics_catch.put(urlstr, pic_file.getAbsolutePath());
				path = pic_file.getAbsolutePath();
				log2file("pic down load over--------------");
			}
		} catch (MalformedURLException e) {
			log2file(e.getMessage()+"---------------------------");
			e.printStackTrace();
		} catch (ProtocolException e) {
			log2file(e.getMessage()+"---------------------------");
			e.printStackTrace();
		} catch (IOException e) {
			log2file(e.getMessage()+"---------------------------");
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}
	/**
	 * When external storage is mounted, appends the message to a log file there, with no newline
	 * added; I/O errors are printed and ignored.
	 */
	private void log2file(String msg){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "zipHtmllog2file.txt");
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file , true);
				fos.write(msg.toString().getBytes());
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
