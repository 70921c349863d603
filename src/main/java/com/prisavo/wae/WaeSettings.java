package com.prisavo.wae;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Properties;

public class WaeSettings implements Parcelable {
	
	public static enum ResReleaseAction{
		NONE, CLEARALL
	}
	
	public static enum BackAction {
		SKIP,  EXIT ,  EXIT_LAST, CONFIRM
	}
	
	public static final int defaultBackgroundColor = Color.BLACK;
	
	private static WaeSettings _s = null;
	
	public boolean isDialogAllowCancel;
	
	public BackAction backAction;
	public ResReleaseAction resReleaseAction;
	
	public boolean needPlayKeySound;  //是否要播放按键的声音
	
	public boolean btnEnterToOK;
	public boolean btnDelToBack;
	
	public String alertTitle;
	public String confirmTitle;
	public String promptTitle;
	
	public int maxObjectsInPage;
	public int maxViewCount;
	public boolean loadJsOnLoading; // 控制在 WAE.createobj 时,是否要把类定义的JS拿过来
	
	public HashMap<String, String> permissions;
	/**
	 * Holds companion script text keyed by short object name, filled by WaeJsObjectHelper._create,
	 * plus the encoded init script.
	 */
	public HashMap<String, String> preloadScripts;
	
	int maxCacheSize;
	int maxDbSize;
	
	private WaeSettings() {
		
		this.isDialogAllowCancel = false;
		this.backAction = BackAction.CONFIRM;
		this.resReleaseAction = ResReleaseAction.NONE;
		
		this.needPlayKeySound = true;
		
		this.btnEnterToOK = true;
		this.btnDelToBack = true;
		
		this.alertTitle = null;
		this.confirmTitle = null;
		this.promptTitle = null;
		
		this.maxObjectsInPage = 200;
		this.maxViewCount = 5;
		this.loadJsOnLoading = false;
		
		this.permissions = new HashMap<String, String>();
		this.preloadScripts = new HashMap<String, String>();
		
		// 16 * 1024 * 1024 = 16777216 and 4 * 1024 * 1024 = 4194304. Both values go through save
		// and load.
		maxCacheSize = 16 * 1024 * 1024;
		maxDbSize = 4 * 1024 * 1024;
	}

	private void loadDefaultValues() {
		System.out.println("will loading wae_init.js");
		
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		String line="";
		String wae_init = "";
		//读取包内的wae_init.js文件，用于添加到页面初始化js中。
		try {
			// The path is derived from the package name: "/com/prisavo/wae/wae_init.js".
			String resPath = "/" + this.getClass().getPackage().getName();
			resPath = resPath.replace(".", "/") + "/wae_init.js";
			// If the resource is missing, building the reader throws. The catch below logs it, and
			// an empty encoded script is stored.
			inputReader = new InputStreamReader(this.getClass().getResourceAsStream(resPath));
			bufReader = new BufferedReader(inputReader);
			
			while ((line = bufReader.readLine()) != null) {
				wae_init += line + "\n";
			}
			
			// An empty file is only logged, and its empty text is still stored below.
			if(wae_init==null || wae_init.length()<=0){
				Log.e("wae", "-------read wae_init.js cause Error------->"+wae_init);
			}
		} catch (Exception e) {
			Log.e("wae", "read wae_init.js failed", e);
		} finally {
			try {
				if (bufReader != null) bufReader.close();
			} catch (IOException e) {
			}
		}
		
		preloadScripts.put("_encoded_pageinit", encodeURIComponent( wae_init ));
		

		permissions.put("default", ":WAE.Permission:WAE.Window:");
		permissions.put("file://", ":WAE.Permission:WAE.Window:");
		
		// load runs last, so saved values override the constructor defaults. It never touches
		// permissions or preloadScripts.
		load();
	}
	
	/**
	 * Where save() writes the plain settings; WaeApplication.onCreate sets it.
	 */
	public static File configFile = null;

