package com.prisavo.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 
 * @brief Singleton Pattern.
 */
public final class ProgressView {
	/**
	 * One shared layout. The first call's context builds it, and later calls return it whatever
	 * context is passed.
	 */
	private static LinearLayout linearLayout = null;

	public static View getProgressView(Context context) {
		if (linearLayout != null)
			return linearLayout;

		linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(linearLayoutParam);
		linearLayout.setGravity(Gravity.CENTER);
		// ARGB colour: half-transparent black behind the spinner.
		linearLayout.setBackgroundColor(0x88000000);

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		LinearLayout.LayoutParams progressBarLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(progressBarLayoutParam);
		progressBar.setScrollBarStyle(android.R.attr.progressBarStyleLarge);
		linearLayout.addView(progressBar);

		return linearLayout;
	}

	/**
	 * Returns null until getProgressView has been called.
	 */
	public static View getCreatedProgressView() {
		return linearLayout;
	}

}
