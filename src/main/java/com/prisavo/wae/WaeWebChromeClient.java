/*
 * Connects one WaeWebView to the WebView engine's browser-level events. JavaScript alert, confirm
 * and prompt go to WaeDialog, and storage quotas grow up to limits set in WaeSettings. Progress
 * updates drive the loading bars and are passed on to any monitoring views. New windows become
 * fresh WaeWebViews at the front of the activity's views list, and closing a window removes its
 * view. HTML5 video is shown full-screen by lifting its VideoView out of the custom-view frame,
 * and prevCallback records which custom view is open so it can be dismissed later.
 */
package com.prisavo.wae;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.prisavo.wae.jsobject.Internationalization;

public class WaeWebChromeClient extends WebChromeClient {

	private static final String TAG = "wae";

	/**
	 * The view this client serves; its activity, jsObjectHelper, loading bar and monitor list are
	 * all read through it.
	 */
	private WaeWebView myview;
	/**
	 * Callback of the custom view now on screen, or null; it is kept so that view can be dismissed
	 * when a new one starts, when progress reaches 10, or when the video ends.
	 */
	private CustomViewCallback prevCallback;

	/**
	 * Drops both references; later callbacks that read myview depend on the constructor's value.
	 */
	public void destroy() {
		myview = null;
		prevCallback = null;
	}

	public WaeWebChromeClient(WaeWebView view) {
		myview = view;
		prevCallback = null;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// the location goes only to a page the settings let create the Location object
		callback.invoke(origin, myview.jsObjectHelper.can("Location"), false);
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// The quota doubles what is needed, up to the cap: needing 3 MB with an 8 MB cap grants 6
		// MB, but needing 5 MB grants 8 MB, because 10 is not below 8.
		if (spaceNeeded * 2 < WaeSettings.s().maxCacheSize)
			quotaUpdater.updateQuota(spaceNeeded * 2);
		else
			quotaUpdater.updateQuota(WaeSettings.s().maxCacheSize);
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		Log.v(TAG, "quota increased! " + String.valueOf(estimatedSize * 2));
		// Uses the same doubling rule as the app cache but caps at maxDbSize: an estimate of 2 MB
		// with a 10 MB cap grants 4 MB.
		if (estimatedSize * 2 < WaeSettings.s().maxDbSize)
			quotaUpdater.updateQuota(estimatedSize * 2);
		else
			quotaUpdater.updateQuota(WaeSettings.s().maxDbSize);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.d(TAG,
				"[" + consoleMessage.sourceId() + "]"+ "[" + consoleMessage.lineNumber()
						+ "]\t" + consoleMessage.message());
		// Returning true tells the WebView the message was handled, so only this log line records
		// it.
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result ) {
		// Returning true at once keeps the page waiting; the result is settled later, when the
		// dialog closes. It is confirmed only if the button text matches the localized OK,
		// ignoring case, and any other text cancels it.
		WaeDialog.alert(myview.activity, WaeSettings.s().alertTitle,
				message, new WaeDialog.OnCloseListener() {
					
					@Override
					public void onClose(Context obj, String result_text) {
						if( obj.getString(android.R.string.ok).equalsIgnoreCase(result_text) )
							result.confirm();
						else
							result.cancel();
					}
				});
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		System.out.println(message);
		// Uses the same rule as alert: only a case-insensitive match with the localized OK
		// confirms, and anything else cancels.
		WaeDialog.confirm(myview.activity, WaeSettings.s().confirmTitle,
				message, new WaeDialog.OnCloseListener() {
					
					@Override
					public void onClose(Context obj, String result_text) {
						if( obj.getString(android.R.string.ok).equalsIgnoreCase(result_text) )
							result.confirm();
						else
							result.cancel();
					}
				});
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
		// Any non-null text, even an empty string, is returned to the page as the answer; null
		// cancels the prompt.
		WaeDialog.prompt(myview.activity, WaeSettings.s().promptTitle,
				message, defaultValue, new WaeDialog.OnCloseListener() {

					@Override
					public void onClose(Context obj, String result_text) {
						System.out.println("WaeDialog onClose "+result_text );
						if(result_text!=null)
							result.confirm(result_text);
						else
							result.cancel();
					}
				});
		return true;
	}

