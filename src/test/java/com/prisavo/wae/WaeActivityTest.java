/*
 * Tests how WaeActivity handles Back under each BackAction, how it stacks overlay views by
 * priority, and how it shows and hides the progress view while a page loads. The back helper
 * rebuilds a page history by firing the web client's callbacks in the order a browser would. It
 * also swaps in a provider whose canGoBackOrForward answers from the shadow's history, so Back
 * decides from a history built entirely in the test.
 */
package com.prisavo.wae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.FrameLayout;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.view.ProgressView;
import com.prisavo.wae.WaeSettings.BackAction;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WaeActivityTest {
	/**
	 * Set by back, so the tests can read the URL left showing after Back.
	 */
	private WaeWebView view;

	/**
	 * Presses Back on a page whose view went through these URLs, the last one showing;
	 * "*" marks a link the user followed, "!" a page that failed to load, "<" a step back.
	 */
	private HuanTaiActivity back(BackAction action, String... history) {
		HuanTaiActivity activity = Pages.start(HuanTaiActivity.class);
		view = Pages.view(activity);
		WebViewProvider real = ReflectionHelpers.getField(view, "mProvider");
		// as the host's WebView does: whether the history has an entry that many steps away
		ReflectionHelpers.setField(WebView.class, view, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
				new Class<?>[] { WebViewProvider.class }, (p, m, a) -> {
					if (!m.getName().equals("canGoBackOrForward")) {
						return m.invoke(real, a);
					}
					WebBackForwardList h = view.copyBackForwardList();
					// Current index plus steps: with three entries at index 2, -2 gives 0 (true)
					// and -3 gives -1 (false).
					int i = h.getCurrentIndex() + (Integer) a[0];
					return i >= 0 && i < h.getSize();
				}));
		for (String url : history) {
			if (url.equals("<")) {
				view.goBack();
				continue;
			}
			// Removes the leading marker, so "*b" loads "b".
			String u = url.replaceFirst("^[*!]", "");
			if (url.startsWith("*")) {
				// Reported as a followed link before the load starts, as the browser does.
				view.waeWebViewClient.shouldOverrideUrlLoading(view, u);
			}
			view.waeWebViewClient.onPageStarted(view, u, null);
			shadowOf(view).pushEntryToHistory(u);
			if (url.startsWith("!")) {
				// -2 is WebViewClient.ERROR_HOST_LOOKUP; the view then starts about:blank, as an
				// error page does.
				view.waeWebViewClient.onReceivedError(view, -2, "", u);
				view.waeWebViewClient.onPageStarted(view, "about:blank", null);
			}
		}
		// Set after the history is built, so only the Back press below follows this action.
		WaeSettings.s().backAction = action;
		activity.onBackPressed();
		return activity;
	}

	@Test
	public void backFollowsTheBackAction() {
		// SKIP neither finishes nor moves back: "b" is still showing.
		assertFalse(back(BackAction.SKIP, "a", "b").isFinishing());
		assertEquals("b", view.getUrl());
		assertTrue(back(BackAction.EXIT, "a", "b").isFinishing());
		// The duplicate "b" is passed over, so one Back lands on "a" rather than on the same page.
		assertFalse(back(BackAction.EXIT_LAST, "a", "b", "b").isFinishing());
		assertEquals("a", view.getUrl());
		// With nothing to go back to, EXIT_LAST finishes.
		assertTrue(back(BackAction.EXIT_LAST, "a").isFinishing());
		HuanTaiActivity activity = back(BackAction.CONFIRM, "a");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("EXIT ?", shadowOf(dialog).getMessage());
		assertFalse(activity.isFinishing());
		// The activity finishes only once the dialog's positive button is pressed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Pages.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backLeavesAFailedPageWithNothingBeforeItAndGoesToBeforeTheLinkFollowed() {
		assertTrue(back(BackAction.EXIT_LAST, "a", "!http://down/").isFinishing());
		// The failed page and the blank page after it are skipped, so Back from "weather" returns
		// to "menu".
		assertFalse(back(BackAction.EXIT_LAST, "menu", "!http://down/", "<", "weather").isFinishing());
		assertEquals("menu", view.getUrl());
		// Back returns to the page the link was followed from, without finishing even under
		// CONFIRM.
		assertFalse(back(BackAction.CONFIRM, "a", "*b", "c", "d").isFinishing());
		assertEquals("a", view.getUrl());
	}

	@Test
	public void overlaysStackByPriorityAndHideOrLeave() {
		WaeActivity a = Pages.start(HuanTaiActivity.class);
		FrameLayout root = a.getRootView();
		View high = new View(a), low = new View(a), mid = new View(a);
		// show returns true when the view is added; the larger number ranks higher.
		assertTrue(a.show(high, 5, false));
		assertTrue(a.show(low, 1, false));
		assertSame(high, root.getChildAt(root.getChildCount() - 1));
		// Showing a view that is already shown returns false.
		assertFalse(a.show(low, 1, false));
		// hide keeps the view in the root and only makes it invisible; remove detaches it.
		a.hide(high);
		assertEquals(View.INVISIBLE, high.getVisibility());
		assertSame(root, high.getParent());
		a.remove(high);
		assertNull(high.getParent());
		a.show(mid, 0, false);
		// Priority 0 goes below "low", which stays the top child.
		assertSame(low, root.getChildAt(root.getChildCount() - 1));
	}

	@Test
	public void viewStartedWithAddingViewShowsProgressWhileItLoads() {
		WaeActivity a = Pages.start(HuanTaiActivity.class);
		View p = ProgressView.getProgressView(a);
		// Detached first, so the assertions below prove the load put it back into the root.
		if (p.getParent() != null) {
			((ViewGroup) p.getParent()).removeView(p);
		}
		// The third argument asks for a progress display while the page loads.
		WaeWebView view = a.startWebView(a.layout, "file:///b.html", true);
		view.waeWebChromeClient.onProgressChanged(view, 30);
		assertSame(a.getRootView(), p.getParent());
		assertTrue(p.isShown());
		view.waeWebChromeClient.onProgressChanged(view, 100);
		// At 100 the progress view is hidden but stays attached.
		assertEquals(View.INVISIBLE, p.getVisibility());
	}
}
