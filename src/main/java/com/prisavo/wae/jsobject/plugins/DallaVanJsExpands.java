/*
 * Exposes methods to page script: two address getters, a reader for a locally stored channel file,
 * and three actions that open input dialogs or an error alert on the UI thread. Each getter checks
 * a static cache first, then the "vakaka" shared preferences, then a string resource. init must
 * run before the dialog and alert methods, because they use the activity it stores in a static
 * field that every instance shares.
 */
package com.prisavo.wae.jsobject.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.prisavo.iseemovie.live.VideoNavigationActivity;
import com.prisavo.wae.WaeAbstractJsObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import dallavan.free.R;

import org.apache.commons.io.IOUtils;

public class DallaVanJsExpands extends WaeAbstractJsObject {
	
	/**
	 * Static cache of the EPG address. Once it holds a non-blank value, getLiveMediaUrl stops
	 * reading preferences, so later preference changes are not seen until this is cleared.
	 */
	public static String epg_server_address=null;
	private static VideoNavigationActivity mVideoNavigationActivity= null;
	public static String authority_Server=null;

	@Override
	protected void init() {
		mVideoNavigationActivity=(VideoNavigationActivity) view.activity;
	}

	/**
	 * @description 获取授权地址
	 * 
	 * @return
	 */
	public String getAuthorityServer(){
		
		// A null or whitespace-only cached value counts as unset; for example, "  " triggers a
		// reload.
		if(authority_Server== null || "".equals(authority_Server.trim())){
			SharedPreferences mSharedPreferences= view.activity.getSharedPreferences("vakaka", Context.MODE_PRIVATE);
			// When the key is absent, the resource default is returned and then cached.
			authority_Server =mSharedPreferences.getString("AUTHORITY_KEY", view.activity.getString(R.string.default_authority_address_str));
		}
		 
		log("getAuthorityServer"+authority_Server);
		return authority_Server;
	}
	
	public String getLiveMediaUrl(){
		
		if(epg_server_address ==null || "".equals(epg_server_address.trim()) ){
			
			SharedPreferences mSharedPreferences= view.activity.getSharedPreferences("vakaka", Context.MODE_PRIVATE);
			
			log(mSharedPreferences.toString());
			
			epg_server_address= mSharedPreferences.getString("EPG_KEY",view.activity.getString(R.string.default_epg_address_str)); 
		} 
		
		log("getPropertyEpgServer"+epg_server_address); 
		
		return epg_server_address;
	}
	
	public String getLocaleMedia(){
		
		// Returns the whole channel file from app-private storage as text, or "" when it is
		// missing or unreadable, because both exceptions are caught and media keeps this initial
		// value.
		String media = "";
		try {
			
			FileInputStream in = view.activity.openFileInput("VakakaChannel.xml");
			try {
				media = IOUtils.toString(in);
			} finally {
				// Closing in finally releases the stream even when reading throws.
				in.close();
			}
			log("getLocaleMedia is "+media);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return media;
	}

	/**
	 * @description open epg address input dialog
	 * 
	 */
	public void openInputEPGDialog() {
		
		// A boolean resource decides whether script may open this dialog; when it is false the
		// call does nothing.
		boolean isAllow= mVideoNavigationActivity.getResources().getBoolean(R.bool.allow_js_openInputEPGDialog);

		// The listener is posted with runOnUiThread so the dialog is shown on the UI thread
		// whatever thread made the call.
		if( isAllow )
			mVideoNavigationActivity.runOnUiThread(new Runnable() {

				public void run() {

					mVideoNavigationActivity.epg_listener.onClick(null);
				}
			});
		
	}

	/**
	 * @description open authority address input dialog
	 */
	public void openInputAuthorityDialog() {
		
		boolean isAllow= mVideoNavigationActivity.getResources().getBoolean(R.bool.allow_js_openInputAuthorityDialog);

		if(isAllow)
			mVideoNavigationActivity.runOnUiThread(new Runnable() {

				public void run() {

					mVideoNavigationActivity.authority_linstener.onClick(null);
				}
			});
	}

	/**
	 * @description:  Show error infomation
	 * 
	 * @param key
	 * @param value 
	 */
	public void showErrorInfo(String key, final String value) {
		log("--->showErrorInfo  ,Key is " + key + "value is " + value);

		// A null or empty message is only logged and shows no dialog.
		if (value != null && value.length()>0)
			mVideoNavigationActivity.runOnUiThread(new Runnable() {

				public void run() {

					// The alert shows the error text, and its positive button only cancels it.
					new AlertDialog.Builder(view.activity)
							.setIcon(android.R.drawable.stat_notify_error)
							.setTitle(R.string.error_notes)
							.setMessage(value)
							.setPositiveButton(R.string.prisavo_yes,
								new DialogInterface.OnClickListener() {
	
									public void onClick(DialogInterface dialog,
											int whichButton) {
										
										dialog.cancel();
									}
								}).create().show();
				}
			});

	}

	// just for debug tag mode
	private void log(String msg) {

		// Every message uses the "js" tag with a "JsObject--> " prefix.
		Log.d("js", "JsObject--> " + msg);
	}
}