	/**
	 * Does nothing until configFile is set. Null titles are left out, so a later load keeps the
	 * current value for them. Each save rewrites the whole file.
	 */
	public void save() {
		if (configFile == null)
			return;
		Properties p = new Properties();
		p.setProperty("backAction", backAction.name());
		p.setProperty("resReleaseAction", resReleaseAction.name());
		p.setProperty("isDialogAllowCancel", String.valueOf(isDialogAllowCancel));
		p.setProperty("needPlayKeySound", String.valueOf(needPlayKeySound));
		p.setProperty("btnEnterToOK", String.valueOf(btnEnterToOK));
		p.setProperty("btnDelToBack", String.valueOf(btnDelToBack));
		p.setProperty("loadJsOnLoading", String.valueOf(loadJsOnLoading));
		if (alertTitle != null) p.setProperty("alertTitle", alertTitle);
		if (confirmTitle != null) p.setProperty("confirmTitle", confirmTitle);
		if (promptTitle != null) p.setProperty("promptTitle", promptTitle);
		p.setProperty("maxObjectsInPage", String.valueOf(maxObjectsInPage));
		p.setProperty("maxViewCount", String.valueOf(maxViewCount));
		p.setProperty("maxCacheSize", String.valueOf(maxCacheSize));
		p.setProperty("maxDbSize", String.valueOf(maxDbSize));
		try {
			FileOutputStream out = new FileOutputStream(configFile);
			p.store(out, "wae settings");
			out.close();
		} catch (IOException e) {
			Log.e("wae", "save settings failed", e);
		}
	}
	
	/**
	 * A missing or unreadable file leaves every value as it is. Each missing key falls back to the
	 * current value. An unknown enum name or non-numeric limit throws from valueOf or parseInt.
	 */
	public void load() {
		if (configFile == null || !configFile.exists())
			return;
		Properties p = new Properties();
		try {
			FileInputStream in = new FileInputStream(configFile);
			p.load(in);
			in.close();
		} catch (IOException e) {
			Log.e("wae", "load settings failed", e);
			return;
		}
		backAction = BackAction.valueOf(p.getProperty("backAction", backAction.name()));
		resReleaseAction = ResReleaseAction.valueOf(p.getProperty("resReleaseAction", resReleaseAction.name()));
		isDialogAllowCancel = Boolean.parseBoolean(p.getProperty("isDialogAllowCancel", String.valueOf(isDialogAllowCancel)));
		needPlayKeySound = Boolean.parseBoolean(p.getProperty("needPlayKeySound", String.valueOf(needPlayKeySound)));
		btnEnterToOK = Boolean.parseBoolean(p.getProperty("btnEnterToOK", String.valueOf(btnEnterToOK)));
		btnDelToBack = Boolean.parseBoolean(p.getProperty("btnDelToBack", String.valueOf(btnDelToBack)));
		loadJsOnLoading = Boolean.parseBoolean(p.getProperty("loadJsOnLoading", String.valueOf(loadJsOnLoading)));
		alertTitle = p.getProperty("alertTitle", alertTitle);
		confirmTitle = p.getProperty("confirmTitle", confirmTitle);
		promptTitle = p.getProperty("promptTitle", promptTitle);
		maxObjectsInPage = Integer.parseInt(p.getProperty("maxObjectsInPage", String.valueOf(maxObjectsInPage)));
		maxViewCount = Integer.parseInt(p.getProperty("maxViewCount", String.valueOf(maxViewCount)));
		maxCacheSize = Integer.parseInt(p.getProperty("maxCacheSize", String.valueOf(maxCacheSize)));
		maxDbSize = Integer.parseInt(p.getProperty("maxDbSize", String.valueOf(maxDbSize)));
	}
	
	/**
	 * The first call builds the instance and runs loadDefaultValues, which includes load(). Later
	 * calls return the same object.
	 */
	public static WaeSettings s() {
		
		if (_s == null) {
			_s = new WaeSettings();
			// 先从默认值加载
			_s.loadDefaultValues();
		}
		
		return _s;
	}
	
	public static String encodeURIComponent(String s) {
	    String result = null;

	    try {
	        // URLEncoder does form encoding, so '+' is turned back into %20, and ! ' ( ) ~ are
	        // unescaped to match JavaScript's encodeURIComponent. "a b!" becomes "a+b%21" and then
	        // "a%20b!".
	        result = URLEncoder.encode(s, "UTF-8")
	                    .replaceAll("\\+", "%20")
	                    .replaceAll("\\%21", "!")
	                    .replaceAll("\\%27", "'")
	                    .replaceAll("\\%28", "(")
	                    .replaceAll("\\%29", ")")
	                    .replaceAll("\\%7E", "~");
	    }
	    catch (UnsupportedEncodingException e) {
	        // The fallback encodes with the platform default charset and applies the same
	        // replacements.
	        result = URLEncoder.encode(s)
	                    .replaceAll("\\+", "%20")
	                    .replaceAll("\\%21", "!")
	                    .replaceAll("\\%27", "'")
	                    .replaceAll("\\%28", "(")
	                    .replaceAll("\\%29", ")")
	                    .replaceAll("\\%7E", "~");

	    }

	    return result;
	}
	
	public static final Parcelable.Creator<WaeSettings> CREATOR = new Parcelable.Creator<WaeSettings>() {
		public WaeSettings createFromParcel(Parcel source) {
			return null;
		}

		public WaeSettings[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
