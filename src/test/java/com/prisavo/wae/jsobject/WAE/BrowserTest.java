/*
 * Checks that a page's WAE.Browser object sets the view's user agent string, reads it back through
 * userAgent, and clears the view's cache when asked.
 */
package com.prisavo.wae.jsobject.WAE;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	@Test
	public void userAgentSetIsReadAndCacheCleared() {
		WaeWebView v = Pages.view(Pages.start(HuanTaiActivity.class));
		WaeJsObjectHelper w = Pages.wae(v);
		int id = Pages.create(v, "WAE.Browser");
		w._callV(id, "setUserAgent", Pages.args("TV/1.0 (box; x)"));
		assertEquals("TV/1.0 (box; x)", w._callS(id, "userAgent", null));
		assertEquals("TV/1.0 (box; x)", v.getSettings().getUserAgentString());
		w._callV(id, "clearCache", null);
		// Robolectric's shadow records the clearCache call, since no real cache exists.
		assertTrue(shadowOf(v).wasClearCacheCalled());
	}
}
