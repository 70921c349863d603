package com.prisavo.wae.jsobject.WAE;

import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.WaeSettings;
import com.prisavo.wae.WaeWebView;

import java.util.Map.Entry;

/**
 * Tells which page objects the view's current page may create, from WaeSettings.permissions:
 * the entry whose key the page URL starts with, else "default".
 */
public class Permission extends WaePersistentJsObject {

	public Permission() {
	}

	public Permission(WaeWebView view) {
		super(view);
	}

	@Override
	protected void init() {
	}

	public boolean can(String name) {
		String url = view == null ? null : view.getUrl();
		String entry = WaeSettings.s().permissions.get("default");
		if (url != null) {
			for (Entry<String, String> e : WaeSettings.s().permissions.entrySet()) {
				if (!"default".equals(e.getKey()) && url.startsWith(e.getKey())) {
					entry = e.getValue();
					break;
				}
			}
		}
		return entry != null && entry.toLowerCase().contains((":" + name + ":").toLowerCase());
	}
}
