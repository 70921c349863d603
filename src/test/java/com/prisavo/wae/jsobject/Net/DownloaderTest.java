/*
 * Net.Downloader is run against a local HttpServer that serves "file" under /f paths.
 * downloadToSharedInnerFlash returns the target path at once. The file goes in sharedDownload in
 * the files dir, named by the md5 hex of the whole URL plus the URL's extension. Success or
 * failure is reported to the page later, as onSuccess or onFailure. The test waits for each report
 * before it reads the file or moves on.
 */
package com.prisavo.wae.jsobject.Net;

import static org.junit.Assert.*;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.*;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	@Test
	public void savesUnderItsMd5NameOrTellsFailure() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Contexts match by path prefix, so "/f.txt" and "/f" both reach this handler, while
		// "/no.txt" gets the server's default 404.
		server.createContext("/f", x -> {
			// The declared length of 4 matches the four bytes of "file".
			x.sendResponseHeaders(200, 4);
			x.getResponseBody().write("file".getBytes());
			x.close();
		});
		server.start();
		HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView v = Pages.view(a);
		WaeJsObjectHelper w = Pages.wae(v);
		int id = Pages.create(v, "Net.Downloader");
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.txt";
		String path = w._callS(id, "downloadToSharedInnerFlash", Pages.args(url));
		assertEquals(a.getFilesDir() + "/sharedDownload/" + DigestUtils.md5Hex(url) + ".txt", path);
		// The path is returned before the body is written, so the content is read only after
		// onSuccess reaches the page.
		Pages.await(() -> Pages.lastUrl(v).contains("].onSuccess("));
		assertEquals("file", new String(Files.readAllBytes(Paths.get(path))));
		w._callS(id, "downloadToSharedInnerFlash", Pages.args(url.replace("f.txt", "no.txt")));
		Pages.await(() -> Pages.lastUrl(v).contains("].onFailure("));
		// With no extension in the URL, the saved name is the bare md5 hex.
		String bare = url.replace("f.txt", "f");
		path = w._callS(id, "downloadToSharedInnerFlash", Pages.args(bare));
		assertEquals(a.getFilesDir() + "/sharedDownload/" + DigestUtils.md5Hex(bare), path);
		Pages.await(() -> Pages.lastUrl(v).contains("].onSuccess("));
		assertEquals("file", new String(Files.readAllBytes(Paths.get(path))));
		server.stop(0);
	}
}