	/**
	 * This and the other overrides that only call super keep the WebView's default behaviour.
	 */
	@Override
	public void onRequestFocus(WebView view) {
		super.onRequestFocus(view);
	}

	@Override
	public void getVisitedHistory(ValueCallback<String[]> callback) {
		super.getVisitedHistory(callback);
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		
		myview.loadingProgress = newProgress;
		
		// A leftover custom view is dismissed only when the progress reports exactly 10, so a load
		// whose updates skip 10 leaves it in place.
		if( newProgress == 10 ){
			if( prevCallback!=null )
				prevCallback.onCustomViewHidden();
			prevCallback = null;
		}
		
		ProgressBar loadingBar = myview.loadingBar;
		if( loadingBar!=null ){
			// The bar is shown and raised only while it is hidden, and it is set GONE at 100, so
			// the next load shows it again.
			if( loadingBar.isShown()==false ){
				loadingBar.setVisibility(View.VISIBLE);
				loadingBar.bringToFront();
				myview.activity.show(loadingBar,false);
			}

			if( newProgress == 100 )
				loadingBar.setVisibility(View.GONE);
			else
				loadingBar.setProgress(newProgress);
		}
		
		// The activity's adding view, if it has one, has its own progress view; it is shown while
		// loading and hidden at 100.
		if( myview.activity.addingView!=null ){
			View loadingAddingProgressBar = myview.activity.addingView.getProgressView();
			if( loadingAddingProgressBar!=null ){
				if( loadingAddingProgressBar.isShown()==false )
					myview.activity.show(loadingAddingProgressBar, -1, false);
				if( newProgress == 100 )
					myview.activity.hide(loadingAddingProgressBar);
			}
		}
		
		// Each view in beMonitoredList gets a ProgressChanged status with the percent as text,
		// such as "40".
		if( myview.isCanbeMonitored() ){
			for( WaeWebView waeview : myview.beMonitoredList )
				waeview.broadcastStatus(WaeWebView.WebViewStatus.ProgressChanged, String.valueOf(newProgress));
		}
	}
	
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		Log.d(TAG,"onCreateWindow");
		boolean bok = false ;
		// A new window is refused, and false returned, once the count reaches the cap: with
		// maxViewCount 5 and 5 views open, the error dialog is shown instead.
		if( WaeWebView.totalViewsNum >= WaeSettings.s().maxViewCount ){
			Log.v(TAG, "max views has reached: "+WaeSettings.s().maxViewCount);
			WaeDialog.message(myview.activity, "FATAL", "Application Open Too Many Views!");
		}else{
			Log.v(TAG, "oncreatewindow , total views count is: "+WaeWebView.totalViewsNum);
			
			if( view instanceof WaeWebView ){
				WaeWebView cview = (WaeWebView)view;
				WaeActivity activity = cview.activity;
				WaeWebView nview = new WaeWebView(activity);
				// Adding at the front makes the new view the one getFirst returns.
				activity.views.addFirst(nview);
				
				// The WebView engine loads the new window into whatever view the transport holds,
				// and only after sendToTarget.
				WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
				transport.setWebView(nview);
				resultMsg.sendToTarget();

				activity.showView(nview);
				bok = true ;
			}else{
				Log.v(TAG, "fatal: view is not WaeWebView!");
				WaeDialog.message(myview.activity, "FATAL", "System Fatal Error, No Wae Object meet!");
			}
		}
		return bok;
	}
	
	@Override
	public void onCloseWindow(WebView view) {
		Log.v(TAG, "on close window ... total views:"+WaeWebView.totalViewsNum);
		
		// When only one view is left, it is not removed; the user is asked whether to exit, and
		// the activity finishes only on OK and only if the dialog's context is an Activity.
		if( WaeWebView.totalViewsNum == 1 ){
			WaeDialog.confirm(myview.activity, "", Internationalization.get("TAG_EXIT","EXIT ?"), new WaeDialog.OnCloseListener() {
				
				@Override
				public void onClose(Context obj, String result_text) {
					if(obj.getString(android.R.string.ok).equalsIgnoreCase(result_text) ){
						if( obj instanceof Activity )
							((Activity)obj).finish();	
					}
				}
			});
		}else{
			myview.jsObjectHelper.persistentObjectPool.clear();
			// drop every alias that points at this view
			if( WaeWebView.aliases.containsValue(myview) ){
				// The keys are copied into an array first, so that removing entries does not
				// change the key set while it is being walked.
				String[] ks = WaeWebView.aliases.keySet().toArray(new String[0]);
				for( int i=0;i<ks.length;i++)
					if(WaeWebView.aliases.get(ks[i])==myview)
						WaeWebView.aliases.remove(ks[i]);
			}
			// off the screen and out of views, showing the view under it; destroy lowers the count
			WaeActivity activity = myview.activity;
			// The view is removed before getFirst is called, so getFirst returns the view under it
			// rather than the one closing.
			activity.views.remove(myview);
			activity.showView(activity.views.getFirst());
			myview.destroy();
		}
	}
	
	@Override
	public Bitmap getDefaultVideoPoster() {
		Log.v(TAG, "getDefaultVideoPoster");
		return super.getDefaultVideoPoster();
	}
	
	@Override
	public View getVideoLoadingProgressView() {
		Log.v(TAG, "getVideoLoadingProgressView");
		return super.getVideoLoadingProgressView();
	}
	
	@Override
	public void onHideCustomView() {
		Log.v(TAG, "onHideCustomView");
		// Forgets the callback and puts the owning web view back on screen.
		prevCallback = null ;
		myview.activity.showView(myview);
	}
	
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		Log.v(TAG, "onShowCustomView : "+view.toString());
		
		// Only one custom view is tracked at a time, so an earlier one is dismissed before the new
		// callback is stored.
		if( prevCallback!=null )
			prevCallback.onCustomViewHidden();
		prevCallback = callback ;
		
		// Only a FrameLayout whose focused child is a VideoView is displayed; any other view has
		// its callback stored but is never shown.
		if( view instanceof FrameLayout ){
			FrameLayout frame = (FrameLayout)view ;
			if( frame.getFocusedChild() instanceof VideoView ){
				final VideoView video = (VideoView)frame.getFocusedChild() ;
				// Detached from the frame so it has no parent when the activity shows it, since an
				// Android view may have only one parent.
				frame.removeView(video);
				myview.activity.showView(video);
				// Completion, error and the back key all end playback in the same way: through the
				// stored callback if there is one, otherwise by calling onHideCustomView directly.
				video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.v(TAG, "onCompletion video "+video.toString());
						video.stopPlayback();
						Log.v(TAG, "onCompletion prevCallback "+String.valueOf(prevCallback));
						if( prevCallback!=null )
							prevCallback.onCustomViewHidden();
						else
							onHideCustomView();
					}
				});
				video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.v(TAG, "onError  ");
						video.stopPlayback();
						if( prevCallback!=null )
							prevCallback.onCustomViewHidden();
						else
							onHideCustomView();
								
						// Returning false lets MediaPlayer also call the completion listener after
						// an error.
						return false;
					}
				});

				video.setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						Log.v(TAG, "onKey  "+keyCode );
						boolean bok = false;
						// Only the back key is consumed; any other key returns false and goes on
						// to its default handling.
						if( keyCode == KeyEvent.KEYCODE_BACK ){
							Log.v(TAG, "onKey back "+keyCode+":"+prevCallback);
							bok = true ;
							if( prevCallback!=null )
								prevCallback.onCustomViewHidden();
							else
								onHideCustomView();
						}
						return bok;
					}
				});
				
				video.start();
			}
		}
	}
	
	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}
	
	@Override
	public boolean onJsTimeout() {
		return super.onJsTimeout();
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}
	
	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
	}
	
	@Override
	public void onReceivedTouchIconUrl(WebView view, String url,
			boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}
	
	@Override
	public void onGeolocationPermissionsHidePrompt() {
		super.onGeolocationPermissionsHidePrompt();
	}
	
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		super.onConsoleMessage(message, lineNumber, sourceID);
	}
	
}
