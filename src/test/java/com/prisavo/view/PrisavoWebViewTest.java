/*
 * Checks that PrisavoWebView sets the display's initial scale only when it gains focus. Calls to
 * the WebView provider are passed through a recording proxy, so the value sent by setInitialScale
 * can be read without a real browser engine.
 */
package com.prisavo.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class PrisavoWebViewTest {

	@Test
	public void focusSetsTheInitialScaleOfTheDisplay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PrisavoWebView view = new PrisavoWebView(activity, activity);
		final int[] scale = { 0 };
		// The provider in place before the proxy; every call, recorded or not, is still passed on
		// to it.
		final WebViewProvider real = ReflectionHelpers.getField(view, "mProvider");
		// records what the view asks of the host's WebView
		ReflectionHelpers.setField(WebView.class, view, "mProvider", Proxy.newProxyInstance(
				WebViewProvider.class.getClassLoader(), new Class<?>[] { WebViewProvider.class }, (p, m, a) -> {
					if (m.getName().equals("setInitialScale")) {
						scale[0] = (Integer) a[0];
					}
					return m.invoke(real, a);
				}));
		// Losing focus must not set a scale, so the recorded value stays 0.
		view.getOnFocusChangeListener().onFocusChange(view, false);
		assertEquals(0, scale[0]);
		view.getOnFocusChangeListener().onFocusChange(view, true);
		// Under hdpi, whose density factor is 1.5, gaining focus sets 150.
		assertEquals(150, scale[0]);
	}
}
