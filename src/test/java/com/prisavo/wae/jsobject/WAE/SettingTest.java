/*
 * Checks that a page's WAE.Setting object sets the shared WaeSettings back action by name, and
 * that save and load write all the fields to the settings file and restore them.
 */
package com.prisavo.wae.jsobject.WAE;

import static org.junit.Assert.assertEquals;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeSettings;
import com.prisavo.wae.WaeSettings.BackAction;
import com.prisavo.wae.WaeWebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void pageSetsTheBackActionSavesAndLoadsItBack() {
		WaeWebView view = Pages.view(Pages.start(HuanTaiActivity.class));
		WaeJsObjectHelper wae = Pages.wae(view);
		int id = Pages.create(view, "WAE.Setting");
		WaeSettings s = WaeSettings.s();
		// "Exit_Last" maps to EXIT_LAST, so the name is matched without regard to case.
		wae._callV(id, "setBackAction", Pages.args("Exit_Last"));
		assertEquals(BackAction.EXIT_LAST, s.backAction);
		s.alertTitle = "T";
		s.btnDelToBack = false;
		s.maxViewCount = 7;
		wae._callV(id, "save", null);
		wae._callV(id, "setBackAction", Pages.args("skip"));
		// An unrecognised name leaves the earlier value, SKIP, in place.
		wae._callV(id, "setBackAction", Pages.args("nothing"));
		assertEquals(BackAction.SKIP, s.backAction);
		// The fields are changed after save so the assertions prove load brought the saved values
		// back.
		s.alertTitle = null;
		s.btnDelToBack = true;
		s.maxViewCount = 5;
		wae._callV(id, "load", null);
		assertEquals(BackAction.EXIT_LAST, s.backAction);
		assertEquals("T false 7", s.alertTitle + " " + s.btnDelToBack + " " + s.maxViewCount);
		assertEquals(new File(view.getContext().getFilesDir(), "wae_settings.properties"), WaeSettings.configFile);
		// WaeSettings.s() holds shared state, so the loaded values are replaced again for any test
		// that runs later.
		s.alertTitle = null;
		s.btnDelToBack = true;
		s.maxViewCount = 5;
	}
}
