/*
 * Hosts activity windows started through the LocalActivityManager as page views and flips between
 * them with sliding animations when broadcasts arrive. startWebViewInNewFlipper has to run first.
 * It builds two stacked RelativeLayout containers inside a LinearLayout, starts the first page in
 * the front container and sets that layout as the content; addWeb only appends more pages to the
 * list. The receiver registered in onCreate picks a page index, moves that view into the hidden
 * back container, swaps the front and back references and animates both. Around each flip it calls
 * JavaScript hooks in the views tagged "webview".
 */
package com.prisavo.wae;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ActivityGroup that flips between hosted web views
 * 
 * 
 */
public class WaeActivityGroup extends ActivityGroup {

	/**
	 * Set by startWebViewInNewFlipper; addWeb returns false while it is still null.
	 */
	private LocalActivityManager activitymanager;

	// Views
	public ArrayList<View> webs;

	/**
	 * Holds web_front then web_back, and only one of the two is visible at a time.
	 */
	public LinearLayout web_layout;

	// store the view in the front
	public RelativeLayout web_front;

	// store the view in the back
	public RelativeLayout web_back;

	// store the current page's index
	int current_page;

	/**
	 * Registered in onCreate and unregistered then nulled in onDestroy.
	 */
	MyReceiver mReceiver = new MyReceiver();

	/**
	 * BroadcastReceiver handler to switch foreground webview and background
	 * webview
	 * 
	 * 
	 */
	public class MyReceiver extends BroadcastReceiver {
		/**
		 * The page being left is notified first, with a 1 ms JavaScript timeout. Then one of three
		 * actions may change current_page and flip containers. Finally the page now at
		 * current_page is notified, with a 2000 ms timeout, so an unknown action or a re-shown
		 * page gets both calls.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// notify current runtime.
			View tempView = webs.get(current_page).findViewWithTag("webview");
			// A page without a view tagged "webview" is skipped rather than cast.
			if (tempView != null) {
				WebView curWebView = (WebView) tempView;
				System.out.println(curWebView + " ______onNotifyBackgroundWebView");
				curWebView
						.loadUrl("javascript:setTimeout(function(){onNotifyBackgroundWebView()},1);");
			}

			// The action string is matched exactly, and only the three actions added to the filter
			// in onCreate reach here.
			if (intent
					.getAction()
					.equals("com.tvata.action.flipper.showPrevious")) {
				// Let the previous pager swipes in from the left
				if (current_page - 1 < 0) {
					// Wraps around: with 3 pages, moving back from index 0 goes to index 2.
					current_page = webs.size() - 1;
				} else {
					current_page--;
				}

				// Animation in, out.
				Animation in_anim = getAnimation("PUSH_RIGHT_IN", -1f, 0f);
				Animation out_anim = getAnimation("PUSH_RIGHT_OUT", 0f, 1f);
				// Empties the back container so that after the swap the front container holds
				// exactly one page.
				web_back.removeAllViews();

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				// addView first detaches the page from the front container if it is attached
				// there, since a view can have only one parent.
				addView(webs.get(current_page), lp);

				// Swaps the references so the container just filled becomes the front, and the old
				// front is reused as the back on the next flip.
				RelativeLayout temp = web_front;
				web_front = web_back;
				web_back = temp;
				web_front.setVisibility(View.VISIBLE);
				web_front.startAnimation(in_anim);
				web_back.startAnimation(out_anim);
				web_back.setVisibility(View.GONE);

			} else if (intent
					.getAction()
					.equals("com.tvata.action.flipper.showNext")) {
				// Let the next pager swipes in from the right
				if (current_page + 1 > webs.size() - 1) {
					// Wraps around: moving on from the last page goes to index 0.
					current_page = 0;
				} else {
					current_page++;
				}

				// Animation in, out.
				Animation in_anim = getAnimation("PUSH_LEFT_IN", 1f, 0f);
				Animation out_anim = getAnimation("PUSH_LEFT_OUT", 0f, -1f);
				web_back.removeAllViews();

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				addView(webs.get(current_page), lp);

				RelativeLayout temp = web_front;
				web_front = web_back;
				web_back = temp;
				web_front.setVisibility(View.VISIBLE);
				web_front.startAnimation(in_anim);
				web_back.startAnimation(out_anim);
				web_back.setVisibility(View.GONE);

			} else if (intent.getAction().equals(
					"com.tvata.action.flipper.show")) {
				// -1 is the default for a missing extra, and that case flips nothing.
				int index = intent.getIntExtra("index", -1);
				System.out.println("In Java show " + index);
				if (index != -1) {
					if (current_page == index) {
						// Re-showing the current page flips nothing; the page gets the foreground
						// notification below after the background one.
					} else if (webs != null && index < webs.size()) {
						// Let the pager move from left to right or right to left
						// according to the index.
						Animation in_anim;
						Animation out_anim;
						// The direction follows the index order. For example, from page 1 to page
						// 3 it slides like showNext, and from page 3 to page 1 like showPrevious.
						if (index > current_page) {
							in_anim = getAnimation("PUSH_LEFT_IN", 1f, 0f);
							out_anim = getAnimation("PUSH_LEFT_OUT", 0f, -1f);
						} else {
							in_anim = getAnimation("PUSH_RIGHT_IN", -1f, 0f);
							out_anim = getAnimation("PUSH_RIGHT_OUT", 0f, 1f);
						}
						web_back.removeAllViews();

						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.MATCH_PARENT,
								android.view.ViewGroup.LayoutParams.MATCH_PARENT);
						lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
						lp.addRule(RelativeLayout.CENTER_VERTICAL);
						addView(webs.get(index), lp);

						RelativeLayout temp = web_front;
						web_front = web_back;
						web_back = temp;
						web_front.setVisibility(View.VISIBLE);
						web_front.startAnimation(in_anim);
						web_back.startAnimation(out_anim);
						web_back.setVisibility(View.GONE);

						// Unlike the other two actions, current_page is updated only after the
						// flip, because the old value was needed to choose the direction.
						current_page = index;
					}
				}
			}

			// notify current runtime.
			tempView = webs.get(current_page).findViewWithTag("webview");
			System.out.println(tempView + " ___onNotifyForegroundWebView"
					+ (tempView instanceof WebView));
			if (tempView != null) {
				WebView curWebView = (WebView) tempView;
				System.out.println(curWebView + " ______onNotifyForegroundWebView");
				curWebView
						.loadUrl("javascript:setTimeout(function(){onNotifyForegroundWebView()},2000);");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Listens for exactly three actions: showPrevious, showNext and show.
		IntentFilter filter = new IntentFilter(
				"com.tvata.action.flipper.showPrevious");
		filter.addAction("com.tvata.action.flipper.showNext");
		filter.addAction("com.tvata.action.flipper.show");
		// only this app's pages send these, so other apps can't reach the receiver; the call with
		// flags is missing on the oldest systems the app runs on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// The null check and reset mean a repeated onDestroy does not unregister twice.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Resets the page list and both containers on every call, so pages from earlier calls are
	 * dropped. The id string serves both as the Intent action and as the activity id in the
	 * manager. Returns true only when the activity starts. On ActivityNotFoundException it writes
	 * the stack trace to mmlog2.txt in the external storage root if that storage is mounted, and
	 * returns false.
	 */
	public boolean startWebViewInNewFlipper(String intent_app_id) {
		boolean res = false;
		activitymanager = getLocalActivityManager();

		// initialize the views
		webs = new ArrayList<View>();
		web_layout = new LinearLayout(this);
		web_layout.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		web_front = new RelativeLayout(this);
		web_front.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		web_back = new RelativeLayout(this);
		web_back.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		web_layout.addView(web_front);
		web_layout.addView(web_back);

		web_front.setVisibility(LinearLayout.VISIBLE);
		web_back.setVisibility(LinearLayout.GONE);

		Intent intent;
		intent = new Intent(intent_app_id);
		// setFlags replaces any flags, and addFlags then adds CLEAR_TOP, giving SINGLE_TOP plus
		// CLEAR_TOP.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			// The decor view of the started window becomes the page view that is flipped.
			Window w = activitymanager.startActivity(intent_app_id, intent);
			View web = w.getDecorView();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			web_front.addView(web, lp);
			webs.add(web);

			// Content is set only after a successful start, so a failed start leaves the current
			// content in place.
			setContentView(web_layout);

			res = true;
		}

