/*
 * Starts HuanTaiActivity with ACTION "live" and checks the page it loads. It also checks that a
 * page object can be created and called, and that Back finishes the screen.
 */
package com.prisavo.iseemovie.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeSettings;
import com.prisavo.wae.WaeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuanTaiActivityTest {

	@Test
	public void loadsPlayconWithTypeAndItsPageShowsAToast() {
		HuanTaiActivity activity = Pages.start(HuanTaiActivity.class, new Intent().putExtra("ACTION", "live"));
		WaeWebView view = Pages.view(activity);
		// The ACTION extra is expected as the type query of playcon.html in the copied html
		// folder.
		assertTrue(Pages.lastUrl(view).endsWith("/tvata/html/playcon.html?type=live"));
		int id = Pages.wae(view)._createobj("Toast");
		// An id above zero is taken to mean that the Toast object was created.
		assertTrue(id > 0);
		Pages.wae(view)._callS(id, "showMessage", Pages.args("hello page"));
		// Idles first so the toast shown by the call is in place before its text is read.
		Pages.idle();
		assertEquals("hello page", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backExits() {
		// Even with backAction set to CONFIRM, a single Back press is expected to finish the
		// activity.
		WaeSettings.s().backAction = WaeSettings.BackAction.CONFIRM;
		HuanTaiActivity activity = Pages.start(HuanTaiActivity.class, new Intent().putExtra("ACTION", "live"));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
