/*
 * Script object with an empty init and no members of its own.
 */
package com.prisavo.wae.jsobject.UI;

import com.prisavo.wae.WaeAbstractJsObject;

public class Tcp extends WaeAbstractJsObject {
	@Override
	protected void init() {
	}
}
