/*
 * Checks LicenseUtils start, stop and destroy, and gives the other licence tests two helpers: one
 * clears the shared server, the other waits for an activity that the licence timer starts. The
 * test writes activecode.txt into the native root path and shows that start reads its four fields
 * into LicenseSaveData. After stop and destroy, a new start runs and is refused again.
 */
package com.prisavo.license;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.prisavo.tools.file.FileOperateUtil;
import com.prisavo.wae.Pages;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseUtilsTest {

	/** Forgets the server of earlier tests: it keeps the paths of the files dir it was made in. */
	public static void reset() {
		// A listener set by an earlier test would otherwise still receive this test's results.
		LicenseServer.iLicenseExecNotice = null;
		LicenseServer.getLicenseServer(RuntimeEnvironment.getApplication()).destoryApp();
	}

	/**
	 * Waits until an activity of that class has been started and the licence timer that started it
	 * has ended, and returns the intent.
	 */
	public static Intent started(Class<?> cls) throws Exception {
		// An array slot, because the lambda cannot assign to a local variable.
		Intent[] hit = new Intent[1];
		Pages.await(() -> {
			// Drains every queued start, so starts of other classes are thrown away and the last
			// matching one is kept.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (cls.getName().equals(i.getComponent().getClassName())) {
					hit[0] = i;
				}
			}
			// The timer runs on a thread named "license"; waiting for it to end keeps the next
			// step from racing it.
			return hit[0] != null && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "license".equals(t.getName()));
		});
		return hit[0];
	}

	@Test
	public void startIsRefusedAndReadsActivecodeThenStopAndDestroyLeaveItRestartable() throws Exception {
		reset();
		Context app = RuntimeEnvironment.getApplication();
		File code = new File(FileOperateUtil.getFileOperateUtil(app).getRootNativePath(), "activecode.txt");
		// Four space-separated fields; the trailing newline does not end up in the last field.
		FileUtils.writeStringToFile(code, "SW7 LIC7 AC7 U7\n");
		// Cleared so the values checked below can only come from the file.
		LicenseSaveData.setLicenseSaveData(null);
		LicenseExecSettings settings = LicenseExecSettings.createLicenseExecSettings(new SoftInfo("sw", "key"), "BLOCK", false, "");
		LicenseUtils.startLicense(app, settings, null);
		LicenseSaveData saved = LicenseSaveData.getLicenseSaveData();
		assertEquals("SW7 LIC7 AC7 U7", saved.getSoftwareid() + " " + saved.getLicense() + " " + saved.getActivecode() + " " + saved.getUserid());
		started(LicenseErrorProgramActivity.class);
		// Stop and then destroy must leave the server able to start again, which the second
		// refusal proves.
		LicenseUtils.stopLicense(app);
		LicenseUtils.destoryLicense(app);
		LicenseUtils.startLicense(app, settings, null);
		started(LicenseErrorProgramActivity.class);
	}
}
