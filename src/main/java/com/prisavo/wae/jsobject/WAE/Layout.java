/*
 * Script object with no members beyond an empty init hook.
 */
package com.prisavo.wae.jsobject.WAE;

import com.prisavo.wae.WaeAbstractJsObject;

public class Layout extends WaeAbstractJsObject {
	@Override
	protected void init() {
		
	}
	
}
