package com.prisavo.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

/**
 * 
 * @brief One progress layout per context.
 */
public final class ProgressView {
	/**
	 * The layout last built. Calls with the context that built it return it; another context
	 * builds a new one. It is held weakly, so a finished activity's layout can be collected.
	 */
	private static WeakReference<LinearLayout> created = new WeakReference<LinearLayout>(null);

	public static View getProgressView(Context context) {
		LinearLayout linearLayout = created.get();
		if (linearLayout != null && linearLayout.getContext() == context)
			return linearLayout;

		linearLayout = new LinearLayout(context);
		created = new WeakReference<LinearLayout>(linearLayout);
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
	 * Returns null until getProgressView has been called, or once the layout last built is gone.
	 */
	public static View getCreatedProgressView() {
		return created.get();
	}

}
