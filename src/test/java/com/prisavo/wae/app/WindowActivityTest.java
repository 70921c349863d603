/*
 * Tests the WAE.Window round trip. open on a live HuanTaiActivity starts WindowActivity with the
 * theme and orientation taken from JSON options, and the window loads the URL. close finishes it
 * with RESULT_OK, and handing that result back to the opener makes the opener page's onClose
 * receive the message.
 */
package com.prisavo.wae.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WindowActivityTest {

	@Test
	public void openShowsPageWithOrientationAndThemeAndCloseReturnsInfoToOpener() {
		HuanTaiActivity opener = Pages.start(HuanTaiActivity.class, new Intent().putExtra("ACTION", "live"));
		WaeWebView view = Pages.view(opener);
		int id = Pages.wae(view)._createobj("WAE.Window");
		String url = "file:///android_asset/html/playcon.html?type=w";
		// ORIENTATION 2 is expected to become portrait and THEME 1 Theme_Black_NoTitleBar.
		Pages.wae(view)._callV(id, "open", Pages.args(url, "{'ORIENTATION':2,'THEME':1}"));
		Intent intent = shadowOf(opener).getNextStartedActivity();
		assertEquals(android.R.style.Theme_Black_NoTitleBar, intent.getIntExtra(WindowActivity.THEME, 0));

		WindowActivity window = Pages.start(WindowActivity.class, intent);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, window.getRequestedOrientation());
		assertEquals(url, Pages.lastUrl(Pages.view(window)));
		WaeJsObjectHelper wae = Pages.wae(Pages.view(window));
		wae._callV(wae._createobj("WAE.Window"), "close", Pages.args("bye now"));
		assertTrue(window.isFinishing());

		ShadowActivity result = shadowOf(window);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		// Robolectric delivers no results by itself, so the window's result is passed to the
		// opener, and idle runs the page call it posts.
		shadowOf(opener).receiveResult(intent, result.getResultCode(), result.getResultIntent());
		Pages.idle();
		// The message is URL-encoded inside decodeURIComponent: "bye now" becomes "bye%20now".
		assertTrue(Pages.lastUrl(view).contains("wae[" + id + "].onClose( { arguments : [decodeURIComponent(\"bye%20now\")]"));
		// options that are not JSON: the window opens with the defaults
		Pages.wae(view)._callV(id, "open", Pages.args(url, "landscape"));
		assertEquals(url, shadowOf(opener).getNextStartedActivity().getDataString());
	}
}
