/*
 * UI.Wallpaper stores wallpaper paths under a name, in general or for the current app. Names are
 * trimmed, and an unknown name gives "". The app's own entry is kept in the TVATA_CONFIGURATION
 * preferences under name_package_WALLPAPER.
 */
package com.prisavo.wae.jsobject.UI;

import static org.junit.Assert.*;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	@Test
	public void wallpapersPerNameAndPerAppReadBackFromTheSharedConfiguration() {
		WaeActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView view = Pages.view(a);
		WaeJsObjectHelper wae = Pages.wae(view);
		int id = Pages.create(view, "UI.Wallpaper");
		wae._callV(id, "addSoftWallpaper", Pages.args(" sky ", "/w/sky.png"));
		wae._callV(id, "addCurSoftWallpaper", Pages.args("sky", "/w/mine.png"));
		assertEquals("/w/sky.png", wae._callS(id, "getSoftWallpaper", Pages.args("sky")));
		// " sky " and "sky " both resolve to "sky", so names are trimmed when stored and when
		// looked up.
		assertEquals("/w/mine.png", wae._callS(id, "getCurSoftWallpaper", Pages.args("sky ")));
		// A name with nothing stored gives an empty string.
		assertEquals("", wae._callS(id, "getSoftWallpaper", Pages.args("sea")));
		assertEquals("/w/mine.png", a.getSharedPreferences("TVATA_CONFIGURATION", 0)
				.getString("sky_" + a.getPackageName() + "_WALLPAPER", null));
	}
}
