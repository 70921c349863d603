package com.prisavo.wae.jsobject.Net;

import static org.junit.Assert.*;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.zip.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipHtmlLoaderTest {

	@Test
	public void fetchesUnpacksAndLoadsThePageThenLoadsItAtOnce() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Closing the stream finishes the archive, so zip.size() is final before the server sends
		// it.
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("ui/index.html"));
			z.write("<p>zip</p>".getBytes());
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/site.wak", x -> {
			x.sendResponseHeaders(200, zip.size());
			x.getResponseBody().write(zip.toByteArray());
			x.close();
		});
		server.start();
		HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView v = Pages.view(a);
		WaeJsObjectHelper w = Pages.wae(v);
		int id = Pages.create(v, "Net.ZipHtmlLoader");
		// The path is the archive "/site.wak" followed by the entry "/ui/index.html"; the server
		// context matches the longer path by prefix.
		String[] url = Pages.args("http://127.0.0.1:" + server.getAddress().getPort() + "/site.wak/ui/index.html");
		w._callB(id, "load", url);
		Pages.await(() -> Pages.lastUrl(v).endsWith("/ui/index.html"));
		// Stripping the scheme leaves the local file path.
		String page = Pages.lastUrl(v).substring("file://".length());
		assertTrue(page.startsWith(a.getFilesDir() + "/tvata/ziphtml/"));
		assertEquals("<p>zip</p>", new String(Files.readAllBytes(Paths.get(page))));
		// A blank page first, so the next load's URL is a visible change.
		v.loadUrl("about:blank");
		w._callB(id, "load", url);
		// No wait here: with the unpacked page present, load brings it up inside the call.
		assertEquals("file://" + page, Pages.lastUrl(v));
		Files.delete(Paths.get(page));
		v.loadUrl("about:blank");
		w._callB(id, "load", url);
		// With the file gone, the page appears only after a new fetch, so the test waits.
		Pages.await(() -> Pages.lastUrl(v).equals("file://" + page));
	}
}
