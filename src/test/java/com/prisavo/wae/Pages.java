package com.prisavo.wae;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Test helper: reaches page objects through a WaeWebView's `wae` helper as a page does.
 */
public class Pages {

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The first web view of a WaeActivity. */
	public static WaeWebView view(WaeActivity activity) {
		return activity.views.getFirst();
	}

	/** The `wae` object the page sees. */
	public static WaeJsObjectHelper wae(WaeWebView view) {
		return (WaeJsObjectHelper) shadowOf(view).getJavascriptInterface("wae");
	}

	/** Lets the page create an object of that name, granting it to every page first. */
	public static int create(WaeWebView view, String name) {
		for (String key : new String[] { "default", "file://" }) {
			String entry = WaeSettings.s().permissions.get(key);
			if (!entry.contains(":" + name + ":")) {
				WaeSettings.s().permissions.put(key, entry + ":" + name + ":");
			}
		}
		return wae(view)._createobj(name);
	}

	/** Arguments as a page sends them: strings, URL-encoded. */
	public static String[] args(Object... values) {
		String[] out = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = URLEncoder.encode(String.valueOf(values[i])).replace("+", "%20");
		}
		return out;
	}

	/** What Java last sent to the page. */
	public static String lastUrl(WaeWebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (at most 10 s) for a condition that another thread makes true, idling the main looper. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
