/*
 * Plays a transition when the host web view loads a new page. show captures part of the screen
 * before loading, puts that shot in an overlay above the page, and animates the overlay. When the
 * animation ends the overlay is hidden again. Animation sets are built once per direction key and
 * kept in a static map shared by all instances. That map is cleared when the duration changes or
 * when it grows past its limit. The overlay layouts are static and built once, so later calls only
 * swap the bitmap. view.isForeground is false while an animation runs.
 */
package com.prisavo.wae.jsobject.UI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.WaeWebView;

import java.util.HashMap;

public class WebViewEffects extends WaePersistentJsObject {
	private static final String PUSH_LEFT_OUT = "PUSH_LEFT_OUT";

	private static final String PUSH_Right_OUT = "PUSH_Right_OUT";

	/**
	 * Static overlays, created on first use with the activity of that moment and reused by every
	 * later instance.
	 */
	private static LinearLayout linearLayout = null;
	private static AbsoluteLayout absoluteLayout = null;

	private Bitmap bitmap = null;

	/**
	 * Cache of built animation sets keyed by direction name; a miss returns null and the caller
	 * builds and stores the set.
	 */
	private static HashMap<String, AnimationSet> xAnimations = new HashMap<String, AnimationSet>(
			8);
	/**
	 * Duration in milliseconds, shared by all instances. It applies only to sets built after it
	 * changes, which is why setAnimation clears the cache.
	 */
	private static int mAnimationTime = 1000;
	private static final int MAX_ANIMATIONPOOL_SIZE = 12;

	@Override
	protected void init() {

	}

