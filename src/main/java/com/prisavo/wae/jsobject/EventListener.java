package com.prisavo.wae.jsobject;

import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.util.ArrayList;

/**
 * Persistent JS object that forwards listened key codes to the page.
 */
public class EventListener extends WaePersistentJsObject {
	private static EventListener eventListener = null;

	@Override
	protected void init() {
		if (this.view.activity.listenerKeys == null) {
			this.view.activity.listenerKeys = new ArrayList<Integer>(4);
		}

	}
	public EventListener() {
		super();
		// The newest instance replaces the previous one as the target of the static sendKeyEvent.
		eventListener = this;
	}
	

	/**
	 * Add a keyCode into eventListeenerKeys list.
	 * 
	 * @param keyCode
	 *            : press key code
	 */
	public void add(String keyCode) {
		// init() recreates the list, since remove() and clear() set it to null.
		init();
		// Throws NumberFormatException for non-numeric input; the same code can be added more than
		// once.
		this.view.activity.listenerKeys
				.add(Integer.parseInt(keyCode.trim()));
	}

	/**
	 * Remove a keyCode from eventListeenerKeys list.
	 * 
	 * @param keyCode
	 *            : pressKeyCode
	 */
	public void remove(String keyCode) {
		init();
		// A boxed Integer makes this remove(Object), removing one occurrence by value rather than
		// by index.
		this.view.activity.listenerKeys.remove(new Integer(keyCode.trim()));
		// null is what stands for "no listened keys".
		if (this.view.activity.listenerKeys.isEmpty()) {
			this.view.activity.listenerKeys = null;
		}
	}

	/**
	 * Clear all eventListeener.
	 */
	public void clear() {
		if(this.view.activity.listenerKeys!=null){
			this.view.activity.listenerKeys.clear();
			this.view.activity.listenerKeys = null;
		}
	}

	/**
	 * Activity's keydown Event listener.
	 * 
	 * @param keyCode
	 *            is KeyEvent keyCode.
	 */
	private void sendKeyEventInner(int keyCode) {
		MessageManager.sendMessage(this.view,this.objectId, "KeyEvent",
				keyCode);
	}
	
	
	/**
	 * Activity's keydown Event listener.
	 * @param keyCode
	 *            is KeyEvent keyCode.
	 */
	public static void sendKeyEvent(int keyCode) {
		System.out.println("sendKeyEvent"+keyCode);
		// Throws NullPointerException if no EventListener has been created yet.
		eventListener.sendKeyEventInner(keyCode);
	}
}
