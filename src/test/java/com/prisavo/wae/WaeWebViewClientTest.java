/*
 * Drives the WebViewClient of a started HuanTaiActivity's page view directly, with no page loaded.
 * It checks which URLs are handed to other apps as intents, and that a page with UI.Animation
 * turned on loads and animates its next URL. It also checks that a load error shows an HTML error
 * page with the error text escaped.
 */
package com.prisavo.wae;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.prisavo.iseemovie.live.HuanTaiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaeWebViewClientTest {

	@Test
	public void routesSchemesAndMediaOutAnimatesLoadsAndShowsErrorPages() {
		WaeActivity activity = Pages.start(HuanTaiActivity.class);
		WaeWebView view = Pages.view(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();
		String v = Intent.ACTION_VIEW;
		// Each row holds a URL, the expected intent action and the expected MIME type or null; the
		// type sits in the third column even for schemes that carry none.
		String[][] cases = { { "tel:1.mp3", Intent.ACTION_DIAL, null }, { "geo:1,2", v, null },
				{ "mailto:a@b.c", v, null }, { "http://h/a.3gp", v, "video/*" }, { "http://h/a.mp3", v, "audio/*" } };
		for (String[] c : cases) {
			assertTrue(client.shouldOverrideUrlLoading(view, c[0]));
			Intent i = shadowOf(activity).getNextStartedActivity();
			assertEquals(c[0], i.getDataString());
			// Action and type are joined, so a null type reads as "null" on both sides, e.g.
			// "android.intent.action.DIALnull" for the tel: row.
			assertEquals(c[1] + c[2], i.getAction() + i.getType());
		}
		// An .mp4 http link is not routed out: no activity starts and savedUrl stays null.
		client.shouldOverrideUrlLoading(view, "http://h/a.mp4");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(view.savedUrl);

		int id = Pages.create(view, "UI.Animation");
		// With animation on, the client loads the URL itself, records it in savedUrl and starts a
		// view animation; clearing it first lets the false case below show no animation.
		Pages.wae(view)._callV(id, "setLoadUrlUsingAnimation", Pages.args(true));
		client.shouldOverrideUrlLoading(view, "file:///b.html");
		assertEquals("file:///b.html", Pages.lastUrl(view));
		assertEquals("file:///b.html", view.savedUrl);
		assertNotNull(view.getAnimation());
		view.clearAnimation();
		Pages.wae(view)._callV(id, "setLoadUrlUsingAnimation", Pages.args(false));
		client.shouldOverrideUrlLoading(view, "file:///c.html");
		assertNull(view.getAnimation());

		// The description and failing URL hold < and &, which the page must show as &lt;, &gt; and
		// &amp;.
		client.onReceivedError(view, -2, "host <down>", "http://h/?a=1&b=2");
		assertEquals(-2, view.erroCode);
		String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Error -2") && page.contains("a=1&amp;b=2") && page.contains("&lt;down&gt;"));
	}
}
