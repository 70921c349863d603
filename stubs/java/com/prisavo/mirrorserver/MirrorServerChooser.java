/*
 * Stand-in for the maker's native mirror chooser, which can't be had here. With no mirrors known,
 * it gives the address it was given.
 */
package com.prisavo.mirrorserver;

import android.content.Context;

import com.prisavo.exception.FileNotMovedException;

public class MirrorServerChooser {

	public MirrorServerChooser(Context context) {
	}

	public String getMirrorServerUrl(String url) throws FileNotMovedException {
		return url;
	}
}
