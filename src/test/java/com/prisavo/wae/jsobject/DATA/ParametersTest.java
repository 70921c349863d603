/*
 * Tests DATA.Parameters: values shared between activities, defaults for missing keys, and three
 * kinds of persistence with different commit rules.
 */
package com.prisavo.wae.jsobject.DATA;

import static org.junit.Assert.*;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParametersTest {

	@Test
	public void sharesParametersAndReadsBackWhatItSaved() {
		HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView v = Pages.view(a);
		WaeJsObjectHelper w = Pages.wae(v);
		int id = Pages.create(v, "DATA.Parameters");
		// A value added on one page is read by a Parameters object on another activity's page.
		w._callB(id, "add", Pages.args("k", "v"));
		WaeWebView other = Pages.view(Pages.start(HuanTaiActivity.class));
		assertEquals("v", Pages.wae(other)._callS(Pages.create(other, "DATA.Parameters"), "get", Pages.args("k")));
		// A missing key returns the second argument.
		assertEquals("d", w._callS(id, "get", Pages.args("none", "d")));
		w._callV(id, "addPersistence", Pages.args("p", "1"));
		assertEquals("1", w._callS(id, "getPersistence", Pages.args("p")));
		// A private inner flash value reads as "" until it is committed.
		w._callV(id, "addPrivateInnerFlashPersistence", Pages.args("i", "2"));
		assertEquals("", w._callS(id, "getPrivateInnerFlashPersistence", Pages.args("i")));
		w._callV(id, "commitPrivateInnerFlashPersistence", null);
		assertEquals("2", w._callS(id, "getPrivateInnerFlashPersistence", Pages.args("i")));
		// The auto-commit variant is at once in the shared preferences file named by
		// CONFIGURATION_FILE_NAME.
		w._callV(id, "addSharedInnerFlashPersistenceWithAutoCommit", Pages.args("s", "3"));
		assertEquals("3", w._callS(id, "getSharedInnerFlashPersistence", Pages.args("s")));
		assertEquals("3", a.getSharedPreferences(Parameters.CONFIGURATION_FILE_NAME, 0).getString("s", null));
	}
}
