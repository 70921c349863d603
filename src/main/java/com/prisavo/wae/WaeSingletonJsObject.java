package com.prisavo.wae;

/**
 * A page-facing object made once per page: WaeJsObjectHelper keeps it in its singletonObjectPool.
 */
public abstract class WaeSingletonJsObject extends WaeAbstractJsObject {

	@Override
	public int cate() {
		return CATE_SINGLETON;
	}
}
