/*
 * Downloads a URL into a shared folder under the system storage root on the application's thread
 * pool. It returns the target path at once and later reports the outcome through MessageManager as
 * Success or Failure, with the URL and the path.
 */
package com.prisavo.wae.jsobject.Net;

import com.prisavo.tools.DownloadeUtil;
import com.prisavo.tools.MD5Util;
import com.prisavo.tools.file.SystemStorageUtil;
import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.io.IOException;

public class Downloader extends WaePersistentJsObject {
	private static final String DOWNLOAD_FOLDER_NAME = "/sharedDownload";

	@Override
	protected void init() {
	}

	public String downloadToSharedInnerFlash(final String url) {
		System.out.println("downloadToSharedInnerFlash url is :" + url);

		String result =null;
		
		// A null or blank URL sends a Failure message with empty fields and returns an empty
		// string, with no download.
		if (url == null || url.trim().length() <= 0) {
			MessageManager.sendMessage(view, objectId, "Failure", "", "");
			result = "";
		} else {
			final String dirName = SystemStorageUtil.getSystemStorageUtil(
					view.activity).getRootFile()+ DOWNLOAD_FOLDER_NAME;
			// The name is the URL's MD5 plus its suffix, so the same URL always maps to the same
			// file; for example, .../a/b.apk keeps .apk.
			final String filename = MD5Util.getMD5Str(url) + getSuffix(url);
			result = dirName + "/" + filename;
			final String savedPath = result;

			view.activity.application.threadPool.execute(new Runnable() {
				public void run() {
					try {
						DownloadeUtil.download(view.activity, url, dirName,
								filename, true);
						MessageManager.sendMessage(view, objectId, "Success",
								url, savedPath);
					} catch (IOException e) {
						e.printStackTrace();
						MessageManager.sendMessage(view, objectId, "Failure",
								url, savedPath);
					}
				}
			});
		}

		return result;
	}

	private String getSuffix(String url) {
		int lastIndex = url.lastIndexOf('.');

		// Only a dot after the last slash starts a suffix, so the host's dots are not taken.
		if (lastIndex != -1 && lastIndex > url.lastIndexOf('/')) {
			return url.substring(lastIndex);
		} else {
			return "";
		}
	}
}
