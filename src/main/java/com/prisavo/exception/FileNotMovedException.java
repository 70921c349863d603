package com.prisavo.exception;

/**
 * A file the code needs has not been moved (copied out of the assets) to where it is looked for.
 */
public class FileNotMovedException extends Exception {
	private static final long serialVersionUID = 1L;

	public FileNotMovedException(String message) {
		super(message);
	}
}
