/*
 * Wraps a named SharedPreferences opened with a mode chosen by a small number, and holds one
 * editor made when it is built. Each factory call opens the preferences again and makes a new
 * editor. Changes made through editor take effect only after its commit or apply.
 */
package com.prisavo.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences in the inner flash, with their editor.
 */
public class InnerFlashSharedPeference {
	public SharedPreferences.Editor editor;
	private SharedPreferences preferences;

	private InnerFlashSharedPeference(SharedPreferences preferences) {
		this.preferences = preferences;
		editor = preferences.edit();
	}

	/**
	 * mode 1: private; 2: world readable; 3: world readable and world writeable.
	 */
	@SuppressWarnings("deprecation")
	public static InnerFlashSharedPeference getInnerFlashSharedPeference(Context context, String name, int mode) {
		// Any mode other than 2 or 3, such as 1 or 0, opens the preferences private.
		int contextMode = Context.MODE_PRIVATE;
		if (mode == 2) contextMode = Context.MODE_WORLD_READABLE;
		else if (mode == 3) contextMode = Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE;
		return new InnerFlashSharedPeference(context.getSharedPreferences(name, contextMode));
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}
}
