/*
 * Runs the licence re-entry screen under Robolectric with settings that preset the ID "ID-1". A
 * blank ID and then a missing email are each refused with a toast. A full entry disables the
 * confirm button, stores both values in the prisavo_license preferences and hands over to the
 * retry screen while this one finishes.
 */
package com.prisavo.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prisavo.wae.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseReInputActivityTest {

	@Test
	public void refusesEmptyIdAndEmailThenSavesTheFieldsAndARefusalOpensRetry() throws Exception {
		// Clears the server and notice listener shared across tests, so the check started below is
		// the only one running.
		LicenseUtilsTest.reset();
		LicenseExecSettings.createLicenseExecSettings(new SoftInfo("sw", "key"), "BLOCK", false, "ID-1");
		LicenseReInputActivity input = Pages.start(LicenseReInputActivity.class);
		View root = input.getWindow().getDecorView();
		EditText id = root.findViewWithTag("license_input_linceseID_ET");
		EditText email = root.findViewWithTag("license_input_email_ET");
		Button confirm = root.findViewWithTag("license_confirm_linceseID_Btn");
		assertEquals("ID-1", id.getText().toString());
		// A single space counts as no ID, so the field is trimmed before the empty check.
		id.setText(" ");
		confirm.performClick();
		assertEquals("Please enter the licence ID.", ShadowToast.getTextOfLatestToast());
		id.setText("L-7");
		confirm.performClick();
		assertEquals("Please enter your email address.", ShadowToast.getTextOfLatestToast());
		email.setText(" a@b.c ");
		confirm.performClick();
		// Confirm is disabled once the entry is accepted, so a second click cannot start another
		// check while one runs.
		assertFalse(confirm.isEnabled());
		SharedPreferences saved = input.getSharedPreferences("prisavo_license", 0);
		assertEquals("L-7 a@b.c", saved.getString("LICENSEID_KEY", null) + " " + saved.getString("EMAIL_KEY", null));
		// The server refuses the new entry, and that refusal brings up LicenseRetryActivity; the
		// helper also waits for the licence timer thread to end.
		LicenseUtilsTest.started(LicenseRetryActivity.class);
		assertTrue(input.isFinishing());
	}
}
