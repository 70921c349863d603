/*
 * Reports the default locale lowercased, so en_US comes back as en_us.
 */
package com.prisavo.wae.jsobject;

import com.prisavo.wae.WaeAbstractJsObject;

import java.util.Locale;

public class Location extends WaeAbstractJsObject {

	@Override
	protected void init() { }

	public String getAndroidLocation(){
		
		return Locale.getDefault().toString().toLowerCase();
	}
}
