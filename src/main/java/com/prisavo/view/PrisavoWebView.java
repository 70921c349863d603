/*
 * A WebView that keeps the activity it was built for and, each time it gains focus, resets its
 * initial scale from a value that WebViewSettingUtil computes for that activity. Only the two
 * public constructors register the view as its own focus listener.
 */
package com.prisavo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.prisavo.tools.WebViewSettingUtil;

public class PrisavoWebView extends WebView implements View.OnFocusChangeListener {

	/**
	 * Stays null under the constructors that take only a Context.
	 */
	private Activity mActivity = null;

	private PrisavoWebView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	private PrisavoWebView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		mActivity = activity;
	}

	public PrisavoWebView(Activity activity, AttributeSet attrs, int defStyle) {
		super(activity, attrs, defStyle);
		mActivity = activity;
		setOnFocusChangeListener(this);
	}

	private PrisavoWebView(Context context) {
		super(context);
	}

	/**
	 * Construct and initiate.
	 * 
	 * @param context
	 *            Should be an activity.
	 */
	public PrisavoWebView(Context context, Activity activity) {
		// The view is built on context, while focus scaling reads mActivity, so the two may
		// differ.
		super(context);
		mActivity = activity;
		setOnFocusChangeListener(this);
	}

	private PrisavoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private PrisavoWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus leaves the scale unchanged.
		if (hasFocus) {
			// The scale is in percent: 150 at density 1.5.
			setInitialScale(WebViewSettingUtil.getInitScaleValue(mActivity,false));
		}
	}

}
