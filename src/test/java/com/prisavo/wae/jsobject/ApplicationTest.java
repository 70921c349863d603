/*
 * Tests the Application object: package name, version, app label, opening app details, finishing,
 * and exit behaviour under each back action.
 */
package com.prisavo.wae.jsobject;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
	/**
	 * JUnit makes a new instance per test, so each test gets a fresh activity and Application
	 * object.
	 */
	HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
	WaeWebView v = Pages.view(a);
	WaeJsObjectHelper w = Pages.wae(v);
	int id = Pages.create(v, "Application");

	@Test
	public void givesPackageFactsOpensDetailsAndFinishes() {
		assertEquals("dallavan.free", w._callS(id, "getPackageName", null));
		assertEquals("1.0", w._callS(id, "versionName", null));
		assertEquals(a.getString(dallavan.free.R.string.app_name), w._callS(id, "appLabel", null));
		// The details intent carries "package:" plus the name given.
		w._callV(id, "gotoAppDetails", Pages.args("x.y"));
		assertEquals("package:x.y", shadowOf(a).getNextStartedActivity().getDataString());
		w._callV(id, "finishActivity", null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void exitAsksOnlyUnderConfirmAndCancelStays() {
		// EXIT quits with no dialog; CONFIRM shows "EXIT ?", and its neutral button leaves the
		// activity running.
		WaeSettings.s().backAction = WaeSettings.BackAction.EXIT;
		w._callV(id, "exit", null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		WaeSettings.s().backAction = WaeSettings.BackAction.CONFIRM;
		w._callV(id, "exit", null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("EXIT ?", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Pages.idle();
		assertFalse(a.isFinishing());
	}
}
