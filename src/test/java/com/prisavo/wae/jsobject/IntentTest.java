/*
 * Tests the Intent object starting activities by package and class, by action with extras, by
 * package alone, and starting the browser and a service. When nothing handles the intent, these
 * calls return false and start nothing.
 */
package com.prisavo.wae.jsobject;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;
import com.prisavo.wae.app.WindowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntentTest {
	/**
	 * JUnit makes a new instance per test, so each test has a fresh activity and Intent object.
	 */
	HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
	ShadowActivity s = shadowOf(a);
	WaeWebView v = Pages.view(a);
	WaeJsObjectHelper w = Pages.wae(v);
	int id = Pages.create(v, "Intent");

	/**
	 * An explicit intent is shown by class name; an implicit one as "action data".
	 */
	private String next() {
		android.content.Intent i = s.getNextStartedActivity();
		return i.getComponent() == null ? i.getAction() + " " + i.getDataString() : i.getComponent().getClassName();
	}

	@Test
	public void startsActivitiesBrowserAndServiceAsThePageAsks() throws Exception {
		assertTrue(w._callB(id, "startActivity", Pages.args("dallavan.free", "com.prisavo.wae.app.WindowActivity")));
		assertEquals("com.prisavo.wae.app.WindowActivity", next());
		// A single start call starts exactly one activity.
		assertNull(s.getNextStartedActivity());
		// The filter with the default category lets the implicit tv.PLAY intent resolve to
		// WindowActivity; addData puts its pairs in as string extras.
		IntentFilter f = new IntentFilter("tv.PLAY");
		f.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(new ComponentName(a, WindowActivity.class), f);
		w._callV(id, "setIntentAction", Pages.args("tv.PLAY"));
		w._callV(id, "addData", Pages.args("k", "v 1"));
		assertTrue(w._callB(id, "startActivity", null));
		assertEquals("v 1", s.getNextStartedActivity().getStringExtra("k"));
		// The package's launch intent resolves to WelcomeActivity.
		assertTrue(w._callB(id, "startAppWithPackageName", Pages.args("dallavan.free")));
		assertEquals("com.prisavo.iseemovie.live.WelcomeActivity", next());
		w._callV(id, "startBrowser", Pages.args("http://127.0.0.1/a"));
		assertEquals("android.intent.action.VIEW http://127.0.0.1/a", next());
		w._callV(id, "startService", Pages.args("dallavan.free", "com.prisavo.app.SoftUpdateService"));
		assertEquals("com.prisavo.app.SoftUpdateService", s.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void falseAndNothingStartedWhenNothingHandlesIt() {
		// With activity checking on, starting an intent that nothing resolves fails, so each start
		// returns false.
		shadowOf(a.getApplication()).checkActivities(true);
		assertFalse(w._callB(id, "startActivity", Pages.args("dallavan.free", "no.Such")));
		assertFalse(w._callB(id, "startAppWithPackageName", Pages.args("no.such")));
		w._callV(id, "setIntentAction", Pages.args("no.such.ACTION"));
		assertFalse(w._callB(id, "startActivity", null));
		assertNull(s.getNextStartedActivity());
	}
}
