/*
 * Lets script open a URL in a new WindowActivity and close the current activity while passing text
 * back. open turns a small JSON options string into orientation and theme extras, attaches the
 * shared WaeSettings, and starts the activity through the current WaeActivity's result helper. In
 * the started activity, close stores its text as the CONTENT extra and sets RESULT_OK. The
 * listener registered by open then delivers that text to the opener's script object as a Close
 * event. hide, show and active do nothing.
 */
package com.prisavo.wae.jsobject.WAE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Log;

import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaeSettings;
import com.prisavo.wae.app.WindowActivity;

import org.json.JSONException;
import org.json.JSONObject;

public  class Window extends WaeAbstractJsObject{

	/**
	 * Codes accepted in the ORIENTATION field; open maps each one to the matching ActivityInfo
	 * constant.
	 */
	private final int SCREEN_ORIENTATION_UNSPECIFIED = 0;
    private final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    private final int SCREEN_ORIENTATION_PORTRAIT = 2;    

    private final int SCREEN_ORIENTATION_USER = 3;
    private final int SCREEN_ORIENTATION_BEHIND  =4 ;
    private final int SCREEN_ORIENTATION_SENSOR = 5;
    private final int SCREEN_ORIENTATION_NOSENSOR  = 6;
    /**
     * Codes for the THEME field; Normal (0) adds no theme extra.
     */
    private final int Normal = 0;
    private final int Theme_Black_NoTitleBar = 1;
    private final int Theme_Black_NoTitleBar_Fullscreen = 2;
    private final int Theme_Light_NoTitleBar = 3;
    private final int Theme_Light_NoTitleBar_Fullscreen = 4;
	
	@Override
	protected void init() {
	}
	
	public void hide(){      
	}

	public void show(){
	}
	

	public void active(){
	}	
	
	//默认的横屏  no title bar
	public void open(String playerUrl){
			// Same as orientation 1 and theme 2: landscape with Theme.Black.NoTitleBar.Fullscreen.
			open(playerUrl, " {'ORIENTATION':1,'THEME':2 }");		
	}
	
	//ORIENTATION :0:unspecified 1:landscape 2:portrait 3:user 4:behind 5:sensor 6:nosensor
	//THEME    :0: 不设置  1:Theme.Black.NoTitleBar  2: Theme.Black.NoTitleBar.Fullscreen  3: Theme.Light.NoTitleBar  4:Theme.Light.NoTitleBar.Fullscreen
	public void open(String playerUrl, String typeJsonString){
		WaeActivity preContext = view.activity;//获得当前的Activity
		Intent intent = new Intent();
		intent.setClass(preContext, WindowActivity.class);
		intent.setData(Uri.parse(playerUrl));
		// Starts empty, so if parsing fails there are no keys; both getInt calls then throw and
		// the intent carries neither extra.
		JSONObject typeJsonObj = new JSONObject();
		try {
			 typeJsonObj = new JSONObject(typeJsonString);
		} catch (JSONException e) {
			Log.e("wae", "typeJsonString format error in Window.open ,please check it ");
		}
		try {
			// A missing or non-integer ORIENTATION throws and skips the extra; codes outside 0 to
			// 6 reach default and add nothing.
			switch(typeJsonObj.getInt(("ORIENTATION"))){
			case SCREEN_ORIENTATION_UNSPECIFIED: 
				intent.putExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;		
			case SCREEN_ORIENTATION_LANDSCAPE: 
				intent.putExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;		
			case SCREEN_ORIENTATION_PORTRAIT: 
				intent.putExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;		
			case SCREEN_ORIENTATION_USER: 
				intent.putExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_USER);
				break;		
			case SCREEN_ORIENTATION_BEHIND: 
				intent.putExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_BEHIND);
				break;		
			case SCREEN_ORIENTATION_SENSOR: 
				intent.putExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;		
			case SCREEN_ORIENTATION_NOSENSOR: 
				intent.putExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				break;		
			default :
				break;
				
		}
		} catch (JSONException e1) {
			Log.w("wae", "Theme setting error in Window.open()");
		}
		try {
			switch(typeJsonObj.getInt(("THEME"))){
			case Theme_Black_NoTitleBar: 
				intent.putExtra("THEME", android.R.style.Theme_Black_NoTitleBar);
	            break;		
			case Theme_Black_NoTitleBar_Fullscreen: 
				intent.putExtra("THEME", android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				break;		
			case Theme_Light_NoTitleBar: 
				intent.putExtra("THEME", android.R.style.Theme_Light_NoTitleBar);
				break;		
			case Theme_Light_NoTitleBar_Fullscreen: 
				intent.putExtra("THEME", android.R.style.Theme_Light_NoTitleBar_Fullscreen);
				break;		
			case Normal:
				break;		
			default :
				break;			
			}
		} catch (JSONException e) {
			Log.w("wae", "orientation setting error in Window.open()");
		}
		
		
		Log.d("wae", "Cur Activity ID"+ view.activity);
		// Hands the current WaeSettings object to the new activity as an intent extra.
		intent.putExtra("WAESETTINGS", WaeSettings.s());
		// The listener runs when the started activity returns. A null result intent sends nothing;
		// otherwise CONTENT becomes the single argument of onClose on this object.
		preContext.getActivityResult().start(intent, new WaeActivity.ActivityResult.ActivityResultListener() {
			@Override
			public void run(int resultCode, Intent resultIntent) {
				Log.d("wae","Start Activity For result ,get Result ");
				if(resultIntent!=null){
					Log.d("wae","Content --> "+ resultIntent.getStringExtra("CONTENT"));
					MessageManager.sendMessage(Window.this.view,objectId,"Close",resultIntent.getStringExtra("CONTENT"));
				}
				
			}
		});
	}

	
	/**
	 * JsonString form 
	 * 	{
	 		ORIENTATION:0,
	 		THEME:2
	 	}
	 */
	public void open(String playerUrl, String typeJsonString, String... strings){
		// The extra strings are ignored.
		open(playerUrl,typeJsonString);
	
	}
	

    /**
     * Reuses the intent this activity was started with as its result, so CONTENT reaches the
     * opener's listener. onBackPressed then leaves through the activity's back-key handling, which
     * must end the activity for the result to be delivered.
     */
    public void  close(String info)
    {
    	Log.d("wae","Window Close "+info);
    	Log.d("wae", "Cur Activity ID"+ view.activity);
    	Intent intent= view.activity.getIntent();
    	intent.putExtra("CONTENT", info);
    	view.activity.setResult(Activity.RESULT_OK,intent);
    	view.activity.onBackPressed();
    }
}
