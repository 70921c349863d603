/*
 * Tests WaeActivityGroup, which hosts one WaeActivity per id in a LocalActivityManager and shows
 * one of them at a time in web_front. A page switches between them through a UI.WebViewFlipper
 * object. The group's receiver must be registered as not exported. The second test runs the same
 * flipper inside a single activity and checks the index it reports.
 */
package com.prisavo.wae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prisavo.iseemovie.live.HuanTaiActivity;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WaeActivityGroupTest {

	@Test
	public void hostsActivitiesByIdAndFlipsOnFlipperBroadcastsWrappingAround() throws Exception {
		// Robolectric's ActivityThread has no system context for the SDK-sandbox check that
		// LocalActivityManager's launch makes when that platform flag is on: turn the flags off.
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS",
				Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags }, (o, m, a) -> false));
		// Each id is an intent action that resolves to HuanTaiActivity, so the group can start an
		// activity for "a", "b" and "c".
		ComponentName page = new ComponentName(RuntimeEnvironment.getApplication(), HuanTaiActivity.class);
		for (String id : new String[] { "a", "b", "c" }) {
			IntentFilter filter = new IntentFilter(id);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(page, filter);
		}
		WaeActivityGroup group = Pages.start(WaeActivityGroup.class);
		assertTrue(group.startWebViewInNewFlipper("a"));
		// addWeb adds a hosted page without bringing it to the front, so "a" stays in front.
		assertTrue(group.addWeb("b") && group.addWeb("c"));
		WaeWebView view = Pages.view((WaeActivity) group.getLocalActivityManager().getActivity("a"));
		// Pages.create also grants the object to every page, so the flipper is not refused.
		int flipper = Pages.create(view, "UI.WebViewFlipper");

		// From the first page, showPrevious wraps round to the last page, index 2.
		Pages.wae(view)._callV(flipper, "showPrevious", Pages.args());
		Pages.idle();
		assertSame(group.webs.get(2), group.web_front.getChildAt(0));
		// From the last page, showNext wraps round to index 0.
		Pages.wae(view)._callV(flipper, "showNext", Pages.args());
		Pages.idle();
		assertSame(group.webs.get(0), group.web_front.getChildAt(0));
		// The arguments are sent as a page sends them: the index 1 and true, both as strings.
		Pages.wae(view)._callV(flipper, "show", Pages.args(1, true));
		Pages.idle();
		assertSame(group.webs.get(1), group.web_front.getChildAt(0));
		// showing the page in front again tells it it is in front
		WaeWebView b = Pages.view((WaeActivity) group.getLocalActivityManager().getActivity("b"));
		// Only a view tagged "webview" is sent the foreground notice, so b gets the tag before it
		// is shown again.
		b.setTag("webview");
		Pages.wae(view)._callV(flipper, "show", Pages.args(1, true));
		Pages.idle();
		// The notice reaches the page as a javascript: URL loaded into b.
		assertTrue(Pages.lastUrl(b).contains("onNotifyForegroundWebView"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver == group.mReceiver && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
	}

	@Test
	public void flipperKeepsTheIndexOfThePageItShows() {
		// A plain activity; here the flipper's pages are added by the page itself.
		WaeWebView view = Pages.view(Pages.start(HuanTaiActivity.class));
		WaeJsObjectHelper wae = Pages.wae(view);
		int flipper = Pages.create(view, "UI.WebViewFlipper");
		for (String url : new String[] { "a", "b", "c" }) {
			// add is called through _callI because it returns a value; the three pages get indices
			// 0, 1 and 2.
			wae._callI(flipper, "add", Pages.args(url));
		}
		wae._callV(flipper, "show", Pages.args(0, true));
		wae._callV(flipper, "showPrevious", Pages.args());
		// From index 0, showPrevious wraps to the last page, 2.
		assertEquals(2, wae._callI(flipper, "getCurIndex", Pages.args()));
		wae._callV(flipper, "showNext", Pages.args());
		assertEquals(0, wae._callI(flipper, "getCurIndex", Pages.args()));
		wae._callV(flipper, "show", Pages.args(1, true));
		assertEquals(1, wae._callI(flipper, "getCurIndex", Pages.args()));
	}
}
