/*
 * Hosts one or more WaeWebView instances inside an Android activity and routes lifecycle, touch,
 * key and Back events to them. The startWebView overloads put a new web view at the front of views
 * and display it through showView, which also records topView. onBackPressed later compares the
 * front of views with topView to choose between restoring the web view, closing a window, walking
 * history or exiting. Touches on web views can be captured in onTouch and replayed by uiHandler
 * after a delay, so that one tap becomes a center key press. Overlay views are stacked on the
 * window's root FrameLayout through the show, hide and remove methods, and ChildView tracks their
 * stacking priority.
 */
package com.prisavo.wae;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.prisavo.view.ProgressView;
import com.prisavo.wae.app.IOccurDoubleEventListener;
import com.prisavo.wae.jsobject.Internationalization;
import com.prisavo.wae.jsobject.UI.WaePopupWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class WaeActivity extends Activity implements OnTouchListener{
	/**
	 * Newest web view first: startWebView inserts with addFirst, and onBackPressed treats getFirst
	 * as the current page. onDestroy destroys every entry.
	 */
	public LinkedList<WaeWebView> views = new LinkedList<WaeWebView>();
	
	/**
	 * Last view passed to showView. It differs from views.getFirst() while a custom view such as a
	 * video is on screen.
	 */
	public View topView;
	public LinearLayout layout;
	public LinearLayout pic_flipper_layout;
	public AbsoluteLayout abs_layout;
	/**
	 * Cast from getApplication in onCreate. It supplies the audio manager and sound pool used for
	 * key and click sounds.
	 */
	public WaeApplication application = null;
	// handles delayed click messages on the UI thread
    public Handler uiHandler = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	            	switch(msg.what)
	            	{
	            	// Posted once for every captured ACTION_UP. With two taps, two messages
	            	// arrive: the first sees clickCount 2, replays and resets it to 0, and the
	            	// second then finds 0 and does nothing.
	            	case HANDLE_CLICK_TAG:
	            		System.out.println("click count"+clickCount);
	
	            		// A single tap within mTouchTimeSpaceInterval is turned into a DPAD_CENTER
	            		// down/up pair, so the web view receives it as a center key press.
	            		if(clickCount == 1)
	            		{
	            			application.audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK,WaeActivity.KEY_AUDIO_VOLUME);
	            			
	            			clickWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 
	        	            		KeyEvent.KEYCODE_DPAD_CENTER)); 
	        	            clickWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 
	        	            		KeyEvent.KEYCODE_DPAD_CENTER)); 
	            			clickCount = 0;
	            			break;
	            		}
	            		else if(clickCount>=2)	
	            		{
	            			// While a touch outside the capture path is in progress canHandleclick
	            			// is false, so the replay is retried every 100 ms until that touch
	            			// ends.
	            			if(canHandleclick==true)
	            			{
			            		// Clearing the flag first lets the replayed events pass through
			            		// the non-capture branch of onTouch instead of being stored again.
			            		// It is set back once the replay is done.
			            		isHandleClickByMyself=false;
			            		clickWebView.dispatchTouchEvent(clickEvent[0]);
			            		// a tap with no finger movement has no move event
			            		if (clickEvent[1] != null)
			            			clickWebView.dispatchTouchEvent(clickEvent[1]);
			            		clickWebView.dispatchTouchEvent(clickEvent[2]);
			            		// The copies came from MotionEvent.obtain, so they are recycled
			            		// once dispatched, and the move is dropped for the next tap.
			            		clickEvent[0].recycle();
			            		if (clickEvent[1] != null)
			            			clickEvent[1].recycle();
			            		clickEvent[1] = null;
			            		clickEvent[2].recycle();
			            		clickCount = 0;
			            		isHandleClickByMyself=true;
	            			}
	            			else
	            			{
	            				Log.d("wae", "double click will change to click and send delayed 100 millisecond");
	            				uiHandler.sendEmptyMessageDelayed(HANDLE_CLICK_TAG, 100);
	            			}
	            		}
	            		break;
	            	}
	            	super.handleMessage(msg);
	            }
	        };
	
	public void showView(View view) {
	    // Nothing is re-added if the view already holds focus in layout, but topView is updated in
	    // both cases.
	    if(layout.getFocusedChild() != view) {
    	    layout.removeAllViews();
    	    // A view may belong to only one parent, so it is detached from any other container
    	    // before addView.
    	    if(view.getParent()!=null)
    	    {
    	    	ViewGroup vparent=(ViewGroup)view.getParent();
    	    	vparent.removeView(view);
    	    }
    		layout.addView(view);
    		view.setVisibility(View.VISIBLE);
	    }
		topView = view;
	}
	
	// container used for web view animations
	private ViewGroup mWebViewAnimationContainer=null;
	
	// web views held by the animation container
	public ArrayList<WaeWebView> WebViewContainerList=null;
	
	// number of web views created in the animation container
	public static final int CONTAINER_SIZE=3;
	
	public static final String VIEWTAG_MOVEWITHHTML = "MOVEWITHHTML";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// initialize
		activityResult = new ActivityResult(this);
		
		// Hardware volume keys adjust the music stream, which is the stream onKeyDown reads to set
		// soundVolumeOfMyShelf.
		getWindow().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// abs_layout is built here but only becomes the content view in the startWebView overload
		// that inflates a layout resource.
		abs_layout = new AbsoluteLayout(this);
		abs_layout.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,
				AbsoluteLayout.LayoutParams.FILL_PARENT,0,0));
		abs_layout.setBackgroundColor(Color.GRAY);
		
		// set VolumeControl
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//get application
		application =(WaeApplication) this.getApplication();
		
		System.out.println("--------"+application);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Cookie sync runs only while the activity is in the foreground; onPause stops it.
		CookieSyncManager.getInstance().startSync(); // for cookies
		
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		CookieSyncManager.getInstance().stopSync();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Teardown order: detach the content, destroy every web view, clear the animation
		// container, then call super.
		topView = null;
		if (layout != null) layout.removeAllViews();
		
		//remove framelayout
		this.getRootView().removeAllViews();
		
		if (views != null && views.size()>0) {
    		for (WaeWebView view : views) {
				view.destroy();
			}
    		views.clear();
    	}
	    
		//remove webview in flipper container if needed
		if(mWebViewAnimationContainer!=null)
		{
			mWebViewAnimationContainer.removeAllViews();
			mWebViewAnimationContainer=null;
		}
		if(WebViewContainerList!=null)
		{
			WebViewContainerList.clear();
			WebViewContainerList=null;
		}	
		
		super.onDestroy();
	    // With CLEARALL the whole process is killed after super.onDestroy returns, dropping all
	    // in-memory state of the application.
	    if (WaeSettings.s().resReleaseAction == WaeSettings.ResReleaseAction.CLEARALL) {
	    	Process.killProcess(Process.myPid());
	    }
    }

	@Override
	public void onLowMemory() {
		Log.w("wae", this + "onLowMemory ");
		// Every held web view stops loading and releases its drawing cache and memory; none is
		// destroyed.
		if (views != null) {
			for (WaeWebView webview : views) {
				webview.stopLoading();
				webview.destroyDrawingCache();
				webview.freeMemory();
			}
		}
		super.onLowMemory();
	}
	
	public WaeWebView startWebView(int view_id, int layout_id, String path) {
		return startWebView(view_id, layout_id, path, false);
	}
	
	public WaeWebView startWebView(int view_id, int layout_id, String path, boolean useAddingView) {
		// Inflated without a parent and added to abs_layout to fill it from 0,0. abs_layout then
		// becomes the content view, and the inflated LinearLayout hosts the web view.
		LinearLayout ll= (LinearLayout)LayoutInflater.from(this).inflate(view_id, null);
		
		abs_layout.addView(ll, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0));
		
		setContentView(abs_layout);
			
		return startWebView(ll, path, useAddingView);
	}
	
	public WaeWebView startWebView(int layout_id, String path) {
		return startWebView(layout_id, path, false);
	}
	
	public WaeWebView startWebView(int layout_id, String path, boolean useAddingView) {
		// findViewById returns null unless a content view holding layout_id is already set, so
		// setContentView must come first.
		return startWebView((LinearLayout) findViewById(layout_id), path, useAddingView);
	}
	
	public WaeWebView startWebView(LinearLayout mainLayout, String path) {
		return startWebView(mainLayout, path, false);
	}
	
	public WaeWebView startWebView(LinearLayout mainLayout, String path, boolean useAddingView) {
		// layout is replaced on each call, so later showView calls act on the newest container.
		layout = mainLayout;
		WaeWebView view = new WaeWebView(this);
		// The activity is the touch listener so onTouch can capture taps for click handling.
		view.setOnTouchListener(this);
		
		// addingView is created on demand when the flag is set and dropped when it is not, so it
		// reflects the flag of the latest call.
		if (useAddingView && addingView == null) {
			addingView = new AddingView(this);
		} else if (!useAddingView && addingView != null) {
			addingView = null;
		}

		// Added at the front before showView, so the new view becomes both views.getFirst() and
		// topView, the state onBackPressed expects for a plain page.
		views.addFirst(view);
		showView(view);
		
		view.loadUrl(path);
		Log.v("wae", "starting ...");
		return view;
	}
	
	public WaeWebView startWebView(View contentView, LinearLayout mainLayout, String path) {
		return startWebView(contentView, mainLayout, path, false);
	}
	
	public WaeWebView startWebView(View contentView, LinearLayout mainLayout, String path, boolean useAddingView) {
		// The given content view must contain mainLayout for the web view to appear.
		setContentView(contentView);
		return startWebView(mainLayout, path, useAddingView);
	}
	
	/**
     * Returns the container used for web view animations.
     * @return
     */
    public ViewGroup getWebViewAnimationContainer()
    {
    	return mWebViewAnimationContainer;
    }
	
    /**
     * Creates CONTAINER_SIZE web views in the given container and loads the path in the first one.
     * @param mainLayout
     * @param path
     * @return
     */
    public WaeWebView startWebViewInFlipper(ViewGroup mainLayout, String path) {
    	
    	// The container replaces the whole content view.
    	mWebViewAnimationContainer = mainLayout;
    	this.setContentView(mWebViewAnimationContainer);
    	
    	WebViewContainerList=new ArrayList<WaeWebView>(CONTAINER_SIZE);
    	WaeWebView tempWebView=null;
		// Each of the CONTAINER_SIZE web views gets the same touch listener and focus settings.
		// Each is appended to views as well as to the container, so onDestroy and onLowMemory
		// reach them.
		for(int i=0;i<CONTAINER_SIZE;i++)
		{
			tempWebView=new WaeWebView(this);
			tempWebView.setOnTouchListener(this);
			tempWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			tempWebView.setFocusable(true);
			tempWebView.setFocusableInTouchMode(true);
			
			WebViewContainerList.add(tempWebView);
			views.add(tempWebView);
			
			mWebViewAnimationContainer.addView(tempWebView);
			
		}
		
		// Only the first view loads the path; the others stay empty.
		WebViewContainerList.get(0).loadUrl(path);
		
		// Indices 1 and 2 are set directly, so CONTAINER_SIZE must stay at least 3.
		WebViewContainerList.get(1).isForeground=false;
		WebViewContainerList.get(2).isForeground=false;
		
		System.out.println(System.currentTimeMillis());
		return WebViewContainerList.get(0);
	}
	
    public WaeWebView startWebViewInFlipper(String path) {
    	System.out.println(System.currentTimeMillis());
    	// A transparent ViewFlipper filling its parent serves as the container.
    	ViewFlipper flipper=new ViewFlipper(this);
    	flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
    	flipper.setVisibility(View.VISIBLE);
    	flipper.setBackgroundColor(Color.TRANSPARENT);
    	return this.startWebViewInFlipper(flipper, path);
    }
    
    
    private ActivityResult activityResult;
    
    /**
     * Maps activity results back to the listener of the latest start call. The context must be an
     * Activity.
     */
    public static class ActivityResult {
    	public interface ActivityResultListener {
    		public void run(int resultCode, Intent data);
    	}
    	private final Context mContext;
    	private int mRequestCode = 0;
    	private ActivityResultListener mListener = null;
    	
    	public ActivityResult(Context context) {
    		mContext = context;
    	}
    	
    	public void start(Intent startIntent, ActivityResultListener listener) {
    		// Each start uses a fresh request code and replaces the listener, so only the latest
    		// request is answered: after two starts with codes 1 and 2, a result for code 1 is
    		// ignored.
    		mRequestCode ++;
    		mListener = listener;
    		((Activity)mContext).startActivityForResult(startIntent, mRequestCode);
    	}
    	
    	public void run(int requestCode, int resultCode, Intent data) {
    		// The listener runs at most once because it is cleared after the call, and with no
    		// listener the result is a no-op.
    		if (requestCode == mRequestCode && mListener != null) {
    			mListener.run(resultCode, data);
    			mListener = null;
    		}
    	}
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results reach activityResult before the base class handles them.
    	activityResult.run(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
    public ActivityResult getActivityResult() {
    	return activityResult;
    }
	
    public class AddingView {
    	private Context mContext = null;
    	private View progressView = null;
    	public AddingView(Context context) {
    		mContext = context;
    	}
   
    	public View getProgressView() {
    		// The progress view is built once and reused on later calls.
    		if (progressView != null) {
    			return progressView;
    		}
    		
    		progressView = ProgressView.getProgressView(WaeActivity.this);
    		// Returning true consumes every touch on the progress view, so views beneath it
    		// receive none while it shows.
    		progressView.setOnTouchListener(new OnTouchListener() {
    			public boolean onTouch(View v,
    					android.view.MotionEvent event) {
    					return true;
    				}
    			});
    		
    		return progressView;
    	}
    }

    public AddingView addingView = null;
  
    private FrameLayout frameLayout = null;

	/**
	 * One entry per view. Entries are ordered by index only when bringOneToFront looks for the
	 * maximum.
	 */
	private Set<ChildView> childViews = new HashSet<ChildView>();
    
	public FrameLayout getRootView() {
		// Looked up once and cached: the decor view's first child if it is a FrameLayout, else
		// that child's last child if that is one. If neither matches, the field stays null and the
		// search runs again on the next call.
		if (frameLayout == null) {
			ViewGroup group = (ViewGroup)this.getWindow().getDecorView();
			
			if (group.getChildAt(0) instanceof FrameLayout) {
				frameLayout = (FrameLayout) group.getChildAt(0);
			} else {
				ViewGroup firstLevelview = (ViewGroup) group.getChildAt(0);
				if(firstLevelview.getChildAt(firstLevelview.getChildCount()-1) instanceof FrameLayout) {
				frameLayout = (FrameLayout) firstLevelview.getChildAt(firstLevelview.getChildCount()-1);
				}
			}
		}
		return frameLayout;
	}
    
	private class ChildView implements Comparable<ChildView> {
		private int index;
		private View view;
		
		public ChildView(int index, View view) {
			super();
			this.index = index;
			this.view = view;
		}
		@Override
		public String toString() {
			return "ChildView [index=" + index + ", view=" + view + "]";
		}
		/**
		 * Hash and equality use only the owning activity and view, never index. The set therefore
		 * holds at most one entry per view, and a second add for the same view keeps the first
		 * index.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((view == null) ? 0 : view.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ChildView other = (ChildView) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (view == null) {
				if (other.view != null)
					return false;
			} else if (!view.equals(other.view))
				return false;
			return true;
		}
		/**
		 * Orders by index alone; Collections.max uses it to pick the entry to bring forward.
		 */
		public int compareTo(ChildView another) { 
	        return index > another.index ? 1 : (index < another.index ? -1 : 0); 
	    } 
		
		private WaeActivity getOuterType() {
			return WaeActivity.this;
		}
		
	}
	
	/**
	 * Adds an unattached view to the root frame and returns true. A view already attached keeps
	 * its place, and the given flag is returned unchanged.
	 */
	public boolean show(View view, boolean isForceChange) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		
		if (view.getParent() == null) {
			getRootView().addView(view);
			isForceChange = true;
		} else if (isForceChange) {
			isForceChange = true;
		}
		
		return isForceChange;
	}
	
	public boolean show(View view, int index, boolean isForceChange) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		
		// Here index is a stacking priority kept in childViews, not a child position. After adding
		// or re-adding, the entry with the highest index is brought to front, which may be another
		// view: showing A with 5 and then B with 2 leaves A in front.
		if (view.getParent() == null) {
			childViews.add(new ChildView(index, view));
			getRootView().addView(view);
			bringOneToFront();
			isForceChange = true;
		} else if (isForceChange) {
			childViews.add(new ChildView(index, view));
			// Removing and re-adding moves the view to the end of the root's child list before the
			// priority pass.
			getRootView().removeView(view);
			getRootView().addView(view);
			bringOneToFront();
			isForceChange = true;
		}
		
		return isForceChange;
	}
	
	// brings the child view with the highest index to the front
	private void bringOneToFront() {
		// childViews is never empty here, because both callers add an entry first, so
		// Collections.max does not throw.
		ChildView childView = Collections.max(childViews);
		childView.view.setVisibility(View.VISIBLE);;
		childView.view.bringToFront();
	}
	
	/**
	 * Here index is a child position in the root frame. With isForceChange, an attached view is
	 * removed and re-inserted at that position.
	 */
	public boolean show(View view, boolean isForceChange, int index) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		
		if (view.getParent() == null) {
			getRootView().addView(view, index);
			isForceChange = true;
		} else if (isForceChange) {
			getRootView().removeView(view);
			getRootView().addView(view, index);
			isForceChange = true;
		}
		
		return isForceChange;
	}
	
	public void hide(View view) {		
		if (view != null) {
			// INVISIBLE keeps the view attached and keeps its space in the layout; remove is what
			// detaches it.
			view.setVisibility(View.INVISIBLE);;
		}
	}

	public void remove(View view) {
		if (view != null) {
			// The index passed is irrelevant because equality ignores it, so any entry for this
			// view is dropped.
			childViews.remove(new ChildView(0, view));
			getRootView().removeView(view);
		}
	}
	
    public boolean isHandleClickByMyself =false;
    private int clickCount = 0;
	/**
	 * Copies of the captured gesture: 0 holds the down, 1 the latest move and 2 the up.
	 */
	MotionEvent[] clickEvent = new MotionEvent[3];
	public void setHandleClickByMyself(boolean isHandleClickByMyself) {
		this.isHandleClickByMyself = isHandleClickByMyself;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Capture path: events are copied and consumed, so the web view sees nothing until
		// uiHandler replays them.
		if(isHandleClickByMyself && v instanceof WebView)
		{
			clickWebView = (WebView) v;	
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN :
				{			
					clickEvent[0] = MotionEvent.obtain(event);
					return true;
				}
				case MotionEvent.ACTION_UP :
				{				
					clickCount++;
					clickEvent[2] = MotionEvent.obtain(event);
					// Every up posts a delayed message, and taps arriving inside
					// mTouchTimeSpaceInterval raise clickCount before the first message is
					// handled.
					uiHandler.sendEmptyMessageDelayed(HANDLE_CLICK_TAG, mTouchTimeSpaceInterval);		
					return true;
				}
				case MotionEvent.ACTION_MOVE :
				{	
					clickEvent[1] = MotionEvent.obtain(event);
					return true;
				}
			}
		}
		else
		{
			// Outside capture, canHandleclick is false from down until up, which blocks uiHandler
			// replays mid-gesture.
			switch (event.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					canHandleclick = false;
					break;
				case MotionEvent.ACTION_UP:
					canHandleclick = true;
					break;
			}
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{	
				application.audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK,KEY_AUDIO_VOLUME);
			}
		}
		
		// Activity.onTouchEvent normally returns false, so the web view goes on to handle the
		// event itself.
		return super.onTouchEvent(event);
	}
	/**
	 * -1 leaves the effect volume to AudioManager's default.
	 */
	private static final int KEY_AUDIO_VOLUME = -1;
	
	private static final int HANDLE_CLICK_TAG = 0x00000001;
	private boolean canHandleclick = true;
	private WebView clickWebView = null;
	public ArrayList<Integer> listenerKeys = null;
	// mouse touch Event time control
	public int mTouchTimeSpaceInterval = 300;
	// Key-up/down time control
	public long mKeySpacingInterval = 0;
	

	public void playKeySound(int keyCode) 
	{
		// Arrow keys use pool sound 2 and unlisted keys pool sound 0, both at
		// soundVolumeOfMyShelf. Star, space, delete and back go through playSoundEffect.
		if(WaeSettings.s().needPlayKeySound)
		{
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_DPAD_UP: 
			case KeyEvent.KEYCODE_DPAD_DOWN: 
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
		    {
		    	playSoundEffectByMyShelf(2,application.soundVolumeOfMyShelf);
		    	break;
		    }
		    case KeyEvent.KEYCODE_STAR: 
		    {
		    	playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD,WaeActivity.KEY_AUDIO_VOLUME);
		    	break;
		    }
		    case KeyEvent.KEYCODE_SPACE:
		    {	
		    	playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR,WaeActivity.KEY_AUDIO_VOLUME);
		    	break;
		    }
		    case KeyEvent.KEYCODE_DEL: 
		    {
		    	playSoundEffect(AudioManager.FX_KEYPRESS_DELETE,WaeActivity.KEY_AUDIO_VOLUME);
		    	break;
		    }
		    case KeyEvent.KEYCODE_BACK:
		    {
		    	playSoundEffect(AudioManager.FX_KEYPRESS_RETURN,WaeActivity.KEY_AUDIO_VOLUME);
		    	break;
		    }
		    default:
		    {
		    	playSoundEffectByMyShelf(0,application.soundVolumeOfMyShelf);
		    	break;
		    }
			}
		}
	}
	
	/**
	 * Always plays the standard key click sound.
	 * @param soundEffectType is the standard system audio type
	 * @param volume
	 */
	private void playSoundEffect(int soundEffectType,float volume)
	{
		application.audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK,
				WaeActivity.KEY_AUDIO_VOLUME);
	}
	
	/**
	 * @param soundEffectType is the type of my_shelf adding menu
	 * @param volume is for left and right
	 */
	private void playSoundEffectByMyShelf(int soundEffectType,float volume)
	{	
		// A key missing from soundPoolMap plays nothing. play takes left and right volume,
		// priority 100, no loop and normal rate.
		Integer soundId=application.soundPoolMap.get(soundEffectType);
		if (soundId != null)
		{
			application.soundPool.play(
		    		soundId, volume, volume, 100, 0, 1);	
		}
	}
	
	/** Double event listener **/
	public IOccurDoubleEventListener iOccurDoubleEventListener = null;
	/**
	 * Sets the double event listener.
	 * 
	 * @param occurDoubleEventListener
	 */
	public void setOnDoubleKeyDown(IOccurDoubleEventListener occurDoubleEventListener)
	{
		this.iOccurDoubleEventListener=occurDoubleEventListener;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		{
			
			// The float cast keeps the ratio from being integer division: a music volume of 7 out
			// of 15 gives about 0.47, where int division would give 0. The key is then passed on
			// to super.
			application.soundVolumeOfMyShelf = (float) application.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / application.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			break;
		}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	public void onBackPressed() {
		
		// Any progress overlay is removed first, whichever branch follows.
		if (ProgressView.getCreatedProgressView() != null) {
			remove(ProgressView.getCreatedProgressView());
		}
		
		WaeWebView view = null;		
		if(!views.isEmpty())
			view = views.getFirst();
		Log.v("wae", "on back pressed!");
		// With no web view left there is nothing to show, and the alert finishes the activity when
		// it is closed.
		if (view == null) {
			Log.v("wae", "Can not find a waeview in activity! Exit...");
			
			WaeDialog.alert(this, "FATAL", "No Valid View", new WaeDialog.OnCloseListener() {
				public void onClose(Context context, String selected) {
					if (context instanceof Activity) {
						((Activity)context).finish();
					}
				}
			});
			
			return;
		}
		
		// Another view is on top. A video is stopped. A popup page goes back in its own history if
		// it can, and the Back ends there. Otherwise the front web view is shown again.
		if (view != topView) {
			Log.v("wae", "CustomView is showing! switch to current view!" + topView);
			
			if (topView instanceof VideoView) {
				VideoView video = (VideoView)topView;
				video.stopPlayback();
			} else if (topView instanceof AbsoluteLayout) {
				if (WaePopupWebView.webViewGoBack(topView)) return;
			}
			
			showView(view);
			return;
		}
		
		// EXIT finishes on every Back and SKIP ignores Back; other actions continue below.
		if (WaeSettings.s().backAction ==  WaeSettings.BackAction.EXIT) {
			super.onBackPressed();
			return;
		} else if (WaeSettings.s().backAction ==  WaeSettings.BackAction.SKIP) {
			return;
		}
		
		boolean errorNeedExit = false;
		// A page that failed to load (erroCode not 200) counts as having nothing to return to when
		// the history holds only that page, or holds two entries with the current one at index 1.
		if (view.erroCode != 200) {
			WebBackForwardList hist =  view.copyBackForwardList();
			int size = hist.getSize();
			if (size == 1 || (size == 2 && hist.getCurrentIndex() == 1)) {
				errorNeedExit = true;
			}
		} 
		
		if (!view.canGoBack() || errorNeedExit) {
			// Closing a window ends this Back. The last remaining web view is never closed here. It
			// stays for the exit paths below.
			if (views.size() > 1) {
				view.waeWebChromeClient.onCloseWindow(view);
				return;
			}
			
			if (WaeSettings.s().backAction ==  WaeSettings.BackAction.EXIT_LAST) {
				super.onBackPressed();
				return;
			}
			
			String exitStr =  Internationalization.get("TAG_EXIT", "EXIT ?");
			// With CONFIRM, the activity finishes only if the selected button text equals the
			// platform OK string. Other back actions fall through to the history navigation below.
			if (WaeSettings.s().backAction ==  WaeSettings.BackAction.CONFIRM) {
				WaeDialog.confirm(this, "", exitStr, new WaeDialog.OnCloseListener() {
					public void onClose(Context context, String selected) {
						if (context.getString(android.R.string.ok).equalsIgnoreCase(selected)) {
							if (context instanceof Activity) {
								((Activity)context).finish();
							}
							
						}
					}
				});
				return;
			}
		}
		
		String savedUrl = view.savedUrl;
		
		// go back to the saved url if it is in the history
		if (savedUrl != null && !savedUrl.equalsIgnoreCase(view.getUrl())) {
			WebBackForwardList hist = view.copyBackForwardList();
			if (hist == null) {
				Log.v("wae", "no history list!");
				view.goBack();
				return;
			}
			int cIndex = hist.getCurrentIndex();
			String iUrl;
			int step;
			for (int i = cIndex - 1; i > 0; i--) {
				iUrl = hist.getItemAtIndex(i).getUrl();
				Log.v("wae", "BACK, index: " + i + ":" + cIndex + ":" + iUrl + ":" + savedUrl);
				if (iUrl.equalsIgnoreCase(savedUrl)) {
					// The step lands one entry before the match: with the current index at 5 and a
					// match at 3, step is -3 and the view goes to index 2. If that step is not
					// possible, the search continues.
					step = 0 - (cIndex - i + 1);
					Log.v("wae", "BACK, step: " + step);
					if (view.canGoBackOrForward(step)) {
						view.goBackOrForward(step);
						return;
					}
				}
			}
		}
			
		// Plain one-step back when no savedUrl applies or no usable match was found.
		view.goBack();
	}
}
