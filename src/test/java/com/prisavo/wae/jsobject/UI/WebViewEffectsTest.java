/*
 * UI.WebViewEffects showNext loads the next URL into the web view. It covers the view with an
 * ImageView tagged "ShotImage" in the root that holds a picture of the view as it was. That
 * image's parent is animated.
 */
package com.prisavo.wae.jsobject.UI;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaeWebView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewEffectsTest {

	@Test
	public void nextPageLoadsUnderAScreenshotOfTheCurrentOne() throws Exception {
		WaeActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView view = Pages.view(a);
		// Runs pending work so the layout has its size before it is copied.
		Pages.idle();
		// Robolectric's WebView keeps a 0 x 0 frame: give it its layout's size, as a device would
		for (String f : new String[] { "mRight", "mBottom" }) {
			Field x = View.class.getDeclaredField(f);
			x.setAccessible(true);
			// Writes View's bounds fields by reflection; left and top stay 0, so width and height
			// equal the layout's.
			x.setInt(view, f.equals("mRight") ? a.layout.getWidth() : a.layout.getHeight());
		}
		int id = Pages.create(view, "UI.WebViewEffects");
		Pages.wae(view)._callV(id, "showNext", Pages.args("file:///next.html"));
		assertEquals("file:///next.html", Pages.lastUrl(view));
		ImageView shot = (ImageView) a.getRootView().findViewWithTag("ShotImage");
		assertTrue(shot.isShown());
		// The screenshot is as wide as the view it was taken from.
		assertEquals(view.getWidth(), shot.getDrawable().getIntrinsicWidth());
		assertNotNull(((View) shot.getParent()).getAnimation());
	}
}
