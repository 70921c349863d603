/*
 * Exposes the hosting WebView's settings to script: reading and replacing the user-agent string,
 * and clearing its cache, including files on disk.
 */
package com.prisavo.wae.jsobject.WAE;

import com.prisavo.wae.WaeAbstractJsObject;

public class Browser extends WaeAbstractJsObject {
		
	@Override
	protected void init() {
		
	}

	
	public String userAgent() {
		return view.getSettings().getUserAgentString();
	}

	public void setUserAgent(String useragent) {
		view.getSettings().setUserAgentString(useragent);
	}

	public void clearCache() {
		view.clearCache(true);
	}

	public void setProxy(String proxyStr) {
		view.setHttpAuthUsernamePassword("10.0.0.172", "", "", "");
	}
}
