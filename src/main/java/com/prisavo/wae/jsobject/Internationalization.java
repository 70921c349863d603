package com.prisavo.wae.jsobject;

import com.prisavo.tools.res.StringUtils;
import com.prisavo.wae.WaeAbstractJsObject;

/**
 * Localized strings for pages and for the framework's own dialogs.
 */
public class Internationalization extends WaeAbstractJsObject {

	@Override
	protected void init() {
	}

	public static String get(String key, String defaultValue) {
		String value = StringUtils.get(key);
		return value == null ? defaultValue : value;
	}
}