		catch (ActivityNotFoundException e) {
			// The log is written only when external storage is mounted, that is, readable and
			// writable.
			final String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath(),
						"mmlog2.txt");
				try {
					if (!file.exists()) {
						file.createNewFile();
					}
					// Opening a PrintWriter on the file truncates it, so the file holds only the
					// latest trace.
					PrintWriter pw = new PrintWriter(file);
					e.printStackTrace(pw);
					pw.close();
				} catch (FileNotFoundException ffe) {
					ffe.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * Appends the started page to the list without attaching it to any container; it is attached
	 * when a flip selects it. Returns false before startWebViewInNewFlipper has run, or when the
	 * activity is not found.
	 */
	public boolean addWeb(String intent_app_id) {
		if (webs == null || activitymanager == null) {
			return false;
		}
		boolean res = false;
		Intent intent = new Intent(intent_app_id);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			Window w = activitymanager.startActivity(intent_app_id, intent);
			View web = w.getDecorView();
			webs.add(web);
			res = true;
		}

		catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	// moves the given page view into the back container
	private void addView(View child, ViewGroup.LayoutParams params) {
		// The front container is the only other place a page is attached, so the page is removed
		// from there first.
		if (child.getParent() != null) {
			web_front.removeView(child);
		}
		web_back.addView(child, params);
	}

	// the cache
	private static HashMap<String, Animation> xAnimations = new HashMap<String, Animation>(
			4);

	/**
	 * Static, so the value is shared by all instances, and it applies only to animations built
	 * after it changes.
	 */
	private static int mAnimationTime = 1100;

	/**
	 * Caches animations by key. fromX and toX are used only when the key is missing, so a key
	 * keeps its first offsets and duration. The map is cleared past 6 entries, which the four keys
	 * used here never reach.
	 */
	private Animation getAnimation(String key, Float fromX, float toX) {
		if (xAnimations.size() > 6) {
			xAnimations.clear();
		}
		Animation animation = xAnimations.get(key);
		if (animation == null) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					fromX, Animation.RELATIVE_TO_SELF, toX,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f);
			animation.setDuration(mAnimationTime);
			xAnimations.put(key, animation);
		}
		return animation;
	}

	/**
	 * Animations already cached keep their old duration, so a new time shows only for keys not yet
	 * built.
	 */
	public void setAnimation(int animationMilliSecond) {
		mAnimationTime = animationMilliSecond;
	}
}
