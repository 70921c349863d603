package com.prisavo.wae.jsobject;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.prisavo.wae.WaeEventSender;
import com.prisavo.wae.WaePersistentJsObject;

public class EventSender extends WaePersistentJsObject {

	@Override
	protected void init() {

	}
	
	/**
	 * send keycode
	 * deliver key which called by js.
	 * @param key
	 */
	public void sendKey(int key) {
		// Posts a single key code through the shared event sender.
		WaeEventSender.getEventSender().postKeyEvent(new int[] { key });
	}
	
	/**
	 * click or focus
	 * deliver focus or click method which called by js.
	 * @param x
	 * @param y
	 */
	public void focus(final int x, final int y) {
		Log.d("wae","EventSender focus : "+x+":"+y);
		// Taps are dropped while the view is not in the foreground.
		if (!this.view.isForeground){
			return;
		}
		System.out.println("will Handle "+x+" <-->"+y);
		this.view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("event", "focus start:"+System.currentTimeMillis());
				// x and y are scaled into view pixels; for example, x = 100 at scale 1.5 becomes
				// 150.
				float scale = view.getScale();
				float rawX = x * scale;
				float rawY = y * scale;
				MotionEvent downTouchEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(),android.view.MotionEvent.ACTION_DOWN,rawX, rawY, 0);
				MotionEvent moveTouchEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(),MotionEvent.ACTION_MOVE,rawX + 1, rawY + 1, 0);
				MotionEvent upTouchEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(),MotionEvent.ACTION_UP,rawX + 1, rawY + 1, 0);
				
				// the tap is dispatched twice when the activity handles clicks itself
				int times=1;
				if (view.activity.isHandleClickByMyself){
					times=2;
				}
				
				for(int i=0;i<times;i++){
					view.dispatchTouchEvent(downTouchEvent);
					view.dispatchTouchEvent(moveTouchEvent);
					view.dispatchTouchEvent(upTouchEvent);
				}
				// The three events are reused on every pass, so they are recycled only after the
				// loop.
				downTouchEvent.recycle();
				moveTouchEvent.recycle();
				upTouchEvent.recycle();
				Log.d("wae","EventSender really focus point: "+rawX+":"+rawY);
			}
		});
		

		
	}

}
