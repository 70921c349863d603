/*
 * Drives the DallaVanJsExpands plugin from a page. The authority address can be changed through an
 * input dialog, getLocaleMedia reads the channel file from app storage, and showErrorInfo shows
 * its message in an alert dialog.
 */
package com.prisavo.wae.jsobject.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.prisavo.iseemovie.live.VideoNavigationActivity;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeJsObjectHelper;

import java.io.FileOutputStream;

import dallavan.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DallaVanJsExpandsTest {

	@Test
	public void authorityDialogLocalChannelFileAndErrorDialog() throws Exception {
		// The address is static, so it is cleared here to make the default come back despite
		// earlier tests.
		DallaVanJsExpands.authority_Server = null;
		VideoNavigationActivity activity = Pages.start(VideoNavigationActivity.class);
		WaeJsObjectHelper wae = Pages.wae(Pages.view(activity));
		int id = wae._createobj("plugins.DallaVanJsExpands");
		assertEquals("http://127.0.0.1:8080/authority", wae._callS(id, "getAuthorityServer", Pages.args()));

		wae._callV(id, "openInputAuthorityDialog", Pages.args());
		// The dialog is shown by posted work, so the main looper is run before the latest dialog
		// is looked up.
		Pages.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = dialog.findViewById(R.id.authority_address_ET);
		// The input field starts out filled with the current address.
		assertEquals("http://127.0.0.1:8080/authority", edit.getText().toString());
		edit.setText("http://127.0.0.1:9/auth");
		// Clicking the positive button stores the typed text as the new address.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pages.idle();
		assertEquals("http://127.0.0.1:9/auth", wae._callS(id, "getAuthorityServer", Pages.args()));

		// With no channel file, an empty string comes back.
		assertEquals("", wae._callS(id, "getLocaleMedia", Pages.args()));
		// Mode 0 is private app storage, where getLocaleMedia reads VakakaChannel.xml and returns
		// its text unchanged.
		FileOutputStream out = activity.openFileOutput("VakakaChannel.xml", 0);
		out.write("<list/>".getBytes());
		out.close();
		assertEquals("<list/>", wae._callS(id, "getLocaleMedia", Pages.args()));

		wae._callV(id, "showErrorInfo", Pages.args("E1", "no signal"));
		Pages.idle();
		// The dialog's message is the second argument; the first is not checked.
		assertEquals("no signal", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
