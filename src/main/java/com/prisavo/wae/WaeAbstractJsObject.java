package com.prisavo.wae;

import android.util.Log;

public abstract class WaeAbstractJsObject {
	// see cate()
	public static final int CATE_GENERAL = 0;
	public static final int CATE_SINGLETON = 1;
	public static final int CATE_PERSISTENT = 2;
	public static final int CATE_SHARED = 3;

	/**
	 * Shared counter. Each instance takes the next value at construction, starting at 1.
	 */
	private static int totalObjectCount = 1;
	protected WaeWebView view;
	protected int objectId = totalObjectCount ++;
	/**
	 * Drops the package prefix, so com.prisavo.wae.jsobject.Foo gives "Foo".
	 */
	protected String JsInterfaceName = this.getClass().getName().replaceAll("com.prisavo.wae.jsobject.", "");

	/**
	 * Return the catalogue of a JsObject, one of the CATE_* constants.
	 * CATE_GENERAL is the default value for this function.
	 */
	public int cate() {
		return CATE_GENERAL;
	}

	/**
	 * Id value can bring different js objects which have the same name together.
	 */
	public int getObjectId() {
		return objectId;
	}

	protected WaeAbstractJsObject() {
		Log.v("wae", "Class is " + JsInterfaceName);
	}


	protected abstract void init();

	protected void setWebView(WaeWebView v) {
		view = v;
		// init() runs after view is assigned, so subclasses can use view inside init().
		init();
	}

	public String getJsInterfaceName() {
		return JsInterfaceName;
	}

	public void destory() {
		view = null;
		// After this, getJsInterfaceName returns null.
		JsInterfaceName = null;
		Log.d("wae", this + "will destory ");
	}
	
	@Override
	protected void finalize()throws Throwable{
		Log.d("wae_object", "In finalize , true gc this object "+ this);
		super.finalize();
	}
}
