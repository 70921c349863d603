/*
 * UI.Loading show puts the web view's loadingBar in the activity root. Page progress from the
 * chrome client drives the bar and is what getCurrentStatus returns. At 100 the bar becomes GONE,
 * and hide clears the loadingBar field to null.
 */
package com.prisavo.wae.jsobject.UI;

import static org.junit.Assert.*;

import android.view.View;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	@Test
	public void loadingBarFollowsThePageProgress() {
		WaeActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView view = Pages.view(a);
		WaeJsObjectHelper wae = Pages.wae(view);
		int id = Pages.create(view, "UI.Loading");
		wae._callV(id, "show", null);
		android.widget.ProgressBar bar = view.loadingBar;
		// Progress 40 makes the bar show and is read back by getCurrentStatus.
		view.waeWebChromeClient.onProgressChanged(view, 40);
		assertSame(a.getRootView(), bar.getParent());
		assertTrue(bar.isShown());
		assertEquals(40, wae._callI(id, "getCurrentStatus", null));
		view.waeWebChromeClient.onProgressChanged(view, 100);
		assertEquals(View.GONE, bar.getVisibility());
		// hide drops the view's reference to the bar.
		wae._callV(id, "hide", null);
		assertNull(view.loadingBar);
	}
}
