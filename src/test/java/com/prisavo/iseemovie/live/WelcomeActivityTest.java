/*
 * Runs the welcome screen against a local HTTP server that serves a small peerconfig body, and
 * waits until the navigation screen has been started and the file has content. It then checks that
 * the welcome screen is finishing and that the html assets were copied under tvata. It also checks
 * that native/license is executable, that the body was saved unchanged, that P2P is marked started
 * and that the software update service was started.
 */
package com.prisavo.iseemovie.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;

import com.prisavo.p2p.P2PHandler;
import com.prisavo.wae.Pages;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import dallavan.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Set before the activity starts; the Welcome subclass hands it out in place of the default
	 * peerconfig string.
	 */
	static String peerconfig;

	/** The welcome screen with its peerconfig address pointed at the test's server. */
	public static class Welcome extends WelcomeActivity {
		/**
		 * Built once and cached, so every later getString call goes through the same override.
		 */
		Resources res;

		@Override
		public Resources getResources() {
			if (res == null) {
				Resources b = super.getResources();
				res = new Resources(b.getAssets(), b.getDisplayMetrics(), b.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Only the peerconfig resource is replaced; every other id falls through
						// to the real resources.
						return id == R.string.default_peerconfig_str ? peerconfig : super.getString(id);
					}
				};
			}
			return res;
		}
	}

	@Test
	public void copiesAssetsFetchesPeerconfigStartsP2PAndUpdateAndOpensNavigation() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] body = "[peer]\nhost=1".getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		peerconfig = "http://127.0.0.1:" + server.getAddress().getPort() + "/peerconfig.ini";
		// Reset so the later assertion shows that this run started P2P.
		P2PHandler.isP2PStarted = false;
		try {
			Welcome activity = Pages.start(Welcome.class);
			File root = new File(activity.getFilesDir(), "tvata");
			File peer = new File(root, "native/peerconfig.ini");
			Set<String> started = new HashSet<String>();
			// Started activities are drained and collected on each poll, since the navigation
			// screen may be started before the peerconfig file has content.
			Pages.await(() -> {
				Intent next;
				while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
					started.add(next.getComponent().getClassName());
				}
				return started.contains(VideoNavigationActivity.class.getName()) && peer.length() > 0;
			});
			assertTrue(activity.isFinishing());
			assertTrue(new File(root, "html/index.html").exists());
			assertTrue(new File(root, "native/license").canExecute());
			assertEquals("[peer]\nhost=1", new String(Files.readAllBytes(peer.toPath())));
			assertTrue(P2PHandler.isP2PStarted);
			assertEquals("com.prisavo.app.SoftUpdateService", shadowOf(RuntimeEnvironment.getApplication())
					.getNextStartedService().getComponent().getClassName());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop(0);
		}
	}
}
