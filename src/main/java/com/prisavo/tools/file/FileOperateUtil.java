package com.prisavo.tools.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * The app's tvata folder in its files dir, and the copy of the html/ and native/ assets into it.
 */
public class FileOperateUtil {
	private static final String TAG = "FileOperateUtil";
	private static final String[] ASSETS_FOLDERS = { "html", "native" };
	private static FileOperateUtil fileOperateUtil = null;
	private Context context;

	private FileOperateUtil() {
	}

	/**
	 * The one instance of the process; it uses the application context of the latest caller.
	 */
	public static synchronized FileOperateUtil getFileOperateUtil(Context context) {
		if (fileOperateUtil == null) fileOperateUtil = new FileOperateUtil();
		fileOperateUtil.context = context.getApplicationContext();
		return fileOperateUtil;
	}

	/** <files dir>/tvata */
	public String getRootPath() {
		return context.getFilesDir().getAbsolutePath() + "/tvata";
	}

	/** getRootPath()/native */
	public String getRootNativePath() {
		return getRootPath() + "/native";
	}

	/**
	 * Copies the asset folders html/ and native/ with their sub-folders under getRootPath().
	 * A file that exists already is replaced only when isCovered.
	 */
	public synchronized void moveAssetsFiles2Data(boolean isCovered) {
		AssetManager assets = context.getAssets();
		for (String folder : ASSETS_FOLDERS) {
			try {
				copyAssets(assets, folder, isCovered);
			} catch (IOException e) {
				Log.e(TAG, "copy of assets " + folder + " failed", e);
			}
		}
	}

	private void copyAssets(AssetManager assets, String path, boolean isCovered) throws IOException {
		String[] names = assets.list(path);
		if (names != null && names.length > 0) {
			for (String name : names) copyAssets(assets, path + "/" + name, isCovered);
			return;
		}
		// An empty list means path is a file.
		File target = new File(getRootPath(), path);
		if (isCovered || !target.exists()) FileUtils.copyInputStreamToFile(assets.open(path), target);
	}
}