	/**
	 * Centred overlay on a translucent black background (alpha 0x88). The touch listener consumes
	 * every touch, and the key listener returns false, so keys pass on.
	 */
	private View getImageView(Bitmap bitmap) {
		if (linearLayout != null) {
			ImageView imageView = (ImageView) linearLayout.findViewWithTag("ShotImage");
			imageView.setImageBitmap(bitmap);
			return linearLayout;
		} else {
			linearLayout = new LinearLayout(view.activity);
			LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			linearLayout.setLayoutParams(linearLayoutParam);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setBackgroundColor(0x88000000);

			ImageView imageview = new ImageView(view.activity);
			imageview.setTag("ShotImage");
			LinearLayout.LayoutParams imageViewLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			imageview.setLayoutParams(imageViewLayoutParam);
			imageview.setDrawingCacheEnabled(false);
			imageview.setImageBitmap(bitmap);

			linearLayout.addView(imageview);

			// swallow touches so they don't reach the views below the shot
			linearLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			linearLayout.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					System.out.println("shot view on keyevent" + keyCode);
					return false;
				}
			});

			return linearLayout;

		}
	}

	/**
	 * x and y are used only when the layout is first built. Later calls keep the first position
	 * and only replace the image.
	 */
	private View getImageView(Bitmap bitmap, int x, int y) {
		if (absoluteLayout != null) {
			ImageView imageView = (ImageView) absoluteLayout
					.findViewWithTag("ShotImage");
			imageView.setImageBitmap(bitmap);
			return absoluteLayout;
		} else {
			absoluteLayout = new AbsoluteLayout(view.activity);
			LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			absoluteLayout.setLayoutParams(linearLayoutParam);
			// Fully transparent background, so only the image itself covers the page.
			absoluteLayout.setBackgroundColor(0x0);

			ImageView imageview = new ImageView(view.activity);
			imageview.setTag("ShotImage");
			AbsoluteLayout.LayoutParams imageViewLayoutParam = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);

			imageview.setLayoutParams(imageViewLayoutParam);
			imageview.setDrawingCacheEnabled(false);
			imageview.setImageBitmap(bitmap);

			absoluteLayout.addView(imageview);

			// swallow touches so they don't reach the views below the shot
			absoluteLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			absoluteLayout.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					System.out.println("shot view on keyevent" + keyCode);
					return false;
				}
			});

			return absoluteLayout;

		}
	}

	/**
	 * The whole cache is dropped once it holds more than MAX_ANIMATIONPOOL_SIZE entries. The
	 * caller then rebuilds the set it needs.
	 */
	private AnimationSet getAnimation(String direction) {
		if (xAnimations.size() > MAX_ANIMATIONPOOL_SIZE) {
			xAnimations.clear();
		}
		return xAnimations.get(direction);
	}

	/**
	 * The deltas are fractions of the view's own width; for example 0 to -1 slides one full width
	 * to the left, and the y offset stays at 0.
	 */
	private Animation createTranslateAnimation(Float fromXDelta,
			float toXDelta, int animationTime) {
		Animation translateAnimation;
		translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(animationTime);
		return translateAnimation;
	}

	private Animation createAlphaAnimation(float from, float to,
			int animationTime) {
		AlphaAnimation alpha = new AlphaAnimation(from, to);
		alpha.setDuration(animationTime);
		return alpha;
	}

	/**
	 * The set shares its decelerate interpolator with its children. The alpha values of the
	 * children multiply, so the overlay fades from fully opaque to fully transparent over
	 * mAnimationTime.
	 */
	private AnimationSet createPreAnimationSet() {
		AnimationSet animationSet = new AnimationSet(true);
		Interpolator interpolator = AnimationUtils.loadInterpolator(
				view.activity,android.R.anim.decelerate_interpolator);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(mAnimationTime);

		animationSet.addAnimation(alpha);
		animationSet.setInterpolator(interpolator);
		animationSet.addAnimation(createAlphaAnimation(1, 0.8f, mAnimationTime));

		return animationSet;
	}

	/**
	 * Built the same way as createPreAnimationSet, but cached under the other direction key.
	 */
	private AnimationSet createNextAnimationSet() {
		AnimationSet animationSet = new AnimationSet(true);
		Interpolator interpolator = AnimationUtils.loadInterpolator(
				view.activity,android.R.anim.decelerate_interpolator);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(mAnimationTime);

		animationSet.addAnimation(alpha);
		animationSet.setInterpolator(interpolator);
		animationSet.addAnimation(createAlphaAnimation(1, 0.8f, mAnimationTime));

		return animationSet;
	}

	/**
	 * Clearing the cache makes the next showNext, showPre or wantShow rebuild its set with the new
	 * duration.
	 */
	public void setAnimation(int animationMilliSecond) {
		mAnimationTime = animationMilliSecond;
		xAnimations.clear();
	}

	public void showNext(String url) {
		AnimationSet as = getAnimation(PUSH_LEFT_OUT);

		if (as == null) {

			as = createNextAnimationSet();

			xAnimations.put(PUSH_LEFT_OUT, as);
		}

		show(url, as);
	}

	public void showPre(String url) {		
		AnimationSet as = getAnimation(PUSH_Right_OUT);
		if (as == null) {
			as = createPreAnimationSet();
			xAnimations.put(PUSH_Right_OUT, as);
		}
		show(url, as);
	}

	/**
	 * Compares the two indexes to choose a direction, building and caching that direction's set if
	 * absent. Equal indexes choose none. A negative index is only logged, and the method carries
	 * on.
	 */
	public void wantShow(int curIndex, int Index) {
		if (curIndex < 0 || Index < 0) {
			Log.e("wae", "index out of Array: CurIndex is " + curIndex
					+ " Index is " + Index);
		}

		Bitmap bitmapPre = BitmapFactory.decodeStream(null);
		Bitmap bitmapNext = BitmapFactory.decodeStream(null);
				
		// pick the page-up or page-down animation from the direction of the move
		AnimationSet as = null;
		if (curIndex > Index) {
			// page up: the current page fades out
			as = getAnimation(PUSH_Right_OUT);

			if (as == null) {

				as = createPreAnimationSet();

				xAnimations.put(PUSH_Right_OUT, as);
			}

		} else if (curIndex < Index) {
			// page down: the current page fades out
			as = getAnimation(PUSH_LEFT_OUT);

			if (as == null) {

				as = createNextAnimationSet();

				xAnimations.put(PUSH_LEFT_OUT, as);
			}
		}
	}

	/**
	 * Example: a web view at screen y 50 with height 1000 gives y = 50 + 100 = 150 and a capture
	 * 750 rows tall, covering rows 150 to 899 at full width. The shot is taken before loadUrl, so
	 * it shows the old page.
	 */
	private void show(String url, final Animation shotViewanimation) {
		
		int locations[] = new int[2];
		view.getLocationOnScreen(locations);

		final int y = locations[1] + (int) (view.getHeight() * 0.1f);

		int width = view.getWidth();

		int heigth = (int) (view.getHeight() * 0.75f);

		bitmap = takeScreenShot(view.activity, 0, y, width, heigth);

		view.loadUrl(url);

		// The overlay is shown only when the activity's top view is a web view and the capture
		// succeeded. Otherwise the new page simply loads with no effect.
		if(view.activity.topView instanceof WaeWebView && bitmap!=null)
		{
			view.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The overlay is built or reused on the UI thread, at the same y as the
					// captured region.
					final View shotView = getImageView(bitmap, 0, y);
					// The listener is attached before startAnimation, so the start callback is the
					// one that shows the overlay.
					shotViewanimation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							// isForeground stays false from animation start until end.
							view.isForeground = false;
							shotView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							view.isForeground = true;
							shotView.setVisibility(View.GONE);
							shotView.invalidate();
						}
					});

					view.activity.show(shotView, true);
					shotView.startAnimation(shotViewanimation);
				}

			});
		}else{
			Log.e("wae","shot is null ");
		}
	
	}

	private Bitmap takeFullScreenShot(Activity a) {
		int screenWidth = a.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = a.getWindowManager().getDefaultDisplay().getHeight();
		int locations[] = new int[2];
		view.getLocationOnScreen(locations);
		return takeScreenShot(view.activity, 0, locations[1], screenWidth, screenHeight);
	}

	/**
	 * Draws the decor view into its drawing cache and crops the region. width or height of -1 is
	 * replaced by the web view's size. The crop must lie inside the decor bitmap, or
	 * Bitmap.createBitmap throws IllegalArgumentException. y is read as a decor-view coordinate,
	 * which matches the screen position when the window begins at the top of the screen.
	 */
	private Bitmap takeScreenShot(Activity a, int x, int y, int width, int height) {
		View rootView = a.getWindow().getDecorView();
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache();
		Bitmap bitmap = rootView.getDrawingCache();
		// -1 means the size of the web view
		if(width==-1)
			width=view.getWidth();
		if(height==-1)
			height=view.getHeight();
		
		System.out.println(x + "  " + y + "  " + view.getWidth() + "   "
				+ view.getHeight() + "  ");
		
		// The cropped copy is taken while the cache bitmap is still valid; only then is the cache
		// destroyed and recycled.
		Bitmap tempBitmap = Bitmap.createBitmap(bitmap, x, y, width, height );
		rootView.destroyDrawingCache();
		bitmap.recycle();
		return tempBitmap;
	}
	


}
