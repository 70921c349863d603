/*
 * Receives the key code of a double event from its caller.
 */
package com.prisavo.wae.app;

public interface IOccurDoubleEventListener {
	void onOccurDoubleEvent(int keyCode);
}
