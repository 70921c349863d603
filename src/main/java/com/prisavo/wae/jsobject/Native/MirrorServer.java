/*
 * Looks up a mirror server URL for an input URL: init builds a MirrorServerChooser from the view's
 * activity, getServerAddr delegates to it, and destory drops it before the superclass cleanup.
 */
package com.prisavo.wae.jsobject.Native;

import android.util.Log;

import com.prisavo.exception.FileNotMovedException;
import com.prisavo.mirrorserver.MirrorServerChooser;
import com.prisavo.wae.WaeAbstractJsObject;

public class MirrorServer extends WaeAbstractJsObject {
	private MirrorServerChooser chooser = null;

	public String getServerAddr(String byInputUrl) {
		String result = null;
		try{
			result = chooser.getMirrorServerUrl(byInputUrl);
		}catch(FileNotMovedException e){
			e.printStackTrace();
			Log.e("MirrorServer", "native code is't exist!");
		}
		
		return result;
	}

	@Override
	protected void init() {
		chooser = new MirrorServerChooser(view.activity);
	}

	@Override
	public void destory() {
		chooser = null;
		super.destory();
	}

}
