package com.prisavo.tools.file;

import android.content.Context;

import java.io.File;

/**
 * Paths in the inner flash: the app's files dir and the app's folder under it.
 */
public class SystemStorageUtil {
	private static SystemStorageUtil systemStorageUtil = null;
	private Context context;

	private SystemStorageUtil() {
	}

	/**
	 * The one instance of the process; it uses the application context of the latest caller.
	 */
	public static synchronized SystemStorageUtil getSystemStorageUtil(Context context) {
		if (systemStorageUtil == null) systemStorageUtil = new SystemStorageUtil();
		systemStorageUtil.context = context.getApplicationContext();
		return systemStorageUtil;
	}

	/** The root of the inner flash: the app's files dir. */
	public File getRootFile() {
		return context.getFilesDir();
	}

	public String getRootPath() {
		return getRootFile().getAbsolutePath();
	}

	/** getRootPath()/<package name> */
	public String getAppRootPath() {
		return getRootPath() + "/" + context.getPackageName();
	}
}
