/*
 * UI.WaePopupWebView creates a named WaeWebView in a box that becomes the activity's topView. A
 * relative URL is resolved against the main page's folder. A second create with the same name
 * fails until the popup is closed or removed. Back first steps through the popup's history, then
 * closes the box and gives topView back to the main view. removeWebView detaches the box.
 */
package com.prisavo.wae.jsobject.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
public class WaePopupWebViewTest {

	@Test
	public void namedPopupIsShownHiddenAndBackStepsThenClosesIt() {
		WaeActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView view = Pages.view(a);
		String page = Pages.lastUrl(view);
		WaeJsObjectHelper wae = Pages.wae(view);
		int id = Pages.create(view, "UI.WaePopupWebView");
		// The relative "./pop.html" is resolved against the folder of the main page, as checked
		// below.
		assertTrue(wae._callB(id, "createWebView", Pages.args("pop", "./pop.html", 300, 200, 10, 20)));
		assertTrue(Pages.lastUrl(view).contains("wae[" + id + "].onCreated("));
		// The same name while the popup exists returns false and creates nothing.
		assertFalse(wae._callB(id, "createWebView", Pages.args("pop", "b.html", 1, 1, 0, 0)));
		View box = a.topView;
		WaeWebView pop = (WaeWebView) box.findViewWithTag("WaeWebView_TAG");
		assertEquals(page.substring(0, page.lastIndexOf('/')) + "/pop.html", Pages.lastUrl(pop));
		wae._callV(id, "showWebView", Pages.args("pop"));
		assertTrue(pop.isShown());
		wae._callV(id, "hideWebView", Pages.args("pop"));
		// Hiding makes the whole box GONE.
		assertEquals(View.GONE, box.getVisibility());
		shadowOf(pop).pushEntryToHistory("file:///one.html");
		shadowOf(pop).pushEntryToHistory("file:///two.html");
		// The first Back steps the popup from two.html back to one.html, and the box stays on top.
		a.onBackPressed();
		assertSame(box, a.topView);
		assertEquals("file:///one.html", pop.getUrl());
		// With no earlier entry, Back closes the box and topView returns to the main view.
		a.onBackPressed();
		assertNull(box.getParent());
		assertSame(view, a.topView);
		// The name is free again once the box is closed.
		assertTrue(wae._callB(id, "createWebView", Pages.args("pop", "b.html", 1, 1, 0, 0)));
		box = a.topView;
		wae._callV(id, "removeWebView", Pages.args("pop"));
		assertNull(box.getParent());
		// this app's Back action is EXIT: Back now acts on the page's own view
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
