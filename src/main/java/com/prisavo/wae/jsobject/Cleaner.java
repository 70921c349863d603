/*
 * Clears the current WebView's cache or history, or the history of every view the activity holds.
 * Each call posts its work to the activity's UI thread.
 */
package com.prisavo.wae.jsobject;

import android.webkit.WebView;

import com.prisavo.wae.WaeAbstractJsObject;

public class Cleaner extends WaeAbstractJsObject {

	@Override
	protected void init() {

	}

	/**
	 * clean current webview cache
	 */
	public void cleanCache() {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Passing true also removes the cache files stored on disk.
				view.clearCache(true);
			}
		});
	}

	/**
	 * clean current webview history
	 */
	public void cleanHistory() {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.clearHistory();
			}
		});
	}
	
	
	/**
	 * clean history of all webviews
	 */
	public void cleanAllViewsHistory() {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(WebView webview: view.activity.views){
					webview.clearHistory();
				}
				
			}
		});
	}

}
