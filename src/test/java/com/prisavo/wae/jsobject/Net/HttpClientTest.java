package com.prisavo.wae.jsobject.Net;

import static org.junit.Assert.*;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
	WaeWebView v = Pages.view(a);
	WaeJsObjectHelper w = Pages.wae(v);
	int id = Pages.create(v, "Net.HttpClient");
	/**
	 * Counts every request the server gets, so each reply differs: hello1, hello2 and so on.
	 */
	int hits;
	HttpServer server;
	String base;

	private void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// The counter goes up before the text is built, so the first reply is hello1.
			byte[] b = ("hello" + ++hits).getBytes();
			x.getResponseHeaders().add("X-Tv", "yes");
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/gone") ? 404 : 200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// server is null when a test fails before serve() runs.
		if (server != null) server.stop(0);
	}

	private String call(String method, Object... args) {
		return w._callS(id, method, Pages.args(args));
	}

	@Test
	public void getsSyncAndAsyncFromTheServer() throws Exception {
		serve();
		assertEquals("hello1", call("getWithSync", base + "/a"));
		call("getWithAsync", base + "/a");
		// This is the second request, so the body is hello2, reported to oncomplete with status
		// 200.
		Pages.await(() -> Pages.lastUrl(v).contains("wae[" + id + "].oncomplete("));
		assertTrue(Pages.lastUrl(v).contains(",200,\"hello2\""));
	}

	@Test
	public void codesFilesAssetsCacheCallbackAndHeaders() throws Exception {
		serve();
		// A non-200 reply gives this message text, not the body.
		assertEquals("Response Code is 404", call("getWithSync", base + "/gone"));
		// start returns the status code of the request.
		assertEquals(200, w._callI(id, "start", Pages.args(base + "/a")));
		File f = new File(a.getFilesDir(), "p.txt");
		Files.write(f.toPath(), "local".getBytes());
		assertEquals("local", call("getWithSync", "file://" + f));
		// For a local file the page is told code 400, even though the body itself is returned.
		assertTrue(Pages.lastUrl(v).contains(",400,\"local\""));
		assertTrue(call("getWithSync", "file:///android_asset/html/index.html").startsWith("<!DOCTYPE html>"));
		// With cache return on, the second request to /c gives back the first body instead of a
		// new counter value.
		w._callV(id, "setReturnCacheData", Pages.args(true));
		String first = call("getWithSync", base + "/c");
		assertEquals(first, call("getWithSync", base + "/c"));
		// The header comes back in the JSON-like text under the name "X-tv".
		assertTrue(call("getResponseHeaders", base + "/a").contains("\"X-tv\":\"yes\""));
		call("getDataAsyncByCallBack", "file://" + f, "got");
		// The callback named "got" is called with the file's content as its arguments.
		Pages.await(() -> Pages.lastUrl(v).contains("got({ arguments : [\"local\"] })"));
	}
}
