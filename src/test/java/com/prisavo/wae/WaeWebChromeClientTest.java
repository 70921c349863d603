/*
 * Tests WaeWebChromeClient: page alerts, confirms and prompts answered through WaeDialog,
 * geolocation, windows opened and closed by the page, and full-screen video. The activity and its
 * first view are built anew for each test, since JUnit creates a fresh instance for each test
 * method. Other state, such as WaeSettings, the static view count and aliases, is shared across
 * tests; tests that change the count put it back.
 */
package com.prisavo.wae;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.prisavo.iseemovie.live.HuanTaiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WaeWebChromeClientTest {
	private final WaeActivity activity = Pages.start(HuanTaiActivity.class);
	private final WaeWebView view = Pages.view(activity);

	private JsPromptResult result() {
		// The receiver does nothing; the shadow records whether the result was confirmed or
		// cancelled.
		return new JsPromptResult(r -> { });
	}

	/**
	 * Clicks a button on the latest dialog and runs the main looper, so the result is delivered
	 * before the caller checks it.
	 */
	private AlertDialog click(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		Pages.idle();
		return d;
	}

	@Test
	public void pageAlertConfirmAndPromptAnswerThroughWaeDialog() {
		WebChromeClient client = shadowOf(view).getWebChromeClient();
		JsPromptResult r = result();
		client.onJsAlert(view, "u", "hi", r);
		click(BUTTON_POSITIVE);
		// An alert has no answer, so closing it cancels the result.
		assertTrue(shadowOf(r).wasCancelled());
		r = result();
		client.onJsConfirm(view, "u", "sure?", r);
		click(BUTTON_POSITIVE);
		assertTrue(r.getResult());
		client.onJsConfirm(view, "u", "sure?", r = result());
		// The neutral button cancels the confirm rather than answering false.
		click(BUTTON_NEUTRAL);
		assertTrue(shadowOf(r).wasCancelled());
		WaeSettings.s().promptTitle = "Your name";
		client.onJsPrompt(view, "u", "name?", "bob", r = result());
		// The prompt title comes from WaeSettings.promptTitle, not from the page.
		assertEquals("Your name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("ann");
		click(BUTTON_POSITIVE);
		assertEquals("ann", r.getStringResult());
	}

	@Test
	public void jsonPromptHasNoButtonsAndAnswersOnTheSearchKey() {
		JsPromptResult r = result();
		// A message in JSON form sets the dialog's text and the input's IME action; 3 is
		// EditorInfo.IME_ACTION_SEARCH.
		view.waeWebChromeClient.onJsPrompt(view, "u", "{title:'Find',imeOptions:'3'}", "", r);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Find", shadowOf(d).getMessage());
		assertEquals(View.GONE, d.getButton(BUTTON_POSITIVE).getVisibility());
		EditText input = (EditText) shadowOf(d).getView();
		assertEquals(EditorInfo.IME_ACTION_SEARCH, input.getImeOptions());
		input.setText("ann");
		// The search key answers the prompt without the hidden OK button and does not cancel it.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Pages.idle();
		assertEquals("ann", r.getStringResult());
		assertFalse(shadowOf(r).wasCancelled());
	}

	@Test
	public void promptWithNoListenerClosesOnBackAndOnTheSearchKey() {
		// A null listener must still let Back and the search key close the dialog without failing.
		WaeDialog.prompt(activity, null, "name?", "", null);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		Pages.idle();
		WaeDialog.prompt(activity, null, "{title:'Find',imeOptions:'3'}", "", null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Pages.idle();
		assertFalse(d.isShowing());
	}

	@Test
	public void locationGoesOnlyToAPageThatMayCreateLocation() {
		boolean[] allowed = new boolean[1];
		// Location is only granted to a page that may create "Location".
		WaeSettings.s().permissions.put("file://", ":WAE.Permission:");
		view.waeWebChromeClient.onGeolocationPermissionsShowPrompt("file://", (o, allow, retain) -> allowed[0] = allow);
		assertFalse(allowed[0]);
		WaeSettings.s().permissions.put("file://", ":WAE.Permission:Location:");
		view.waeWebChromeClient.onGeolocationPermissionsShowPrompt("file://", (o, allow, retain) -> allowed[0] = allow);
		assertTrue(allowed[0]);
	}

	private boolean open() {
		// The transport must come back holding the new view, which also becomes the activity's top
		// view.
		Message msg = Message.obtain(new Handler(), 0, view.new WebViewTransport());
		return view.waeWebChromeClient.onCreateWindow(view, false, true, msg)
				&& ((android.webkit.WebView.WebViewTransport) msg.obj).getWebView() == activity.topView;
	}

	/**
	 * A closed window leaves the view count as before, is out of the views list and detached, and
	 * the first view is back on top.
	 */
	private void assertClosed(WaeWebView win, int count) {
		assertEquals(count, WaeWebView.totalViewsNum);
		assertFalse(activity.views.contains(win));
		assertSame(view, activity.topView);
		assertSame(activity.layout, view.getParent());
		assertNull(win.getParent());
	}

	@Test
	public void pageOpensWindowsUpToMaxViewCountAndThePageOrBackClosesThem() {
		int count = WaeWebView.totalViewsNum;
		// One more than the current count, so exactly one window can open.
		WaeSettings.s().maxViewCount = count + 1;
		assertTrue(open());
		WaeWebView win = activity.views.getFirst();
		Pages.wae(win)._callV(Pages.create(win, "WAE.Alias"), "setAlias", Pages.args("win"));
		assertFalse(open());
		// A second window goes over the limit: it is refused and a FATAL dialog is shown.
		assertEquals("FATAL", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		win.waeWebChromeClient.onCloseWindow(win);
		// Closing a window also drops the alias set by its page.
		assertFalse(WaeWebView.aliases.containsKey("win"));
		assertClosed(win, count);
		assertTrue(open());
		win = activity.views.getFirst();
		WaeSettings.s().backAction = WaeSettings.BackAction.CONFIRM;
		ShadowAlertDialog.reset();
		// Even under CONFIRM, Back with a window open closes that window and shows no dialog.
		activity.onBackPressed();
		assertClosed(win, count);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void closingTheLastWindowAsksToExit() {
		int count = WaeWebView.totalViewsNum;
		// Forced to 1 so this view counts as the last one; restored in finally so later tests see
		// the true count.
		WaeWebView.totalViewsNum = 1;
		try {
			view.waeWebChromeClient.onCloseWindow(view);
		} finally {
			WaeWebView.totalViewsNum = count;
		}
		// Closing the last window asks first; the activity finishes only on the positive button.
		click(BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fullScreenVideoTakesTheScreenUntilBack() {
		FrameLayout frame = new FrameLayout(activity);
		VideoView video = new VideoView(activity);
		video.setFocusableInTouchMode(true);
		frame.addView(video);
		video.requestFocus();
		// The focused video is taken out of the frame and becomes the top view; the callback hides
		// it again.
		view.waeWebChromeClient.onShowCustomView(frame, () -> view.waeWebChromeClient.onHideCustomView());
		assertSame(video, activity.topView);
		assertSame(activity.layout, video.getParent());
		// Back on the video runs the hide callback and returns the web view to the top.
		video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(view, activity.topView);
		frame.addView(video = new VideoView(activity));
		video.setFocusableInTouchMode(true);
		video.requestFocus();
		view.waeWebChromeClient.onShowCustomView(frame, () -> view.waeWebChromeClient.onHideCustomView());
		assertSame(video, activity.topView);
		// A new load reported while the video is shown also hides it.
		view.waeWebChromeClient.onProgressChanged(view, 10);
		assertSame(view, activity.topView);
	}
}
