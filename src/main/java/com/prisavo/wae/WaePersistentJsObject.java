package com.prisavo.wae;

/**
 * A page-facing object that outlives page loads: WaeJsObjectHelper keeps one per name in its
 * persistentObjectPool and tells it when a new page is initialized.
 */
public abstract class WaePersistentJsObject extends WaeAbstractJsObject {

	public WaePersistentJsObject() {
	}

	public WaePersistentJsObject(WaeWebView view) {
		setWebView(view);
	}

	@Override
	public int cate() {
		return CATE_PERSISTENT;
	}

	/**
	 * Called when a page of the view has been initialized.
	 */
	protected void onPageInitialized() {
	}
}
