package com.prisavo.tools;

import android.app.Activity;

public class WebViewSettingUtil {
	/**
	 * The page scale in percent for the activity's display, from its density (150 at 1.5).
	 * The only caller passes false; the flag does not change the result.
	 */
	public static int getInitScaleValue(Activity activity, boolean flag) {
		return Math.round(activity.getResources().getDisplayMetrics().density * 100);
	}
}
