package com.prisavo.tools;

/**
 * Tells the caller how an operation ended.
 */
public interface IOperaterResultNotice {
	void onOperaterSuccess();

	void onOperaterFinish();

	void onOperaterFailure();
}
