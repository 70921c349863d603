/*
 * Lets script code launch activities, services and a browser view. Besides one-shot calls that
 * build an intent from a package and class name, it keeps one pending intent per instance:
 * setIntentAction or setIntentComponent creates it, addData fills its extras, and the no-argument
 * startActivity sends it, so a set call must come before addData.
 */
package com.prisavo.wae.jsobject;

import android.content.ComponentName;
import android.net.Uri;

import com.prisavo.tools.ActivityIntentUtil;
import com.prisavo.wae.WaeSingletonJsObject;

public class Intent extends WaeSingletonJsObject {
	private android.content.Intent startIntent = null;
	
	@Override
	protected void init() { }	
	
	/**
	 * Start the activity by the packagename and classname 
	 * 
	 * @param packageName
	 * @param classname
	 * @return
	 */
	public boolean startActivity(String packageName, String classname){
		android.content.Intent startIntent = new android.content.Intent();
		startIntent.setComponent(new ComponentName(packageName, classname));
		return ActivityIntentUtil.startActivity(view.activity, packageName, classname);
	}
	
	/**
	 * Start a service
	 * 
	 * @param packageName
	 * @param classname
	 */
	public void startService(String packageName, String classname){
		view.activity.startService(new android.content.Intent().setComponent(new ComponentName(packageName, classname)));
	}
	
	public Object bind(){
		return null;
	}
	
	public void setIntentAction(String action){
		// Replaces any pending intent, so extras added before this call are dropped.
		startIntent = new android.content.Intent(action);
	}
	
	/**
	 * 
	 * @param packageName
	 * @param className
	 */
	public void setIntentComponent(String packageName, String className){ 
		startIntent = new android.content.Intent();
		startIntent.setComponent(new ComponentName(packageName, className));
	}
	
	/**
	 * Adds a string extra to the intent prepared by setIntentAction / setIntentComponent.
	 * @param key
	 * @param data
	 */
	public void addData(String key, String data){
		System.out.println("addData， key is "+key + "data is "+data);
		// Needs a prior setIntentAction or setIntentComponent; until then the field is null.
		startIntent.putExtra(key, data);
	}
	
	public boolean startActivity(){
		// Sends whatever intent is pending; calling it again reuses the same intent with its
		// extras.
		return ActivityIntentUtil.startActivity(view.activity, startIntent);
	}
	
	/**
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean startAppWithPackageName(String packageName){
    	return ActivityIntentUtil.startActivity(view.activity, packageName);  
	}
	
	@Deprecated
	public boolean startActivity(String packageName){
		return startAppWithPackageName(packageName);
	}
	
	/**
	 * Kept as aliases that forward to the set methods.
	 */
	@Deprecated
	public void create(String action){
		setIntentAction(action);
	}
	
	@Deprecated
	public void create(String packageName, String className){
		setIntentComponent(packageName, className);
	}
	
	public void startBrowser(String url){
		Uri uri = Uri.parse(url); 
		// An implicit VIEW intent with no component lets the system pick the app that handles the
		// URL's scheme.
		android.content.Intent intent  = new android.content.Intent("android.intent.action.VIEW",uri);  
		view.activity.startActivity(intent); 
	}
}
