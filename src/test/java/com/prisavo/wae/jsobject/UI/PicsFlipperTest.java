/*
 * A local server serves a 4x4 PNG for most paths and a 9x9 PNG for /b/ paths. UI.PicsFlipper's
 * showPicOnUrl downloads a picture and saves it under flipper_pic, named by the MD5 of its URL. It
 * shows the picture in the second child of pic_flipper_layout with a trimmed caption and an
 * animation, and hides the first child. release(true) takes the layout down and deletes the saved
 * files.
 */
package com.prisavo.wae.jsobject.UI;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.tools.MD5Util;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeWebView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicsFlipperTest {

	@Test
	public void downloadsAPictureAndFlipsItInWithItsCaption() throws Exception {
		// Two pictures of different size and pixel format, so their PNG bytes differ.
		ByteArrayOutputStream png = new ByteArrayOutputStream(), png2 = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Bitmap.createBitmap(9, 9, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, png2);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] body = (x.getRequestURI().getPath().startsWith("/b/") ? png2 : png).toByteArray();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			WaeActivity a = Pages.start(HuanTaiActivity.class);
			WaeWebView view = Pages.view(a);
			WaeJsObjectHelper wae = Pages.wae(view);
			int id = Pages.create(view, "UI.PicsFlipper");
			wae._callV(id, "init", Pages.args(320, 240, 0, 0));
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a/sea.png";
			// The caption " Sea " is shown trimmed as "Sea".
			wae._callV(id, "showPicOnUrl", Pages.args(url, " Sea ", 8, 300, 9, 300));
			ViewGroup shown = (ViewGroup) a.pic_flipper_layout.getChildAt(1);
			assertEquals(View.VISIBLE, shown.getVisibility());
			assertEquals(View.GONE, a.pic_flipper_layout.getChildAt(0).getVisibility());
			assertNotNull(((ImageView) shown.getChildAt(0)).getDrawable());
			assertEquals("Sea", ((TextView) shown.getChildAt(1)).getText().toString());
			assertNotNull(shown.getAnimation());
			// The saved name is the MD5 of the whole URL, so two addresses ending in the same file
			// name get different files.
			File saved = new File(a.getFilesDir(), "flipper_pic/" + MD5Util.getMD5Str(url));
			assertEquals(png.size(), saved.length());
			// a picture of another address with the same file name is kept apart
			wae._callV(id, "showPicOnUrl", Pages.args(url.replace("/a/", "/b/"), "", 8, 300, 9, 300));
			// Compares the bytes themselves, not only the size, against the first 4x4 picture.
			assertArrayEquals(png.toByteArray(), Files.readAllBytes(saved.toPath()));
			// With true, release also deletes the downloaded files and clears the activity's
			// layout field.
			wae._callV(id, "release", Pages.args(true));
			assertNull(a.pic_flipper_layout);
			// shown's parent is the flipper layout, which is now detached from its own parent.
			assertNull(shown.getParent().getParent());
			assertFalse(saved.exists());
		} finally {
			// Stops the server even when an assertion fails, freeing the port.
			server.stop(0);
		}
	}
}
