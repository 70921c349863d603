package com.prisavo.wae.jsobject;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.prisavo.wae.WaePersistentJsObject;

import java.util.HashMap;

/**
 * Persistent JS object that edits the static key remapping table and the kongshu touch mode.
 */
public class EventTransition extends WaePersistentJsObject {

	@Override
	protected void init() {

	}
	/**
	 * Static, so the mappings are shared by all instances and kept across page loads. A later put
	 * for the same input key replaces the earlier mapping.
	 */
	public static final HashMap<Integer, Integer> keysTransition = new HashMap<Integer, Integer>(6);

	/**
	 * Open default transition.
	 * <br> key up ==> key w
	 * <br> key down ==> key s
	 * <br> key left ==> key a
	 * <br> key right ==> key d
	 * <br> key center ==> key f
	 * <br> key enter ==> key f
	 * 
	 */
	public void openDefaultTransition() {
		keysTransition.put(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W);
		keysTransition.put(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S);
		keysTransition.put(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A);
		keysTransition.put(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D);
		keysTransition.put(KeyEvent.KEYCODE_DPAD_CENTER,KeyEvent.KEYCODE_F);
		keysTransition.put(KeyEvent.KEYCODE_ENTER,KeyEvent.KEYCODE_F);
	}
	
	/**
	 * add keys transition, input keys and mapping to keys should be equal in quantity.
	 * 
	 * <br><br><b>Example:</b>
	 * <br> inputKeys = new int[] { KeyEvent.KEYCODE_DPAD_UP,KeyEvent.KEYCODE_DPAD_DOWN,KeyEvent.KEYCODE_DPAD_CENTER};
	 * <br> MappingKeys = new int[] { KeyEvent.KEYCODE_U,KeyEvent.KEYCODE_D,KeyEvent.KEYCODE_SPACE};
	 * <br>mean keyCode  <b>KEYCODE_DPAD_UP</b> will send <b>KEYCODE_U</b> , <b>KEYCODE_DPAD_DOWN</b> ==> <b>KEYCODE_D</b> , <b>KEYCODE_DPAD_CENTER</b> ==> <b>KEYCODE_SPACE</b>
	 * 
	 * @param inputKeys : you want to listening the original keyCode.
	 * @param mappingKeys : mapping keyCode.
	 * 
	 */
	public void addKeysTransition(int[] inputKeys, int[] mappingKeys) {
		
		// When the lengths differ, nothing is added and only a warning is logged.
		if (inputKeys.length == mappingKeys.length) {
			for (int i = 0; i < mappingKeys.length; i++) {
				keysTransition.put(inputKeys[i], mappingKeys[i]);
			}
		} else {
			Log.w("wae",
					"In Class EventTransition Func addKeysTransition() inputKeys's length ".concat(" isn't equal ")
					.concat("mappingKeys's length"));
		}
	}
	
	
	/**
	 * add a keyCode transition.
	 * 
	 * <br><br><b>Example:</b>
	 * <br> addKeyTransition(KeyEvent.KEYCODE_DPAD_UP,KeyEvent.KEYCODE_U);
	 * 
	 * @param inputKey : you want to listening the original keyCode.
	 * @param mappingKey : mapping keyCode.
	 */
	public void addKeyTransition(int inputKey, int mappingKey) {
		keysTransition.put(inputKey, mappingKey);
	}
	
	/**
	 * remove a keyCode transition.
	 * 
	 * @param addedKey : The keyCode you want to remove.
	 */
	public void removeKeyTransition(int addedKey) {
		keysTransition.remove(addedKey);
	}
	
	/**
	 * clear all transition keys.
	 * 
	 */
	public void clear() {
		keysTransition.clear();
	}
	
	/**
	 * Set the key event interval.
	 * 
	 * @param keySpacingInterval : The time interval between sending two keys.
	 */
	public void setKeySpacingInterval(long keySpacingInterval){
		// Stored on the activity for all key events; this class does not read it.
		this.view.activity.mKeySpacingInterval=keySpacingInterval;
	}
	
	/**
	 * If EventTransition.isKongshuTransform() is true , you will open kongshu mode.
	 */
	private boolean kongshuTransform = false;

	public boolean isKongshuTransform(){
		return kongshuTransform;
	}

	/**
	 * Set kongshu mode. Touching the screen will send keyCode
	 * KEYCODE_DPAD_CENTER.
	 */
	public void setKongshuTransition() {
		kongshuTransform = true;
		// Every touch event, including moves and lifts, becomes a full center key press. Returning
		// true stops the view from handling the touch itself.
		this.view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DPAD_CENTER));
				view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_DPAD_CENTER));
				return true;
			}
		});
	}

	private long beforeTime = 0L;
	private long pressDuring = 3000L;

	/**
	 * Set a smart kongshu mode. Only marks kongshu mode as enabled.
	 */
	public void setKongshuSmartTransition() {
		kongshuTransform = true;
	}

	/**
	 * close kongshu mode.
	 */
	public void removeKongshuTransition() {
		kongshuTransform = false;
		// Clears whatever touch listener the view has, not only the one set by
		// setKongshuTransition.
		this.view.setOnTouchListener(null);
	}
}
