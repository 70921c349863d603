package com.prisavo.wae.jsobject.DATA;

import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers for SimpleFile.
 */
public class File {

	public static String readAll(String path) {
		try {
			return FileUtils.readFileToString(new java.io.File(removeFilePrefix(path)), "UTF-8");
		} catch (IOException e) {
			// A missing or unreadable file reads as an empty string, not as an error.
			return "";
		}
	}

	public static String removeFilePrefix(String path) {
		return path.startsWith("file://") ? path.substring("file://".length()) : path;
	}

	public static boolean createFile(String path) {
		java.io.File f = new java.io.File(removeFilePrefix(path));
		try {
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns whether the file exists afterwards, so a file that was already there also gives
		// true; an IOException is only printed.
		return f.exists();
	}
}
