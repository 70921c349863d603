/*
 * Exercises the licence retry screen: its error title and reason, which buttons each licence type
 * shows, and what retry, back, register, cancel and exit do. Each test first writes global licence
 * settings through LicenseExecSettings, because the activity reads them when it starts. The
 * settings, the retry count in the "LICENSE" preferences and LicenseServer's static notice
 * listener outlive a single test, so each test sets what it relies on.
 */
package com.prisavo.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prisavo.wae.Pages;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LicenseRetryActivityTest {

	/**
	 * Views are found by tag on the decor view because the screen builds its layout in code rather
	 * than from Android layout resources.
	 */
	private static View root(LicenseRetryActivity activity) {
		return activity.getWindow().getDecorView();
	}

	private static String text(LicenseRetryActivity activity, String tag) {
		return ((TextView) root(activity).findViewWithTag(tag)).getText().toString();
	}

	private static int shown(LicenseRetryActivity activity, String tag) {
		return root(activity).findViewWithTag(tag).getVisibility();
	}

	@Test
	public void showsTheRefusalsMessageAndBlockOffersExitThenRetryIsRefusedAgain() throws Exception {
		LicenseUtilsTest.reset();
		// Starting a real check with an empty ID ends in a refusal, which opens
		// LicenseErrorProgramActivity; that refusal supplies the 806003 notice checked below.
		LicenseUtils.startLicense(RuntimeEnvironment.getApplication(),
				LicenseExecSettings.createLicenseExecSettings(new SoftInfo("sw", "key"), "BLOCK", false, ""), null);
		LicenseUtilsTest.started(LicenseErrorProgramActivity.class);
		LicenseRetryActivity retry = Pages.start(LicenseRetryActivity.class,
				new Intent().putExtra(LicenseConstant.LICENSE_TYPE_KEY, "BLOCK"));
		assertEquals("Error # 806003 :", text(retry, "license_retry_error_notice_title_TV"));
		assertEquals("Reason:\u00a0The licence server refused the licence of this device.",
				text(retry, "license_retry_error_notice_content_TV"));
		// With BLOCK the user cannot postpone, so cancel is gone and only exit is offered.
		assertEquals(View.GONE, shown(retry, "license_cancle_Btn"));
		assertEquals(View.VISIBLE, shown(retry, "license_exit_Btn"));
		root(retry).findViewWithTag("license_retry_Btn").performClick();
		// Retry runs the check again, and the same refusal reopens the error page.
		LicenseUtilsTest.started(LicenseErrorProgramActivity.class);
		// Back is consumed and returns true, so it cannot be used to leave the screen.
		assertTrue(retry.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		// Register leads to the ID and email entry screen.
		root(retry).findViewWithTag("license_register_Btn").performClick();
		LicenseUtilsTest.started(LicenseReInputActivity.class);
	}

	@Test
	public void codeRangesPickThe806606Or400Message() throws Exception {
		LicenseExecSettings.createLicenseExecSettings(new SoftInfo("sw", "key"), "BLOCK", false, "");
		// One activity is reused for every case; only its data changes between cases.
		ActivityController<LicenseRetryActivity> controller = Robolectric.buildActivity(LicenseRetryActivity.class).setup();
		String codeNotice = "The licence check failed with error code ";
		// Each row holds the licence program output, the expected title (or null to skip) and the
		// expected reason (or null to skip). -150 shows 806150 and -300 shows 606300. -229 has its
		// own need-an-ID reason. -201, -200, -1 and -399 all show 400. Output without a return
		// line gives the no-answer reason.
		String[][] cases = {
				{ "return:-150", null, codeNotice + "806150" },
				{ "return:-300", null, codeNotice + "606300" },
				{ "return:-229", "Error # 606229 :", "Reason:\u00a0This device needs a licence ID. Please register it with your licence ID." },
				{ "return:-201", "Error #400 : ", null },
				{ "return:-200", null, codeNotice + "400" },
				{ "return:-1", null, codeNotice + "400" },
				{ "return:-399", null, codeNotice + "400" },
				{ "chksum:x", null, "Reason:\u00a0The licence program gave no answer. It has been set up again and the check will be repeated." }, };
		for (String[] c : cases) {
			LicenseExecOutInfo.setLicenseData(new ByteArrayInputStream(c[0].getBytes()));
			// The notice is built on resume, so a pause and resume shows the data just set.
			controller.pause().resume();
			if (c[1] != null) {
				assertEquals(c[0], c[1], text(controller.get(), "license_retry_error_notice_title_TV"));
			}
			if (c[2] != null) {
				assertEquals(c[0], c[2], text(controller.get(), "license_retry_error_notice_content_TV"));
			}
		}
	}

	@Test
	public void buttonsFollowTheLicenceTypeAndNotBlockForcesExitAfter50Postponements() throws Exception {
		LicenseExecSettings.createLicenseExecSettings(new SoftInfo("sw", "key"), "CLIENTNOTBLOCK", false, "");
		LicenseRetryActivity retry = Pages.start(LicenseRetryActivity.class);
		// CLIENTNOTBLOCK lets the user postpone: cancel is shown and exit hidden.
		assertEquals(View.GONE, shown(retry, "license_exit_Btn"));
		assertEquals(View.VISIBLE, shown(retry, "license_cancle_Btn"));
		LicenseExecSettings.createLicenseExecSettings(new SoftInfo("sw", "key"), "NOTBLOCK", false, "");
		// 49 earlier postponements are stored, so the cancel click below is the 50th.
		retry.getSharedPreferences("LICENSE", 0).edit().putInt("SP_RETRY_COUNT", 49).commit();
		retry = Pages.start(LicenseRetryActivity.class);
		assertEquals(View.GONE, shown(retry, "license_exit_Btn"));
		String[] failure = new String[1];
		// Records the failure type that cancel and exit report to the server's listener.
		LicenseServer.iLicenseExecNotice = new ILicenseExecNotice() {
			public void onOperaterSuccess(String type) {
			}

			public void onOperaterFailure(String type) {
				failure[0] = type;
			}

			public void onLicenseStatusChanged(String status) {
			}
		};
		root(retry).findViewWithTag("license_cancle_Btn").performClick();
		// The 50th postponement is reported as a TYPE_VERIFY failure and closes the screen.
		assertEquals("TYPE_VERIFY", failure[0]);
		assertTrue(retry.isFinishing());
		retry = Pages.start(LicenseRetryActivity.class);
		// After 50 postponements cancel is no longer offered, even for NOTBLOCK.
		assertEquals(View.GONE, shown(retry, "license_cancle_Btn"));
		assertEquals(View.VISIBLE, shown(retry, "license_exit_Btn"));
		failure[0] = null;
		root(retry).findViewWithTag("license_exit_Btn").performClick();
		assertEquals("TYPE_VERIFY", failure[0]);
		assertTrue(retry.isFinishing());
	}
}
