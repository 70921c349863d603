/*
 * UI.WebViewFlipperInner keeps a static URL ring and indexes that all its instances share. The
 * activity's flipper holds three WaeWebViews. add appends URLs to the ring. showNext, show and
 * showPrevious change the displayed slot, load neighbouring URLs into the other slots, and mark
 * the foreground view, which hears onForeground.
 */
package com.prisavo.wae.jsobject.UI;

import static org.junit.Assert.*;

import android.widget.ViewFlipper;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaeWebView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewFlipperInnerTest {

	@Test
	public void threeViewsFlipOverTheUrlRingAndTellTheForegroundPage() throws Exception {
		// The static fields keep values from earlier tests in the same JVM, so they are reset: the
		// list to null and the indexes to 0.
		for (String f : new String[] { "mUrls", "mCurIndex", "mCurWebViewIndex" }) {
			Field x = WebViewFlipperInner.class.getDeclaredField(f);
			x.setAccessible(true);
			x.set(null, f.equals("mUrls") ? null : 0);
		}
		WaeActivity a = Pages.start(HuanTaiActivity.class);
		a.startWebViewInFlipper("u0");
		ViewFlipper flipper = (ViewFlipper) a.getWebViewAnimationContainer();
		int[] ids = new int[3];
		for (int i = 0; i < 3; i++) {
			// One object per slot, so each view can receive onForeground.
			ids[i] = Pages.create(a.WebViewContainerList.get(i), "UI.WebViewFlipperInner");
		}
		WaeWebView first = a.WebViewContainerList.get(0);
		for (String u : new String[] { "u0", "u1", "u2", "u3" }) {
			Pages.wae(first)._callI(ids[0], "add", Pages.args(u));
		}
		// Moving from u0 to u1 shows slot 1 and preloads u2 into slot 2.
		Pages.wae(first)._callV(ids[0], "showNext", null);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("u2", Pages.lastUrl(a.WebViewContainerList.get(2)));
		// Jumping to index 3 shows slot 2; on the ring u2 comes before u3 and u0 wraps around
		// after it, and these go into slots 1 and 0.
		Pages.wae(first)._callV(ids[0], "show", Pages.args(3, true));
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("u0", Pages.lastUrl(a.WebViewContainerList.get(0)));
		assertEquals("u2", Pages.lastUrl(a.WebViewContainerList.get(1)));
		assertTrue(Pages.lastUrl(a.WebViewContainerList.get(2)).contains("wae[" + ids[2] + "].onForeground("));
		// one step back: the slot now shown is the one in the foreground
		Pages.wae(first)._callV(ids[0], "showPrevious", null);
		assertEquals(1, flipper.getDisplayedChild());
		for (int i = 0; i < 3; i++) {
			// Only slot 1, the one now displayed, has isForeground set.
			assertEquals(i == 1, a.WebViewContainerList.get(i).isForeground);
		}
	}
}
