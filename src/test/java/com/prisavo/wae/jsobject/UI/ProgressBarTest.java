/*
 * ProgressView.getProgressView gives the overlay view that UI.ProgressBar shows. show with a time
 * in milliseconds attaches the overlay to the activity root and makes it visible. When the time
 * runs out it turns INVISIBLE but stays attached, and remove detaches it. A second activity
 * showing the overlay gets it in its own root, even after another activity showed it first.
 */
package com.prisavo.wae.jsobject.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.view.ProgressView;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeWebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressBarTest {

	@Test
	public void pageShowsTheProgressOverlayForATimeAndRemovesIt() {
		WaeActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView view = Pages.view(a);
		View p = ProgressView.getProgressView(a);
		// The overlay may still be attached from earlier, so it is detached first and the test can
		// check that show attaches it.
		if (p.getParent() != null) {
			((ViewGroup) p.getParent()).removeView(p);
		}
		WaeJsObjectHelper wae = Pages.wae(view);
		int id = Pages.create(view, "UI.ProgressBar");
		wae._callV(id, "show", Pages.args(1000));
		assertSame(a.getRootView(), p.getParent());
		assertEquals(View.VISIBLE, p.getVisibility());
		// Once the 1000 ms given to show pass, the overlay turns INVISIBLE but keeps its parent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.INVISIBLE, p.getVisibility());
		wae._callV(id, "remove", null);
		assertNull(p.getParent());
	}

	@Test
	public void aSecondActivityShowsTheOverlayInItsOwnRoot() {
		WaeActivity a = Pages.start(HuanTaiActivity.class);
		// Attaches the overlay to the first activity before the second one asks for it.
		a.show(ProgressView.getProgressView(a), true);
		WaeActivity b = Pages.start(HuanTaiActivity.class);
		WaeWebView view = Pages.view(b);
		Pages.wae(view)._callV(Pages.create(view, "UI.ProgressBar"), "show", null);
		// After the second page's show, the overlay is in b's root.
		assertSame(b.getRootView(), ProgressView.getProgressView(b).getParent());
	}
}
