/*
 * Lets page script change settings of the host activity's window and the app-wide back-key
 * behaviour. The two boolean methods switch a single window flag on or off: full screen, or
 * turning the screen on. setExitType writes the shared WaeSettings back action.
 */
package com.prisavo.wae.jsobject.UI;

import android.view.WindowManager.LayoutParams;

import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.WaeSettings;

public class UISettings extends WaeAbstractJsObject {

	@Override
	protected void init() {

	}

	public void setFullScreen(boolean visible) {
		// Passing the flag as both value and mask changes only that bit and leaves the window's
		// other flags as they were.
		if (visible)
			this.view.activity.getWindow().setFlags(
					LayoutParams.FLAG_FULLSCREEN,
					LayoutParams.FLAG_FULLSCREEN);
		else
			this.view.activity.getWindow().clearFlags(
					LayoutParams.FLAG_FULLSCREEN);

	}

	public void set(boolean visible) {
		if (visible)
			this.view.activity.getWindow().setFlags(
					LayoutParams.FLAG_TURN_SCREEN_ON,
					LayoutParams.FLAG_TURN_SCREEN_ON);
		else
			this.view.activity.getWindow().clearFlags(
					LayoutParams.FLAG_TURN_SCREEN_ON);

	}

	/**
	 * Only the four exact, case-sensitive names change the setting. Any other string, including
	 * null, leaves the current backAction as it is.
	 */
	public void setExitType(String exitType) {
		if ("SKIP".equals(exitType))
			WaeSettings.s().backAction = WaeSettings.BackAction.SKIP;
		else if ("EXIT".equals(exitType))
			WaeSettings.s().backAction = WaeSettings.BackAction.EXIT;
		else if ("EXIT_LAST".equals(exitType))
			WaeSettings.s().backAction = WaeSettings.BackAction.EXIT_LAST;
		else if ("CONFIRM".equals(exitType))
			WaeSettings.s().backAction = WaeSettings.BackAction.CONFIRM;
	}

}
