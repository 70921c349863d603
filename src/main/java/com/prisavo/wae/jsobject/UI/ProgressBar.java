/*
 * Shows, hides and removes one progress view in the hosting activity. The view is created on first
 * use and every change to it runs on the UI thread. The view's touch listener returns true, so it
 * consumes every touch. destory removes the view before calling the parent's teardown.
 */
package com.prisavo.wae.jsobject.UI;

import android.view.MotionEvent;
import android.view.View;

import com.prisavo.view.ProgressView;
import com.prisavo.wae.WaePersistentJsObject;

public class ProgressBar extends WaePersistentJsObject {
	private View progressView = null;

	@Override
	protected void init() {
	}

	private View getProgressViewInner() {
		if (progressView != null) {
			return progressView;
		}

		progressView = ProgressView.getProgressView(view.activity);
		progressView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("progressView onTouch ");
				return true;
			}
		});

		return progressView;
	}

	/**
	 * Schedules a hide after timeout milliseconds; a later show does not cancel an earlier pending
	 * hide.
	 */
	public void show(final int timeout) {
		show();
		view.activity.uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				hide();
			}
		}, timeout);
	}

	public void show() {
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				view.activity.show(getProgressViewInner(), true);
			}
		});
	}

	public void update(int rate) {
	}

	public void hide() {
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				view.activity.hide(getProgressViewInner());
			}
		});
	}

	public void remove() {
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				view.activity.remove(getProgressViewInner());
			}
		});
	}

	public void destory() {
		remove();
		super.destory();
	}
}
