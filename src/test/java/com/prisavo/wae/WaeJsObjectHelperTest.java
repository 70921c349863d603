/*
 * Tests the helper that lets a page create Java objects by name, list their methods and call them.
 * A page's own entry in WaeSettings permissions replaces the "default" entry, and names match
 * regardless of case. Objects of the page are dropped when a new page starts, while persistent
 * ones stay; a singleton gets a new id. An object is answered only while the current page may
 * create it.
 */
package com.prisavo.wae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.prisavo.iseemovie.live.HuanTaiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaeJsObjectHelperTest {

	@Test
	public void pageCreatesPermittedObjectsListsAndCallsThemTyped() {
		WaeWebView view = Pages.view(Pages.start(HuanTaiActivity.class));
		WaeJsObjectHelper wae = Pages.wae(view);
		WaeSettings.s().permissions.put("default", ":WAE.Permission:devices:");
		WaeSettings.s().permissions.put("http://tv/", ":Toast:");
		// The helper checks permission against the page the view's history says is showing.
		shadowOf(view).pushEntryToHistory("http://tv/a.html");
		assertEquals(-1, wae._createobj("Devices"));
		int toast = wae._createobj("Toast");
		// Each method is listed with its name, argument count and argument types.
		assertTrue(wae._methodList("Toast").contains("\"showMessage\" , 1,\"java.lang.String\""));
		// Arguments arrive URL-encoded and are decoded before the call: "a b&c" comes back
		// unchanged.
		assertEquals("a b&c", wae._callS(toast, "showMessage", Pages.args("a b&c")));
		shadowOf(view).pushEntryToHistory("http://other/b.html");
		assertEquals(-1, wae._createobj("Toast"));
		int dev = wae._createobj("Devices");
		// 35 is the SDK level this test runs on.
		assertEquals(35, wae._callI(dev, "getSDKVersion", null));
		// An unknown method answers -1 rather than throwing.
		assertEquals(-1, wae._callI(dev, "noSuchMethod", null));
		int perm = wae._createobj("WAE.Permission");
		assertTrue(wae._callB(perm, "can", Pages.args("wae.permission")));
		// The default entry does not name Toast, so can returns false.
		assertFalse(wae._callB(perm, "can", Pages.args("Toast")));
	}

	@Test
	public void newPageDropsPageObjectsKeepsPersistentOnesAndRenewsSingletons() {
		WaeWebView view = Pages.view(Pages.start(HuanTaiActivity.class));
		WaeJsObjectHelper wae = Pages.wae(view);
		int toast = Pages.create(view, "Toast");
		int dev = Pages.create(view, "Devices");
		int single = Pages.create(view, "Intent");
		// A singleton is created once per page: asking again returns the same id.
		assertEquals(single, wae._createobj("Intent"));
		view.waeWebViewClient.onPageStarted(view, "file:///next.html", null);
		view.waeWebViewClient.onPageFinished(view, "file:///next.html");
		// Devices belonged to the old page and is gone, so the call answers -1.
		assertEquals(-1, wae._callI(dev, "getSDKVersion", null));
		assertEquals("hi", wae._callS(toast, "showMessage", Pages.args("hi")));
		// Toast survives the new page and keeps its id.
		assertEquals(toast, wae._createobj("Toast"));
		// The singleton is made again for the new page, under a new id.
		assertNotEquals(single, wae._createobj("Intent"));
	}

	@Test
	public void pageReachesOnlyObjectsItMayCreate() {
		WaeSettings.s().permissions.put("default", ":WAE.Permission:");
		WaeWebView view = Pages.view(Pages.start(HuanTaiActivity.class));
		// The "waeparams" interface is never added to the view, so a page cannot reach it.
		assertNull(shadowOf(view).getJavascriptInterface("waeparams"));
		WaeJsObjectHelper wae = Pages.wae(view);
		WaeSettings.s().permissions.put("default", ":WAE.Permission:");
		WaeSettings.s().permissions.put("file://", ":Toast:");
		int toast = wae._createobj("Toast");
		view.waeWebViewClient.onPageStarted(view, "http://other/", null);
		shadowOf(view).pushEntryToHistory("http://other/");
		assertEquals("", wae._callS(toast, "showMessage", Pages.args("hi")));
	}
}
