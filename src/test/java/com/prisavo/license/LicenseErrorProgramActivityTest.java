/*
 * After the licence state is reset, starts the welcome screen and builds the error activity from
 * the intent it is expected to have started. It checks the title and message, and that Back
 * finishes the activity and kills its process.
 */
package com.prisavo.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.prisavo.iseemovie.live.WelcomeActivity;
import com.prisavo.wae.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LicenseErrorProgramActivityTest {

	@Test
	public void refusalAtStartShowsTheErrorAndBackEndsTheApp() throws Exception {
		// Reset first so licence state left by other tests does not change which screen is
		// started.
		LicenseUtilsTest.reset();
		Pages.start(WelcomeActivity.class);
		LicenseErrorProgramActivity error = Robolectric.buildActivity(LicenseErrorProgramActivity.class,
				LicenseUtilsTest.started(LicenseErrorProgramActivity.class)).setup().get();
		assertEquals("Licence error", error.getTitle());
		TextView text = error.getWindow().getDecorView().findViewWithTag("license_app_error_TV");
		assertEquals("This program has no valid licence and cannot run. Press Back to quit.", text.getText().toString());
		// onKeyDown must return true, showing Back was handled, and the activity must both finish
		// and kill its own process.
		assertTrue(error.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(error.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
