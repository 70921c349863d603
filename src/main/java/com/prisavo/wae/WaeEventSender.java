package com.prisavo.wae;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Simulator of user inputs: ok keys, navigation keys, keyboard inputs, and
 * gestures
 */
public class WaeEventSender extends Thread {

	/**
	 * One sender per process, with one worker thread.
	 */
	private static WaeEventSender sender = null;

	private Instrumentation instrumentation = new Instrumentation();

	/**
	 * Represents a keycode array. Information obtained via
	 * {@link #postKeyEvent(int...)}.
	 */
	int[] keyCodes = null;

	/**
	 * Represents the keycode. Information obtained via
	 * {@link #postLongPressKeyEvent(int)}.
	 */
	int longPressKeyCode = -1;

	/**
	 * Represents the pointer coordinative. Information obtained via
	 * {@link #postLongPressPointerEvent(int,int)}.
	 */
	int[] longPressPointer = null;

	/**
	 * Represents an array of coordinative. The first two are the starting
	 * coordinative and the last two are the ending coordinative. If it is more
	 * than 2 coordinatives, the coordinatives in the holes are linking points
	 * of the two ends. Information obtained via
	 * {@link #postPointerEvent(int...)}
	 */
	int[] pointerPos = null;

	/**
	 * The worker thread starts as soon as the sender is constructed.
	 */
	private WaeEventSender() {
		start();
	}

	/**
	 * Send pointer event.
	 * 
	 * @param action
	 *            One of {@link MotionEvent#ACTION_DOWN},
	 *            {@link MotionEvent#ACTION_MOVE}, {@link MotionEvent#ACTION_UP}
	 *            .
	 * @param x
	 *            The x coordinate of pointer position, in pixels.
	 * @param y
	 *            The y coordinate of pointer position, in pixels.
	 */
	private void sendMotionEvent(int action, int x, int y) {
		try {
			// Down time and event time are equal. Failures are ignored so the worker loop keeps
			// running.
			instrumentation.sendPointerSync(MotionEvent.obtain(SystemClock
					.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y,
					0));
		} catch (Exception e) {
		}
	}

	/**
	 * Handles various messages.
	 */
	private void processEvent() {

		// Key Event
		if (keyCodes != null) {
			// Each code is sent as a down/up pair, in array order.
			for (int i = 0; i < keyCodes.length; i++) {
				try {
					// send ACTION_DOWN and ACTION_UP key-event on the
					// application's message queue
					instrumentation.sendKeyDownUpSync(keyCodes[i]);
				} catch (Exception e) {
				}
			}
			// Handled requests are cleared so the next wake does not replay them.
			keyCodes = null;
		}

		// Long Press Key Event
		if (longPressKeyCode != -1) {
			// The key is held down for the system long-press timeout. A refused key is dropped,
			// as in the other sends, so the worker loop keeps running.
			try {
				instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN,
						longPressKeyCode));
				try {
					this.sleep(ViewConfiguration.getLongPressTimeout());
				} catch (InterruptedException e) {
				}
				instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP,
						longPressKeyCode));
			} catch (Exception e) {
			}
			longPressKeyCode = -1;
		}

		// Long Press Pointer Event
		if (longPressPointer != null) {
			int x = longPressPointer[0];
			int y = longPressPointer[1];

			// send ACTION_DOWN event
			sendMotionEvent(MotionEvent.ACTION_DOWN, x, y);

			// number of 200 ms steps covering the long-press timeout
			int count = ViewConfiguration.getLongPressTimeout() / 200;

			// count + 1 moves: with a 500 ms timeout, count is 2, giving 3 moves over 600 ms, just
			// past the timeout.
			for (int i = 0; i < count + 1; i++) {
				// send ACTION_MOVE event
				sendMotionEvent(MotionEvent.ACTION_MOVE, x, y);
				try {
					this.sleep(200);
				} catch (InterruptedException e) {
				}
			}

			// send ACTION_UP event
			sendMotionEvent(MotionEvent.ACTION_UP, x, y);

			longPressPointer = null;
		}

		// Pointer Event
		if (pointerPos != null) {
			// Expects (x, y) pairs. An odd length throws on the last index outside any catch,
			// which ends the worker thread.
			for (int i = 0; i < pointerPos.length; i += 2) {
				int x = pointerPos[i];
				int y = pointerPos[i + 1];

				// send ACTION_DOWN event
				if (i == 0) {
					// A single pair gives down, move and up at one point, which acts as a tap.
					sendMotionEvent(MotionEvent.ACTION_DOWN, x, y);
				}

				// send ACTION_MOVE event
				sendMotionEvent(MotionEvent.ACTION_MOVE, x, y);

				// send ACTION_UP event
				if (i >= pointerPos.length - 2) {
					sendMotionEvent(MotionEvent.ACTION_UP, x, y);
				}
			}
			pointerPos = null;
		}

	}

	@Override
	public void run() {
		// Each wake handles every pending kind of request. Posts block while processing runs.
		// Several posts before a wake keep only the latest of each kind.
		while (true) {
			synchronized (this) {
				processEvent();
				try {
					this.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Posts a pointer gesture and wakes the sender thread.
	 * 
	 * @param xy
	 *            An array of coordinate value. The first two values are the
	 *            starting coordinate, and the last two values are the ending
	 *            coordinate. If there are more than two values, the holes are
	 *            linking points between the two ends.
	 */
	public synchronized void postPointerEvent(int... xy) {
		// The caller's array itself is kept, so changing it before processing changes the gesture.
		pointerPos = xy;
		this.notify();
	}

	/**
	 * Posts long press of pointer event.
	 * 
	 * @param x
	 *            The x coordinate of pointer position, in pixels.
	 * @param y
	 *            The y coordinate of pointer position, in pixels.
	 */
	public synchronized void postLongPressPointerEvent(int x, int y) {
		longPressPointer = new int[2];
		longPressPointer[0] = x;
		longPressPointer[1] = y;
		this.notify();
	}

	/**
	 * Posts long press of key event.
	 * 
	 * @param k
	 *            Key code of key event.
	 */
	public synchronized void postLongPressKeyEvent(int k) {
		longPressKeyCode = k;
		this.notify();
	}

	/**
	 * Posts one or more key event.The key event is performed in order.
	 * 
	 * @param k
	 *            Vararg, key code array.
	 */
	public synchronized void postKeyEvent(int... k) {
		keyCodes = k;
		this.notify();
	}

	/**
	 * Sends the given key events directly on the calling thread, in order.
	 * 
	 * @see #postKeyEvent(int...)
	 */
	public synchronized void postKeyEvent(KeyEvent... k) {
		// Runs on the calling thread, not the worker. It also drops any int key codes still
		// waiting to be processed. Instrumentation refuses these calls on the main thread.
		for (int i = 0; i < k.length; i++) {
			try {
				instrumentation.sendKeySync(k[i]);
			} catch (Exception e) {
			}
		}
		keyCodes = null;
	}

	/**
	 * Lazily creates the single sender, which starts its thread.
	 */
	public static WaeEventSender getEventSender() {
		if (sender == null) {
			sender = new WaeEventSender();
		}
		return sender;
	}
}
