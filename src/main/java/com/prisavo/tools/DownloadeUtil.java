package com.prisavo.tools;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class DownloadeUtil {
	/**
	 * GETs url into dirName/fileName, making the folders. A file that exists already is kept
	 * unless isCovered. A reply other than 200 throws.
	 */
	public static void download(Context context, String url, String dirName, String fileName,
			boolean isCovered) throws IOException {
		File file = new File(dirName, fileName);
		if (file.exists() && !isCovered) return;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " for " + url);
			FileUtils.copyInputStreamToFile(conn.getInputStream(), file);
		} finally {
			conn.disconnect();
		}
	}
}
