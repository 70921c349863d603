package com.prisavo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.prisavo.tools.WebViewSettingUtil;

import java.lang.reflect.Field;

/**
 * A WebView that reapplies an initial scale each time it gains focus.
 */
public class PrisavoWebView extends WebView implements View.OnFocusChangeListener {

	private Activity mActivity = null;
	private Field mDefaultScaleField = null;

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
		super(context);
		mActivity = activity;
	}

	private PrisavoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private PrisavoWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			try {
				// The field is looked up once and cached. setAccessible lets the reflective write
				// pass Java access checks.
				if (mDefaultScaleField == null) {
					mDefaultScaleField = WebView.class.getDeclaredField("mDefaultScale");
					mDefaultScaleField.setAccessible(true);
				}
				// The value is divided by 100, so 150 is written as 1.5F.
				mDefaultScaleField.setFloat(this, WebViewSettingUtil.getInitScaleValue(mActivity,false) / 100F);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}

}
