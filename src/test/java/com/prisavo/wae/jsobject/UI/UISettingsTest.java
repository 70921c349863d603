/*
 * UI.UISettings sets the back action in the shared WaeSettings and window flags on the activity.
 * Each check masks the flags so that only the bits under test count.
 */
package com.prisavo.wae.jsobject.UI;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
import static org.junit.Assert.assertEquals;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeSettings;
import com.prisavo.wae.WaeSettings.BackAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UISettingsTest {

	@Test
	public void pageSetsTheExitTypeAndFullScreen() {
		HuanTaiActivity activity = Pages.start(HuanTaiActivity.class);
		WaeJsObjectHelper wae = Pages.wae(Pages.view(activity));
		int id = Pages.create(Pages.view(activity), "UI.UISettings");
		wae._callV(id, "setExitType", Pages.args("EXIT_LAST"));
		// An unknown name leaves EXIT_LAST in place.
		wae._callV(id, "setExitType", Pages.args("skip"));
		assertEquals(BackAction.EXIT_LAST, WaeSettings.s().backAction);
		wae._callV(id, "setFullScreen", Pages.args(false));
		assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
		wae._callV(id, "setFullScreen", Pages.args(true));
		assertEquals(FLAG_FULLSCREEN, activity.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
		// set(true) adds FLAG_TURN_SCREEN_ON to the window.
		wae._callV(id, "set", Pages.args(true));
		assertEquals(FLAG_TURN_SCREEN_ON, activity.getWindow().getAttributes().flags & FLAG_TURN_SCREEN_ON);
		wae._callV(id, "set", Pages.args(false));
		// set(false) clears turn-screen-on while full screen stays, so masking both bits leaves
		// FLAG_FULLSCREEN alone.
		assertEquals(FLAG_FULLSCREEN, activity.getWindow().getAttributes().flags & (FLAG_FULLSCREEN | FLAG_TURN_SCREEN_ON));
	}
}
