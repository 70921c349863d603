package com.prisavo.tools;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class WebViewZoomManager {
	/**
	 * Two quick taps at the centre of the view, as a user's double tap.
	 */
	public static void doDoubleTap(WebView view) {
		float x = view.getWidth() / 2F;
		float y = view.getHeight() / 2F;
		long time = SystemClock.uptimeMillis();
		tap(view, time, x, y);
		// The second tap follows 100 ms later, inside the double tap timeout.
		tap(view, time + 100, x, y);
	}

	private static void tap(View view, long time, float x, float y) {
		touch(view, time, time, MotionEvent.ACTION_DOWN, x, y);
		touch(view, time, time + 10, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(View view, long downTime, long eventTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
