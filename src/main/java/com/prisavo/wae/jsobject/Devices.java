/*
 * Reports device and display facts to page scripts: screen size, app window size, a status-bar
 * height estimate, platform and version strings, the ANDROID_ID, build model and product, OS and
 * SDK version, time zone and time since boot.
 */
package com.prisavo.wae.jsobject;

import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.prisavo.wae.WaeAbstractJsObject;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Devices extends WaeAbstractJsObject {

	public static final String TAG = "Device";

	/**
	 * Static cache shared by every instance. It is filled on the first call and never refreshed,
	 * so a later rotation does not change the reported size.
	 */
	private static String screenInfo = null;

	@Override
	protected void init() {
	}

	
	/**
	 * get the screen parameter information by screenInfo
	 */
	public String getSystemDisplayInfo() {
		if (screenInfo == null) {
			DisplayMetrics dm = new DisplayMetrics();
			view.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Produces JSON such as {"width":1080,"height":1920} from the default display's
			// metrics.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("width", dm.widthPixels);
				jsonObject.put("height", dm.heightPixels);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			screenInfo = jsonObject.toString();
		}
		return screenInfo;
	}
	
	
	/**
	 * get current app window displayInfo
	 */
	public String getAppDisplayInfo(){
		// Unlike the screen info, this reads the activity's root view size fresh on every call.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("width", view.activity.getRootView().getWidth());
			jsonObject.put("height",view.activity.getRootView().getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * get the height that of the system status bar!
	 */
	public int getStatusBarHeight() {
	    Resources r = view.activity.getResources();
	    // An estimate, not a measurement: 25 dp times the screen density, rounded up. Density 1.5
	    // gives 37.5, which becomes 38 pixels.
	    float px = 25 * r.getDisplayMetrics().density;
	    return (int)Math.ceil(px);
	}
	
	public static String waeVersion = "1.3.0";
	public static String platform = "Android";
	
	public String getOSPlatform(){
		return platform;
	}
	
	public String getWaeVersion(){
		return waeVersion;
	}
	
		
	public static String uuid;
	/**
	 * get device uuid
	 */
	public String getUuid() {
		// Reads ANDROID_ID from secure settings on each call; the static uuid field is not
		// involved.
		return Settings.Secure.getString(view.activity.getContentResolver(),Settings.Secure.ANDROID_ID);
	}

	/**
	 * get the device model
	 */
	public String getModel() {
		return Build.MODEL;
	}

	/**
	 * get the device product name
	 */
	public String getProductName() {
		return Build.PRODUCT;
	}

	/**
	 * get the operating system version
	 */
	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * get the device sdk version
	 */
	public int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	/** 获取设备当前时区的标示符 {@link TimeZone#getTimeZone(String)}*/
	public String getTimeZoneID(){
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();
	}
	
	/** 设备从系统启动开始到现在所经过的毫秒数，包含休眠时间 {@link SystemClock#elapsedRealtime()} */
	public Long getElapsedRealtime(){
		// Boxed as Long, so the caller receives an object rather than a primitive.
		return SystemClock.elapsedRealtime();
	}
}
