/*
 * Checks that the Cleaner object clears the cache including disk files, and clears the history of
 * every view the activity holds.
 */
package com.prisavo.wae.jsobject;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CleanerTest {

	@Test
	public void clearsCacheWithDiskFilesAndHistoryOfEveryView() {
		HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView v = Pages.view(a), other = new WaeWebView(a);
		// Adding the second view to the activity's views is what lets cleanAllViewsHistory reach
		// it.
		a.views.add(other);
		WaeJsObjectHelper w = Pages.wae(v);
		int id = Pages.create(v, "Cleaner");
		w._callV(id, "cleanCache", null);
		assertTrue(shadowOf(v).didClearCacheIncludeDiskFiles());
		w._callV(id, "cleanAllViewsHistory", null);
		assertTrue(shadowOf(v).wasClearHistoryCalled() && shadowOf(other).wasClearHistoryCalled());
	}
}
