/*
 * Sets the animation that the web view client plays when it loads URLs. Turning it on installs a
 * slide-in-from-left animation. Only while it is on can an entry from the shared index list
 * replace that animation.
 */
package com.prisavo.wae.jsobject.UI;

import android.util.Log;
import android.view.animation.AnimationUtils;

import com.prisavo.wae.WaeAbstractJsObject;

import java.util.ArrayList;

public class Animation extends WaeAbstractJsObject {
	private boolean mIsLoadUrlUsingAnimation = false;
	private static ArrayList<Integer> mAnimations = new ArrayList<Integer>();

	@Override
	protected void init() {
	}

	public void setLoadUrlUsingAnimation(boolean is) {
		if (is) {
			view.waeWebViewClient.setAnimation(AnimationUtils.loadAnimation(
					view.activity, android.R.anim.slide_in_left));
		} else {
			// Turning it off clears the animation, so page loads then run without one.
			view.waeWebViewClient.setAnimation(null);
		}
		mIsLoadUrlUsingAnimation = is;
	}

	public void setLoadUrlAnimation(int index) {
		if (mIsLoadUrlUsingAnimation == false) {
			Log.w("wae", "This WebView didn't allow using LoadingUrl animation ");
		} else {
			// An index outside the list is ignored, and the current animation stays.
			if (index >= 0 && index < mAnimations.size()) {
				view.waeWebViewClient.setAnimation(AnimationUtils
						.loadAnimation(view.activity,
								mAnimations.get(index).intValue()));
			}
		}
	}

	public void setActivityAnimation() {
	}

}
