/*
 * Tests the License object. Started from VideoNavigationActivity, it verifies against an
 * activecode.txt file and then reports the saved software, licence, active code and user IDs.
 * Started from HuanTaiActivity, it sets up no licence check.
 */
package com.prisavo.wae.jsobject.License;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.iseemovie.live.VideoNavigationActivity;
import com.prisavo.license.LicenseErrorProgramActivity;
import com.prisavo.license.LicenseExecSettings;
import com.prisavo.license.LicenseSaveData;
import com.prisavo.license.LicenseUtilsTest;
import com.prisavo.license.SoftInfo;
import com.prisavo.tools.file.FileOperateUtil;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeWebView;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

	/**
	 * The getter order matches the expected output.
	 */
	private static final String[] FIELDS = { "getSoftwareID", "getLicenseID", "getActiveCode", "getUserID" };

	/**
	 * Each value is followed by ";", so four empty values give ";;;;".
	 */
	private static String fields(WaeJsObjectHelper wae, int id) {
		String out = "";
		for (String field : FIELDS) {
			out += wae._callS(id, field, null) + ";";
		}
		return out;
	}

	@Test
	public void pageVerifiesInVideoNavigationAndReadsTheSavedFields() throws Exception {
		// Clears static licence state so no saved data carries over from other tests.
		LicenseUtilsTest.reset();
		LicenseSaveData.setLicenseSaveData(null);
		VideoNavigationActivity nav = Pages.start(VideoNavigationActivity.class);
		// The file holds the four IDs separated by spaces, in the native root.
		FileUtils.writeStringToFile(new File(FileOperateUtil.getFileOperateUtil(nav).getRootNativePath(), "activecode.txt"),
				"SW1 LIC1 AC1 U1");
		WaeJsObjectHelper wae = Pages.wae(Pages.view(nav));
		int id = wae._createobj("License.License");
		assertEquals(";;;;", fields(wae, id));
		wae._callV(id, "startVerifyLicense", Pages.args("SW1", "AC1", "LIC1", "BLOCK", false));
		// After verifying, the page reads back software, licence, active code and user IDs.
		assertEquals("SW1;LIC1;AC1;U1;", fields(wae, id));
		LicenseUtilsTest.started(LicenseErrorProgramActivity.class);
	}

	@Test
	public void pageOutsideALicenceActivityStartsNoCheck() {
		// Settings are created first; the same instance must still be current afterwards, so no
		// new check was configured.
		LicenseExecSettings before = LicenseExecSettings.createLicenseExecSettings(new SoftInfo("a", "b"), "BLOCK", false, "");
		WaeWebView view = Pages.view(Pages.start(HuanTaiActivity.class));
		int id = Pages.create(view, "License.License");
		Pages.wae(view)._callV(id, "startVerifyLicense", Pages.args("SW1", "AC1", "LIC1", "BLOCK", false));
		assertSame(before, LicenseExecSettings.getLicenseExecSettings());
	}
}
