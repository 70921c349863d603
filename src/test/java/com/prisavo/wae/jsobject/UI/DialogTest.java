/*
 * UI.Dialog is set up through its setters and then shown. Button clicks, timeouts and Back report
 * onOK, onNeutral, onclose or onBack to the page as javascript URLs. In the HTML variant, the
 * dialog holds a WebView that loads the given data. That WebView exposes a "waedialog" object
 * whose _getJsCode returns the code to run and whose setReturnValue sets what onclose receives.
 */
package com.prisavo.wae.jsobject.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeWebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	@Test
	public void pageDialogReportsItsButtonsWithTheInputAndTimesOut() {
		WaeWebView view = Pages.view(Pages.start(HuanTaiActivity.class));
		WaeJsObjectHelper wae = Pages.wae(view);
		int id = Pages.create(view, "UI.Dialog");
		wae._callV(id, "setTitle", Pages.args("Name"));
		wae._callV(id, "setOKBtn", Pages.args("Go"));
		wae._callV(id, "setNeutralBtn", Pages.args("Later"));
		// The argument is the input's starting text; pressing OK sends it back as onOK's
		// arguments.
		wae._callV(id, "showInput", Pages.args("ann"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Name", shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the posted callback URL reaches the page.
		Pages.idle();
		assertTrue(Pages.lastUrl(view).contains("wae[" + id + "].onOK( { arguments : [\"ann\"]"));
		// The dialog is dismissed after OK.
		assertFalse(d.isShowing());

		// The 500 ms timeout applies to later shows; the neutral click closes the first of them
		// before it runs out.
		wae._callV(id, "setTimeout", Pages.args(500));
		wae._callV(id, "show", null);
		d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Pages.idle();
		assertTrue(Pages.lastUrl(view).contains("wae[" + id + "].onNeutral("));
		wae._callV(id, "show", null);
		d = ShadowAlertDialog.getLatestAlertDialog();
		// 400 ms is under the 500 ms timeout, so the dialog still shows; another 200 brings it to
		// 600 and it is dismissed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(d.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(d.isShowing());
	}

	@Test
	public void htmlDialogReturnsWhatItsPageSetAndBackIsReported() throws Exception {
		WaeWebView view = Pages.view(Pages.start(HuanTaiActivity.class));
		WaeJsObjectHelper wae = Pages.wae(view);
		int id = Pages.create(view, "UI.Dialog");
		// With Back allowed, onBackPressed is reported to the page as onBack.
		wae._callV(id, "setAllowBack", Pages.args(true));
		wae._callV(id, "showHtmlData", Pages.args("<p>pick</p>", "pick()"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		WebView html = (WebView) shadowOf(d).getView();
		assertEquals("<p>pick</p>", shadowOf(html).getLastLoadDataWithBaseURL().data);
		// When the page finishes loading, a javascript URL wraps an eval of the code read from
		// waedialog in setTimeout.
		shadowOf(html).getWebViewClient().onPageFinished(html, "about:blank");
		assertTrue(shadowOf(html).getLastLoadedUrl().startsWith("javascript:setTimeout('eval(waedialog._"));
		// The interface object's class is not visible to the test, so its methods are called
		// through reflection.
		Object page = shadowOf(html).getJavascriptInterface("waedialog");
		assertEquals("pick()", page.getClass().getMethod("_getJsCode").invoke(page));
		page.getClass().getMethod("setReturnValue", String.class).invoke(page, "b");
		// Closing the window delivers the return value "b" to the page's onclose.
		shadowOf(html).getWebChromeClient().onCloseWindow(html);
		assertTrue(Pages.lastUrl(view).contains("wae[" + id + "].onclose( { arguments : [\"b\"]"));
		d.onBackPressed();
		Pages.idle();
		assertTrue(Pages.lastUrl(view).contains("wae[" + id + "].onBack("));
	}
}
