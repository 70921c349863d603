package com.prisavo.wae;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.prisavo.wae.jsobject.DATA.Parameters;
import com.prisavo.wae.jsobject.EventListener;
import com.prisavo.wae.jsobject.EventTransition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebView ,which not only does all browsers do and also defines a few APIs so
 * that pages and applications communicate with each other via an interface set.
 * This will support those events like clicking some keys, some internal
 * or external activities;
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class WaeWebView extends WebView {
	public  static HashMap<String,WaeWebView> aliases = new HashMap<String,WaeWebView>();
	/**
	 * the WebViews total number
	 */
	private static int maxViewID = 0;
	/**
	 *current WebView number, 
	 *when the WebView is released,totalViewsNum-- , when is new, plus one
	 */
	static int totalViewsNum = 0;
	String savedUrl;
	/**
	 * all the WebViews that should be monitored
	 */
	public Set<WaeWebView> beMonitoredList = null;
	/**
	 * whether the WebView will be monitored , used to determine whether or not 
	 *beMonitoredList is created
	 */
	private boolean canbeMonitored = false;
	public boolean isForeground = true;// whether the foreground
	/**
	 * HTTP status code
	 * the server returns a valid response message, which is labeled with 200
	 */
	public int erroCode = 200;

	private static final LinearLayout.LayoutParams defaultLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	private Set<View> atouchViews = new HashSet<View>(5);
	public ProgressBar loadingBar = null;
	public int loadingProgress = -1;
	private WaeWebViewOnKeyListener keyListener = null;
	public WaeWebChromeClient waeWebChromeClient = null;
	public WaeWebViewClient waeWebViewClient = null;
	private IStatusInfoBroadcast minfoBroadcast = null;
	boolean canExecAgain = false;
	public WaeActivity activity;
	private int viewID;
	private long preResponseKeyDownTime = 0;//时间
	private int preKeyCode = -1;//the code of previous and last key
	public long mDoubleKeyEventSpacingInterval = 800;//双击,The interval of the key
	private long preKeyDownTime = 0;//the time of previous and last key
	long preTouchTime = 0;
	boolean needInterceptTouchEvent = false; //touch事件是否拦截掉
	public WaeWebView(WaeActivity context) {
		super(context);
		++totalViewsNum;
		viewID  = ++maxViewID;
		this.activity = context;
		init();
		System.out.println("------------------------------------------"+this);
	}
	public void setCanbeMonitored(boolean beMonitored) {
		this.canbeMonitored = beMonitored;
		if(canbeMonitored){
			beMonitoredList = new HashSet<WaeWebView>(5);
		}
	}
	public boolean isCanbeMonitored() {
		return canbeMonitored;
	}
	public boolean addWeaWebView2MonitoredList(WaeWebView monitoredWaeWebView) {
		return beMonitoredList.add(monitoredWaeWebView);
	}
	/**
	 * measure every add_touch view
	 * @param view
	 * @param abLayoutParams
	 */
	public void addAtouchView(View view,AbsoluteLayout.LayoutParams abLayoutParams){
		// Remember the original size
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("height", abLayoutParams.height);
			jsonObject.put("width", abLayoutParams.width);
			jsonObject.put("x", abLayoutParams.x);
			jsonObject.put("y", abLayoutParams.y);
			view.setTag(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		float scale = getScale();
		
		if(abLayoutParams.height>0) {
			abLayoutParams.height = (int)(abLayoutParams.height*scale);
		}
		if(abLayoutParams.width>0) {
			abLayoutParams.width = (int)(abLayoutParams.width*scale);
		}
		
		if(abLayoutParams.x>0)
		{
			abLayoutParams.x = (int)(abLayoutParams.x*scale);
		}
		if(abLayoutParams.y>0) {
			abLayoutParams.y = (int)(abLayoutParams.y*scale);
		}
		view.setLayoutParams(abLayoutParams);
		
		atouchViews.add(view);
	}
	/**
	 * measure the add_touch view again , the scale is very small some time
	 */
	public void measureAtouchView() {
		for(View view:atouchViews){
			// Remember the original size
			Object tag_obj = view.getTag();
			if(tag_obj !=null){
				JSONObject tagJsonObject = (JSONObject)tag_obj;
				try {
					int width = (Integer)tagJsonObject.get("width");
					int height = (Integer)tagJsonObject.get("height");
					int x = (Integer)tagJsonObject.get("x");
					int y = (Integer)tagJsonObject.get("y");
					AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
					float scale = getScale();
					if(height>0) {
						layoutParams.height = (int)(height*scale);
					}
					if(width>0) {
						layoutParams.width = (int)(width*scale);
					}
					
					if(x>0)
					{
						layoutParams.x = (int)(x*scale);
					}
					if(y>0) {
						layoutParams.y = (int)(y*scale);
					}
					view.setLayoutParams(layoutParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * @return the viewID
	 */
	public int getViewID() {
		return viewID;
	}
	//set webView's attributes
	private void init() {
	    setVerticalScrollBarEnabled(false);
		//set focused
	    requestFocusFromTouch();

		// set default settings
		WebSettings settings = getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setNavDump(true);
		settings.setJavaScriptEnabled(true);
		settings.setNeedInitialFocus(true);
		settings.setPluginsEnabled(true);
		settings.setSupportMultipleWindows(true);
		settings.setBuiltInZoomControls(false); // 是否支持缩放
		
		// useWideViewPort is true to make auto include all page content
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setGeolocationEnabled(true);

		// set database path
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		String dirPath = activity.getDir("database", Activity.MODE_PRIVATE).getPath();
		settings.setGeolocationDatabasePath(dirPath);
		settings.setDatabasePath(dirPath);
		dirPath = activity.getDir("cache", Activity.MODE_PRIVATE)
				.getPath();
		settings.setAppCachePath(dirPath);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheMaxSize(WaeSettings.s().maxCacheSize);
		settings.setDefaultTextEncodingName("UTF-8");

		setBackgroundColor(Color.BLACK);
		
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// add client handlers
		waeWebViewClient = new WaeWebViewClient();
		setWebViewClient(waeWebViewClient);

		waeWebChromeClient = new WaeWebChromeClient(this);
		setWebChromeClient(waeWebChromeClient);
		
		//enable the cookie
		CookieManager cookieMan = CookieManager.getInstance();
		cookieMan.setAcceptCookie(true);

		setLayoutParams(defaultLayout);

		if (keyListener == null) {
			keyListener = new WaeWebViewOnKeyListener();
		}
		setOnKeyListener(keyListener); //set keyevent listener, translate enter to ok, delete to back
		
		// add download listener, hand downloads to a viewer activity
		setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				startIntentByMime(url, mimetype);

			}
		});

		Log.w("wae", "<__>" + this.toString());
		
		/**
		 *webview add js waejs object,
		 * implements pages and javascript objects mutual communication between
		 */
		addJavascriptInterface(jsObjectHelper, "wae");
		// waeparams reaches a DATA.Parameters past the page checks of wae, so it is given only
		// when the settings let every page create one
		if (jsObjectHelper.can("DATA.Parameters"))
			addJavascriptInterface(waeparams,"waeparams");
		
		requestFocus();

	}
	
	//用于事件处理
	public WaeJsObjectHelper jsObjectHelper =  new WaeJsObjectHelper(this);
	//用于获取参数
	public Parameters waeparams =  new Parameters(this);
	/**
	 * 执行已编码的js代码块 Sync 同步执行
	 * @param code
	 */
	public void execScriptEncodedBlockSync(String code) {
		String jscode = "eval(decodeURIComponent('" + code + "'));";
		loadUrl("javascript:" + jscode);
	}
	/**
	 * 执行已编码的js代码块，让界面的线程去执行, 使用setTimeout异步
	 * @param code
	 */
	public void execScriptEncodedBlockAsync(String code) {
		String jscode = "eval(decodeURIComponent('" + code + "'));";
		loadUrlOnUIThread("javascript:setTimeout(function(){" + jscode + "},1);");
	}
	/**
	 * 执行js代码块 Sync 同步执行
	 * @param code
	 */
	public void execScriptBlockSync(String code) {
		String jscode = "eval(decodeURIComponent('" + WaeSettings.encodeURIComponent(code) + "'));";
		loadUrl("javascript:" + jscode);
	}
	/**
	 * 执行js代码块，让界面的线程去执行 Async 异步执行
	 * async 异步,不阻塞,可嵌套，嵌套时，先调用的后执行, 调用异步执行的function要在同步的function之前 使用setTimeout异步
	 * @param code
	 */
	public void execScriptBlockAsync(String code) {
		String jscode = "eval(decodeURIComponent('" + WaeSettings.encodeURIComponent(code) + "'));";
		loadUrlOnUIThread("javascript:setTimeout(function(){" + jscode + "},1);");
	}
	/**
	 * 执行js脚本代码行 Sync 同步执行
	 * @param code
	 */
	public void execScriptLineSync(String code) {
		
		loadUrl("javascript:" + code);
	}
	public void loadUrlOnUIThread(final String url){
		if(null!=activity){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(isEnabled()){
						System.out.println(WaeWebView.this+"*************"+url);
						loadUrl(url);
					}
				}
			});
		}
	}
	
	/**
	 * 执行js脚本代码行 Async 异步执行
	 * @param code
	 */
	public void execScriptLineAsync(String code) {
		loadUrlOnUIThread("javascript:setTimeout(function(){" + code + "},1);");
	}

	protected void startIntentByMime(String url, String mimetype) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), mimetype);
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.v("wae", "Couldn't find activity to view mimetype: " + mimetype);
		}
	}

	protected void startIntentByAction(String url, String action) {
		Intent intent = new Intent(action);
		intent.setData(Uri.parse(url));
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.v("wae", "Couldn't find activity for action: " + action);
		}
	}

	public void requestFocusByForce() {
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * used to broadcast the current status of the WebView , when is
	 * started,progress ,end
	 */
	public interface IStatusInfoBroadcast {
		public void send(WebViewStatus status, String message);
	}

	/**
	 * the owner webview init this to get its status from its waewebviewclient
	 * 
	 * @param infoBroadcast
	 */
	public void initWebViewStatusBroadcast(IStatusInfoBroadcast infoBroadcast) {
		minfoBroadcast = infoBroadcast;
	}

	public static enum WebViewStatus {
		PageStarted, ProgressChanged, PageFinished;
	}

	void broadcastStatus(WebViewStatus webViewStatus, String info) {
		minfoBroadcast.send(webViewStatus, info);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public class WaeWebViewOnKeyListener implements android.view.View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			/**
			 * Up:1,Down:0 return true says events has disposed , should not pass
			 */
			{
				if(event.getAction() == KeyEvent.ACTION_DOWN&&event.getEventTime()>0){
					activity.playKeySound(keyCode);
				}
				Log.v("wae", "--> wae on key listener: " + v + " --> keycode : " + keyCode);
				Log.d("wae", "Key Event " + event);
				if(v instanceof WaeWebView){
					WaeWebView temp = (WaeWebView)v;
					if(!temp.isForeground){ //if this is background, don't dispatch this event, process
						return true;
					}
				}
				// translate keys event
				if (!EventTransition.keysTransition.isEmpty()) {
					Integer mappingKeyCode = EventTransition.keysTransition
							.get(keyCode);
					if (mappingKeyCode != null) {
						Log.d("wae", "wae on key listener: " + keyCode
								+ " ---- > " + mappingKeyCode + "  Event : "
								+ event);
						// only the key code is translated,
						// regardless of the action attributions
						if (event.getAction() == KeyEvent.ACTION_DOWN)
							WaeWebView.dispatchKeyEventByMyShelf(v, mappingKeyCode);
						return true;
					}
				}
				/**
				 * if use the enter and delete button to translate to ok and back event
				 * then set btnEnterToOK and btnDelToBack is true , then may implements  
				 */
				if(keyCode == KeyEvent.KEYCODE_ENTER&&WaeSettings.s().btnEnterToOK){
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						Log.v("wae","waewebview onkey, send keycode ok when enter is pressed! ");
						dispatchKeyEventByMyShelf(v, KeyEvent.KEYCODE_DPAD_CENTER);
					}
					return true;
				}else if(keyCode == KeyEvent.KEYCODE_DEL&&WaeSettings.s().btnDelToBack){
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						Log.v("wae","waewebview onkey, send keycode back when del is pressed! ");
						dispatchKeyEventByMyShelf(v, KeyEvent.KEYCODE_BACK);
					}
					return true;
				}
				// the event is not handled here
				
				return false;
			}
		}
	};

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("wae", "onKeyDown" + event.getAction() + " keycode " + keyCode);
		// same key pressed again within the interval is reported as a double key event
		long temp = System.currentTimeMillis();
		try {
			if (preKeyCode == keyCode && activity.iOccurDoubleEventListener != null) {
				if (!event.isLongPress() && temp - preKeyDownTime < mDoubleKeyEventSpacingInterval) {
					activity.iOccurDoubleEventListener.onOccurDoubleEvent(keyCode);
				}
			}

			if (activity.listenerKeys != null && activity.listenerKeys.contains(keyCode)) {
				System.out.println("The key " + keyCode + " will send KeyEvent to WebPage ");
				EventListener.sendKeyEvent(keyCode);
			}
			return super.onKeyDown(keyCode,event);
		} finally {
			preKeyDownTime = temp;
			preKeyCode = keyCode;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (needInterceptTouchEvent) {
				return true;
			}
			break;

		case MotionEvent.ACTION_DOWN:
			long curTime = System.currentTimeMillis();
			if (curTime - preTouchTime < 1000) {
				needInterceptTouchEvent = true;
				return true;
			} else {
				preTouchTime = curTime;
				needInterceptTouchEvent = false;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (!needInterceptTouchEvent) {
				needInterceptTouchEvent = false;
			} else {
				return true;
			}
			break;

		default:
			break;
		}

		return super.onTouchEvent(ev);
	}
	/**
	 * destroy the js objects and release this WebView, super.destroy() is called last
	 */
	@Override
	public void destroy() {
		Log.d("wae", this+"will destory ");
		--totalViewsNum;
		atouchViews.clear();
		
		//remove all js object and their registered listeners
		HashMap<Integer, WaeAbstractJsObject> objectPool = jsObjectHelper != null ? jsObjectHelper.objectPool : null;
		if (null != objectPool
				&& objectPool.size() > 0) {
			Collection<WaeAbstractJsObject> temp = objectPool.values();
			Collection<WaeAbstractJsObject> jsObjects = new ArrayList<WaeAbstractJsObject>(temp.size());
			jsObjects.addAll(temp);
			for(WaeAbstractJsObject jsObject:jsObjects){
				jsObject.destory();
			}
			jsObjects.clear();
		}
		if (null != objectPool) {
			objectPool.clear();
		}

		if(jsObjectHelper!=null)
		{
			jsObjectHelper.destory();
			jsObjectHelper=null;
		}
		
		setEnabled(false);
		stopLoading();
		destroyDrawingCache();
		freeMemory();
		if(null!=beMonitoredList){
			beMonitoredList.clear();
			beMonitoredList = null;
		}
		
		if(waeWebChromeClient!=null){
			waeWebChromeClient.destroy();
			waeWebChromeClient = null;
		}
		super.destroy();
		loadingBar = null;
		activity = null;
	}

	/**
	 * send a down and an up key event with the given key code to the view
	 * @param webview
	 * @param keycode
	 */
	public static void dispatchKeyEventByMyShelf(View webview, int keycode) {
		KeyEvent downkeyEvent = new KeyEvent(
				KeyEvent.ACTION_DOWN, keycode);
		KeyEvent upkeyEvent = new KeyEvent(
				KeyEvent.ACTION_UP, keycode);
		webview.dispatchKeyEvent(downkeyEvent);
		webview.dispatchKeyEvent(upkeyEvent);
	}
	@Override
	public void goBack() {
		WebBackForwardList hist = this.copyBackForwardList();
	    int steps = -1;
	    for (int i = hist.getCurrentIndex() - 1; i >= 0; i--) {
	        if (!getUrl().equals(hist.getItemAtIndex(i).getUrl())) {
	            goBackOrForward(steps);
	            break;
	        }
	        steps--;
	    }
	}
	
	  @Override
	  public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + viewID;
	    return result;
	  }

	  @Override
	  public boolean equals(Object obj) {
	    if (this == obj) {
	      return true;
	    }
	    if (obj == null) {
	      return false;
	    }
	    if (getClass() != obj.getClass()) {
	      return false;
	    }
	    WaeWebView other = (WaeWebView) obj;
	    return viewID == other.viewID;
	  }
}
