/*
 * Handles WebView callbacks for the app's web views. Scheme and media links are sent to intents,
 * and other links are loaded in the same view. Each page load also drives a per-view
 * JavaScript-object lifecycle: onPageStarted resets jsObjectHelper.state to START and destroys
 * non-persistent JS objects. onLoadResource moves the state forward with each resource, and either
 * it or onPageFinished runs the preloaded init script once, ending at READY. Along the way,
 * monitoring views are told when a page starts and finishes, the background switches between black
 * and white, and narrow full-window views are zoomed.
 */
package com.prisavo.wae;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisavo.tools.WebViewZoomManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Deals with callback when some event happens in the WebView.
 */
public class WaeWebViewClient extends WebViewClient {
	/**
	 * Animation played on the view before each URL this client loads itself; null means no
	 * animation.
	 */
	private Animation mAnimation = null;

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		Log.v("wae", "scalechanged... from " + oldScale + " to " + newScale);
		if (view instanceof WaeWebView) {
			((WaeWebView)view).measureAtouchView();
		}
		this.measureWebViewScale(view);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		setWhiteBackground(view);
		
		Log.e("wae", "load page error! -->onReceivedErrorError Code :"+errorCode+" description:"+description+" failingUrl"+failingUrl);
		if(view instanceof WaeWebView) {
			((WaeWebView) view).erroCode=errorCode;
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
		// String.valueOf turns a null URL or description into "null" before HTML-encoding. This
		// means the page text never contains raw markup from either value.
		view.loadDataWithBaseURL(null,"<meta charset='UTF-8'/><body bgcolor='ffffff'><h1>Error "+errorCode+"</h1><p>Fail to load " + TextUtils.htmlEncode(String.valueOf(failingUrl)) + "<p><hr />" + TextUtils.htmlEncode(String.valueOf(description)) + "</body>", "text/html", "UTF-8", null);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		Log.e("wae", "load page error!-->onReceivedSslError");
		setWhiteBackground(view);

		// the default implementation cancels the load
		super.onReceivedSslError(view, handler, error);

	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg,
			Message continueMsg) {
		super.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	public void setAnimation(Animation animation) {
		this.mAnimation = animation;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		if (mAnimation != null) {
			webView.startAnimation(mAnimation);
		}
				
		Log.d("wae","load url : "+url);

		// some schemes and media files are handed to external intents
		if (webView instanceof WaeWebView) {
			WaeWebView view = (WaeWebView) webView;
			if (url.startsWith("tel:")) {
				view.startIntentByAction(url, Intent.ACTION_DIAL);
				return true;
			} else if (url.startsWith("geo:")||url.startsWith("mailto:")) {
				view.startIntentByAction(url, Intent.ACTION_VIEW);
				return true;
			} else if (url.endsWith(".mp4")) {
				Log.v("wae", "TODO, load mp4 in a new page with video tag!");
				return true;
			} else if (url.endsWith(".3gp")) {
				Log.v("wae", "TODO and to test to play a video in external activity!");
				view.startIntentByMime(url, "video/*");
				return true;
			} else if (url.endsWith(".mp3")) {
				Log.v("wae", "TODO and to test to play a audio in external activity!");
				view.startIntentByMime(url, "audio/*");
				return true;
			} else {
				// Only URLs that this view loads itself are kept in savedUrl. A plain WebView
				// skips this and the scheme checks and goes straight to loadUrl.
				view.savedUrl = url;
			}
		}

		webView.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("wae", "onPageStarted ,a new page loading :" + url);
		super.onPageStarted(view, url, favicon);

		setBlackBackgroud(view);

		// The rest of this method needs WaeWebView fields, so any other view type gets an error
		// dialog and its load is stopped.
		if (!(view instanceof WaeWebView)) {
			WaeDialog.message(view.getContext(), "System Error!",
					"System meet a fatal error, data type is invalid!");
			Log.v("wae", "fatal: non waewebview when loading " + url);
			view.stopLoading();
			return;
		}
		WaeWebView myview = (WaeWebView) view;
		// a real page, not the error page that onReceivedError loads, clears the error
		if (!url.startsWith("about:") && !url.startsWith("data:")) {
			myview.erroCode = 200;
		}
		System.out.println("++++++++++++++++++++"+myview);
		System.out.println("++++++++++++++++++++"+myview.jsObjectHelper.state);
		if(myview.canGoBack()){
			
		}else {
			if (myview.canGoBack()) {
			}
		}
		// Each view in beMonitoredList receives PageStarted with the URL, but only when this view
		// allows monitoring.
		if(myview.isCanbeMonitored()){
			for(WaeWebView monitoringWaewView:myview.beMonitoredList){
				monitoringWaewView.broadcastStatus(WaeWebView.WebViewStatus.PageStarted, url);
			}
		}
		// note we reset all to 0 when we got a new page to load! especially
		// usefull in forward and back
		myview.jsObjectHelper.state = WaeJsObjectHelper.START;
		HashMap<Integer, WaeAbstractJsObject> objectPool = myview.jsObjectHelper.objectPool;
		// With an empty or null pool there is nothing to destroy; the state has already been reset
		// to START.
		if (objectPool == null || objectPool.size() <= 0) {
			return;
		}
		
		// make a copy to avoid `ConcurrentModificationException`
		Collection<WaeAbstractJsObject> temp = objectPool.values();
		Collection<WaeAbstractJsObject> jsObjects = new ArrayList<WaeAbstractJsObject>(
				temp.size());
		jsObjects.addAll(temp);

		// Persistent JS objects survive navigation. All others are removed from the pool by their
		// object id and destroyed.
		for (WaeAbstractJsObject jsObject : jsObjects) {
			
			if(jsObject instanceof WaePersistentJsObject){
				continue;
			}
			myview.jsObjectHelper.objectPool.remove(jsObject.getObjectId())
					.destory();
		}
		jsObjects.clear();

	}

	/**
	 * Runs the preloaded "_encoded_pageinit" script synchronously and then marks the view READY.
	 * Callers first set INITIALIZING and call onPageInitialized.
	 */
	protected void execInitJsCode(WaeWebView view, boolean hasLoaded) {
		Log.i("wae", "-------------------------execInitJsCode");
		Log.i("wae",WaeSettings.s().preloadScripts.get("_encoded_pageinit"));
				
		view.execScriptEncodedBlockSync(WaeSettings.s().preloadScripts
				.get("_encoded_pageinit"));
		view.jsObjectHelper.state = WaeJsObjectHelper.READY;
	}

	@Override
	public void onLoadResource(WebView view, String url) {

		super.onLoadResource(view, url);
		Log.v("wae",
				"loading resource [" + ((WaeWebView) view).getViewID() + "]"
						+ "\t" + url);
		WaeWebView myview = (WaeWebView) view;
		// the init script runs once the third resource starts loading
		if (myview.jsObjectHelper.state == WaeJsObjectHelper.START) {
			myview.jsObjectHelper.state = WaeJsObjectHelper.LOADING;
		} else if (myview.jsObjectHelper.state == WaeJsObjectHelper.LOADING) {
			myview.jsObjectHelper.state = WaeJsObjectHelper.LOADING2;
		} else if (myview.jsObjectHelper.state == WaeJsObjectHelper.LOADING2) {
			
			// With loadJsOnLoading off, the state stays at LOADING2 for every later resource.
			// onPageFinished then sees it below INITIALIZING and does the init.
			if(!WaeSettings.s().loadJsOnLoading){
				Log.v("wae","loadJsOnLoading is false, don't exec init js code , until page is loaded!");
				return;
			}
			
			myview.jsObjectHelper.state = WaeJsObjectHelper.INITIALIZING;
			myview.jsObjectHelper.onPageInitialized();
			execInitJsCode(myview, false);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d("wae", "a new page loaded :" + url);
		super.onPageFinished(view, url);
		WaeWebView myview=(WaeWebView)view;
		System.out.println("+++onPageFinished+++++++++++++++++"+myview);
		System.out.println("++++onPageFinished++++++++++++++++"+myview.jsObjectHelper.state);
		if (myview.jsObjectHelper.state < WaeJsObjectHelper.INITIALIZING) {
			myview.jsObjectHelper.state = WaeJsObjectHelper.INITIALIZING;
			myview.jsObjectHelper.onPageInitialized();
			execInitJsCode(myview, false);
		}
		if(myview.isCanbeMonitored()){
			for(WaeWebView monitoringWaewView:myview.beMonitoredList){
				monitoringWaewView.broadcastStatus(WaeWebView.WebViewStatus.PageFinished, url);
			}
		}
		myview.requestFocus();
		measureWebViewScale(view);
		
	}
	
	/**
	 * invalidate() forces a redraw so the new color shows at once.
	 */
	public void setWhiteBackground(WebView view) {
		view.setBackgroundColor(Color.WHITE);
		view.invalidate();
	}

	public void setBlackBackgroud(WebView view) {
		view.setBackgroundColor(Color.BLACK);
		view.invalidate();
	}

	/**
	 * A width of 0 means the view is not laid out yet, so there is nothing to check.
	 */
	private void measureWebViewScale(final WebView view) {
		final int viewWidth = view.getWidth();
		if (viewWidth == 0) {
			return;
		}
		// zoom narrow views that fill the whole window
		if(view instanceof WaeWebView){
			WaeWebView waeWebView=(WaeWebView) view;
			// Example: a 480-pixel view in a 480-pixel window qualifies. A 720-pixel view, or any
			// view narrower than its window, is left alone.
			if (viewWidth < 540 && waeWebView.activity.getWindow().getDecorView().getWidth() == viewWidth) {
				// The scale is checked again when the task runs 20 ms later, so a view that has
				// already zoomed out below 1 is not double-tapped.
				waeWebView.activity.uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(view.getScale()>=1){
							WebViewZoomManager.doDoubleTap(view);
						}
					}
				}, 20);
			}
		}	
	}

	
	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		super.onFormResubmission(view, dontResend, resend);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		super.onUnhandledKeyEvent(view, event);
	}
	
}
