/*
 * Drives the EPG address dialog through the plugins.DallaVanJsExpands page object and checks what
 * getLiveMediaUrl returns. It expects the default first, then the saved address, and expects a
 * blank entry to be refused with a toast, leaving the saved address unchanged.
 */
package com.prisavo.iseemovie.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.jsobject.plugins.DallaVanJsExpands;

import dallavan.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoNavigationActivityTest {

	@Test
	public void epgAddressSavedInDialogIsTheNextLiveMediaUrlAndEmptyIsRefused() {
		// Clears the static address so the first call gives the default and not a value left by
		// another test.
		DallaVanJsExpands.epg_server_address = null;
		VideoNavigationActivity activity = Pages.start(VideoNavigationActivity.class);
		assertTrue(Pages.lastUrl(Pages.view(activity)).endsWith("/tvata/html/index.html"));
		WaeJsObjectHelper wae = Pages.wae(Pages.view(activity));
		int id = wae._createobj("plugins.DallaVanJsExpands");
		assertEquals("http://127.0.0.1:8080/epg", wae._callS(id, "getLiveMediaUrl", Pages.args()));

		save(wae, id, "http://127.0.0.1:9/epg2");
		assertEquals("http://127.0.0.1:9/epg2", wae._callS(id, "getLiveMediaUrl", Pages.args()));
		// After the static field is nulled, the test still expects the saved address, so the value
		// must also come back from what the dialog stored.
		DallaVanJsExpands.epg_server_address = null;
		assertEquals("http://127.0.0.1:9/epg2", wae._callS(id, "getLiveMediaUrl", Pages.args()));

		// A single space trims to empty, so the dialog shows its notice and keeps the previous
		// address.
		save(wae, id, " ");
		assertEquals("Please enter the EPG address", ShadowToast.getTextOfLatestToast());
		DallaVanJsExpands.epg_server_address = null;
		assertEquals("http://127.0.0.1:9/epg2", wae._callS(id, "getLiveMediaUrl", Pages.args()));
	}

	/**
	 * Opens the dialog from the page object, types the address into its field and presses Save. It
	 * idles after each step so the dialog and the effects of the save are in place.
	 */
	private static void save(WaeJsObjectHelper wae, int id, String address) {
		wae._callV(id, "openInputEPGDialog", Pages.args());
		Pages.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.epg_address_ET)).setText(address);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pages.idle();
	}
}
