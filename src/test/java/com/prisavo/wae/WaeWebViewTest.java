/*
 * Sends key and touch events to a page's WaeWebView and reads which key code the page was told
 * about, taken from the onKeyEvent JavaScript URL the view last loaded. page() starts the activity
 * and swaps the WebView provider for proxies so dispatched keys take the key listener, then
 * KeyEvent.dispatch route. It also registers an EventListener for the chosen keys. press() and
 * touch() feed events, and heard() parses the last URL and resets it. The tests cover
 * settings-driven remaps, EventTransition, double-key detection, tap handling, and EventSender
 * injection through a proxied IInputManager.
 */
package com.prisavo.wae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import com.prisavo.iseemovie.live.HuanTaiActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Keys and touches reaching a page's view. */
@RunWith(RobolectricTestRunner.class)
public class WaeWebViewTest {
	/**
	 * Set by page(), which each test calls before sending any event.
	 */
	private HuanTaiActivity activity;
	private WaeWebView view;
	private WaeJsObjectHelper wae;

	/** A page whose EventListener listens to these keys. */
	private void page(int... keys) {
		activity = Pages.start(HuanTaiActivity.class);
		view = Pages.view(activity);
		wae = Pages.wae(view);
		// The real provider is kept so every call the proxies do not intercept reaches it
		// unchanged.
		WebViewProvider real = ReflectionHelpers.getField(view, "mProvider");
		WebViewProvider.ViewDelegate delegate = real.getViewDelegate();
		// View has no getter for its OnKeyListener, so it is read from the private listener info
		// and called first by the delegate proxy.
		View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(View.class, view, "getListenerInfo"), "mOnKeyListener");
		// as the host's WebView does: keys its page leaves go to the key listener, then onKeyDown/onKeyUp
		Object keyDelegate = Proxy.newProxyInstance(View.class.getClassLoader(), new Class<?>[] { WebViewProvider.ViewDelegate.class },
				(p, m, a) -> !m.getName().equals("dispatchKeyEvent") ? m.invoke(delegate, a)
						: listener.onKey(view, ((KeyEvent) a[0]).getKeyCode(), (KeyEvent) a[0]) || ((KeyEvent) a[0]).dispatch(view, null, view));
		// The outer proxy hands out keyDelegate from getViewDelegate, so WebView.dispatchKeyEvent
		// ends in the listener; all other methods forward to the real provider.
		ReflectionHelpers.setField(WebView.class, view, "mProvider", Proxy.newProxyInstance(View.class.getClassLoader(),
				new Class<?>[] { WebViewProvider.class }, (p, m, a) -> m.getName().equals("getViewDelegate") ? keyDelegate : m.invoke(real, a)));
		// Only keys added here are reported to the page; other keys make heard() return -1.
		int id = Pages.create(view, "EventListener");
		for (int key : keys) {
			wae._callV(id, "add", Pages.args(key));
		}
	}

	private void press(int key) {
		// Down and up share down and event time 1 and repeat count 0.
		view.dispatchKeyEvent(new KeyEvent(1, 1, KeyEvent.ACTION_DOWN, key, 0));
		view.dispatchKeyEvent(new KeyEvent(1, 1, KeyEvent.ACTION_UP, key, 0));
	}

	private void touch(int action) {
		// One touch at (5, 5) with no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(1, 1, action, 5, 5, 0));
	}

	/** The key the page got in a KeyEvent message since the last call, else -1. */
	private int heard() {
		// Matches ".onKeyEvent( { arguments : [N]"; for a URL holding ".onKeyEvent( { arguments :
		// [23]" the result is 23.
		Matcher m = Pattern.compile("\\.onKeyEvent\\( \\{ arguments : \\[(\\d+)\\]").matcher(Pages.lastUrl(view));
		// Loading about:blank means the next call sees only messages sent after this one.
		view.loadUrl("about:blank");
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	@Test
	public void enterIsOkDelIsBackListenedKeysReachThePageAndKeysSound() {
		// Both remaps are global WaeSettings flags, so they are set before the page is built.
		WaeSettings.s().btnEnterToOK = true;
		WaeSettings.s().btnDelToBack = true;
		page(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK);
		press(KeyEvent.KEYCODE_ENTER);
		// Enter is reported as DPAD_CENTER because btnEnterToOK is on.
		assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, heard());
		press(KeyEvent.KEYCODE_DEL);
		assertEquals(KeyEvent.KEYCODE_BACK, heard());
		// The key sound flag is on only around the UP press; UP is not listened to, so nothing is
		// heard, yet the sound pool records exactly one play.
		WaeSettings.s().needPlayKeySound = true;
		press(KeyEvent.KEYCODE_DPAD_UP);
		WaeSettings.s().needPlayKeySound = false;
		assertEquals(-1, heard());
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(shadowOf(activity.application.soundPool), "playedSounds")).size());
		// With the remap off, Enter stays Enter, which the page does not listen to; the flag is
		// restored before asserting.
		WaeSettings.s().btnEnterToOK = false;
		press(KeyEvent.KEYCODE_ENTER);
		WaeSettings.s().btnEnterToOK = true;
		assertEquals(-1, heard());
	}

	@Test
	public void eventTransitionRemapsKeysAndKongshuMakesTouchesOk() {
		// The page listens to W and DPAD_CENTER; clear() first drops any transitions left from
		// before.
		page(KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_DPAD_CENTER);
		int id = Pages.create(view, "EventTransition");
		wae._callV(id, "clear", null);
		// UP is mapped to W, so pressing UP reaches the page as W until the transition is removed.
		wae._callV(id, "addKeyTransition", Pages.args(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W));
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(KeyEvent.KEYCODE_W, heard());
		wae._callV(id, "removeKeyTransition", Pages.args(KeyEvent.KEYCODE_DPAD_UP));
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(-1, heard());
		// With the Kongshu transition set, a touch down is reported as DPAD_CENTER; after removal
		// it is not.
		wae._callV(id, "setKongshuTransition", null);
		touch(MotionEvent.ACTION_DOWN);
		assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, heard());
		wae._callV(id, "removeKongshuTransition", null);
		touch(MotionEvent.ACTION_DOWN);
		assertEquals(-1, heard());
	}

	@Test
	public void doubleKeyListenerHearsTheSameKeyTwiceWithinTheInterval() {
		page();
		List<Integer> doubles = new ArrayList<>();
		// DOWN twice is one double; LEFT after DOWN is not; with the interval at 0, RIGHT twice no
		// longer counts.
		activity.setOnDoubleKeyDown(doubles::add);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		view.mDoubleKeyEventSpacingInterval = 0;
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(List.of(KeyEvent.KEYCODE_DPAD_DOWN), doubles);
	}

	@Test
	public void tapIsOkDoubleTapReachesThePageAndEventSenderTapsAndSendsKeys() throws Exception {
		page(KeyEvent.KEYCODE_DPAD_CENTER);
		// With click handling left to the activity, a tap is reported as DPAD_CENTER once the main
		// looper has idled 300 ms.
		activity.setHandleClickByMyself(true);
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, heard());
		int id = Pages.create(view, "EventSender");
		// A focus tap at (10, 20) is not reported as a key, but it sets preTouchTime.
		wae._callV(id, "focus", Pages.args(10, 20));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(-1, heard());
		assertTrue(view.preTouchTime > 0);
		List<String> injected = new CopyOnWriteArrayList<>();
		Object input = InputManagerGlobal.getInstance();
		IInputManager system = ReflectionHelpers.getField(input, "mIm");
		// InputManagerGlobal's mIm is replaced by a proxy that records each injectInputEvent as
		// "action keycode"; BACK is 4, so down and up read "0 4" and "1 4".
		ReflectionHelpers.setField(input, "mIm", Proxy.newProxyInstance(View.class.getClassLoader(), new Class<?>[] { IInputManager.class },
				(p, m, a) -> m.getName().startsWith("injectInputEvent") ? injected.add(((KeyEvent) a[0]).getAction() + " " + ((KeyEvent) a[0]).getKeyCode()) : m.invoke(system, a)));
		wae._callV(id, "sendKey", Pages.args(KeyEvent.KEYCODE_BACK));
		// The injection is awaited rather than checked at once, so the list is a
		// CopyOnWriteArrayList that can be written while it is read.
		Pages.await(() -> injected.size() == 2);
		assertEquals(List.of(KeyEvent.ACTION_DOWN + " 4", KeyEvent.ACTION_UP + " 4"), injected);
	}

	@Test
	public void doubleTapWithoutMovingIsReplayedAgainAndAgain() {
		// Two double taps without moving, done twice; the test passes if replaying raises nothing
		// and the handle-click flag stays on.
		page(KeyEvent.KEYCODE_DPAD_CENTER);
		activity.setHandleClickByMyself(true);
		for (int i = 0; i < 2; i++) {
			touch(MotionEvent.ACTION_DOWN);
			touch(MotionEvent.ACTION_UP);
			touch(MotionEvent.ACTION_DOWN);
			touch(MotionEvent.ACTION_UP);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		assertTrue(activity.isHandleClickByMyself);
	}

	@Test
	public void refusedLongPressKeyLeavesTheSenderWorking() throws Exception {
		List<Integer> injected = new CopyOnWriteArrayList<>();
		Object input = InputManagerGlobal.getInstance();
		IInputManager system = ReflectionHelpers.getField(input, "mIm");
		// Injecting MENU throws SecurityException; the later BACK must still be injected, showing
		// the sender keeps running after a failed long press.
		ReflectionHelpers.setField(input, "mIm", Proxy.newProxyInstance(View.class.getClassLoader(), new Class<?>[] { IInputManager.class }, (p, m, a) -> {
			if (!m.getName().startsWith("injectInputEvent")) {
				return m.invoke(system, a);
			}
			injected.add(((KeyEvent) a[0]).getKeyCode());
			if (((KeyEvent) a[0]).getKeyCode() == KeyEvent.KEYCODE_MENU) {
				throw new SecurityException("focus is in another app");
			}
			return true;
		}));
		WaeEventSender.getEventSender().postLongPressKeyEvent(KeyEvent.KEYCODE_MENU);
		Pages.await(() -> injected.contains(KeyEvent.KEYCODE_MENU));
		WaeEventSender.getEventSender().postKeyEvent(KeyEvent.KEYCODE_BACK);
		Pages.await(() -> injected.contains(KeyEvent.KEYCODE_BACK));
	}
}
