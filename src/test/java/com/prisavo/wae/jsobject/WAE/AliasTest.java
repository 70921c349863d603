/*
 * Checks that two web views in one activity can reach each other's WAE.Alias objects by the alias
 * each page set. Events, code and return values cross between the pages, and one page may follow
 * the other's load events only after that page allows it. JUnit builds a new instance for each
 * test, so every test starts with fresh views, objects and aliases.
 */
package com.prisavo.wae.jsobject.WAE;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two views of one WaeActivity, each page naming its WAE.Alias: "one" and "two". */
@RunWith(RobolectricTestRunner.class)
public class AliasTest {
	private final WaeActivity activity = Pages.start(HuanTaiActivity.class);
	private final WaeWebView one = Pages.view(activity);
	/**
	 * The second view loads a different page into the same layout, so the two views and their
	 * helpers are separate.
	 */
	private final WaeWebView two = activity.startWebView(activity.layout, "file:///two.html");
	private final WaeJsObjectHelper w1 = Pages.wae(one), w2 = Pages.wae(two);
	private final int a1 = Pages.create(one, "WAE.Alias"), a2 = Pages.create(two, "WAE.Alias");
	{
		// An instance initializer runs after all field initializers above it, so a1 and a2 already
		// exist when their aliases are set.
		w1._callV(a1, "setAlias", Pages.args("one"));
		w2._callV(a2, "setAlias", Pages.args("two"));
	}

	@Test
	public void eventsAndCodeReachTheObjectTheOtherPageCreated() {
		assertTrue(w2._callB(a2, "isExist", Pages.args("one")));
		// A fire to alias "two" shows up as view two's last script: a call to onHi on page two's
		// object, with the arguments as a JSON array.
		assertTrue(w1._callB(a1, "fireEvent", Pages.args("two", "Hi", "x")));
		assertTrue(Pages.lastUrl(two).contains("wae[" + a2 + "].onHi( { arguments : [\"x\"]"));
		assertTrue(w1._callB(a1, "exec", Pages.args("two", "go()")));
		assertTrue(Pages.lastUrl(two).contains("go()"));
		// Page two sets a return value after page one ran code in it, and the value is delivered
		// to page one's object as onreturn.
		w2._callV(a2, "_setReturn", Pages.args("42"));
		assertTrue(Pages.lastUrl(one).contains("wae[" + a1 + "].onreturn( { arguments : [\"42\"]"));
		// An alias that no page set gives false.
		assertFalse(w1._callB(a1, "fireEvent", Pages.args("none", "Hi", "x")));
	}

	@Test
	public void monitoringViewGetsPageStartedThenPageFinished() {
		// Monitoring is refused until the monitored page has called setCanbeMonitored(true).
		assertFalse(w1._callB(a1, "monitorSpecifixWebView", Pages.args("two")));
		w2._callV(a2, "setCanbeMonitored", Pages.args(true));
		assertTrue(w1._callB(a1, "monitorSpecifixWebView", Pages.args("two")));
		// Calling the client Robolectric recorded for view two fakes a navigation without loading
		// anything.
		WebViewClient client = shadowOf(two).getWebViewClient();
		client.onPageStarted(two, "file:///next.html", null);
		assertTrue(Pages.lastUrl(one).contains("wae[" + a1 + "].onPageStarted("));
		client.onPageFinished(two, "file:///next.html");
		assertTrue(Pages.lastUrl(one).contains("wae[" + a1 + "].onPageFinished("));
	}
}
