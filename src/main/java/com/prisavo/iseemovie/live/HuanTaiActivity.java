/*
 * Shows a full-screen, untitled page that loads a local HTML file into a web view. It first adds a
 * fixed set of page objects to the shared permission settings and turns off key sounds. The
 * intent's ACTION extra becomes the page's type query parameter.
 */
package com.prisavo.iseemovie.live;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.prisavo.tools.file.FileOperateUtil;
import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaeSettings;

import dallavan.free.R;

public class HuanTaiActivity extends WaeActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.huantaimain);
		// Permissions are widened before the page is started below.
		grantPagePermissions();
		//去掉按键声音
		WaeSettings.s().needPlayKeySound = false;
		
		StringBuilder builder=new StringBuilder();
		builder.append("file://");
		builder.append(FileOperateUtil.getFileOperateUtil(this).getRootPath());
		builder.append("/html/playcon.html?type=");
		builder.append(getIntent().getStringExtra("ACTION"));
		String VIDEONAVIGATION_URL =builder.toString();
		// The back key exits the page instead of navigating back.
		WaeSettings.s().backAction = WaeSettings.BackAction.EXIT;
		startWebView(R.id.main, VIDEONAVIGATION_URL);
	}

	/**
	 * The page objects the live-TV pages may create, added to every page's permissions.
	 */
	static void grantPagePermissions() {
		String defaultPermissions=WaeSettings.s().permissions.get("default");
		String permissions=":InputEvent:GSenser:"
				+ "Net.HttpClient:Location:Media.StandalonePlayer:"
				+ "Toast:File:WAE.ListView:WAE.Window:Media.TvataPlayer:"
				+ "UI.ProgressBar:UI.SysMenu:plugins.DallaVanJsExpands" +
				":license.License:Internationalization:";

		WaeSettings.s().permissions.put("file://",
				defaultPermissions+permissions);
		WaeSettings.s().permissions.put("default",
				defaultPermissions+permissions);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
