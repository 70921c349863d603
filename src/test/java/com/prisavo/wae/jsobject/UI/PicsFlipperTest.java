package com.prisavo.wae.jsobject.UI;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.Pages;
import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeWebView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicsFlipperTest {

	@Test
	public void downloadsAPictureAndFlipsItInWithItsCaption() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, png.size());
			x.getResponseBody().write(png.toByteArray());
			x.close();
		});
		server.start();
		try {
			WaeActivity a = Pages.start(HuanTaiActivity.class);
			WaeWebView view = Pages.view(a);
			WaeJsObjectHelper wae = Pages.wae(view);
			int id = Pages.create(view, "UI.PicsFlipper");
			wae._callV(id, "init", Pages.args(320, 240, 0, 0));
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sea.png";
			wae._callV(id, "showPicOnUrl", Pages.args(url, " Sea ", 8, 300, 9, 300));
			ViewGroup shown = (ViewGroup) a.pic_flipper_layout.getChildAt(1);
			assertEquals(View.VISIBLE, shown.getVisibility());
			assertEquals(View.GONE, a.pic_flipper_layout.getChildAt(0).getVisibility());
			assertNotNull(((ImageView) shown.getChildAt(0)).getDrawable());
			assertEquals("Sea", ((TextView) shown.getChildAt(1)).getText().toString());
			assertNotNull(shown.getAnimation());
			File saved = new File(a.getFilesDir(), "flipper_pic/sea.png");
			assertEquals(png.size(), saved.length());
			wae._callV(id, "release", Pages.args(true));
			assertNull(a.pic_flipper_layout);
			assertNull(shown.getParent().getParent());
			assertFalse(saved.exists());
		} finally {
			server.stop(0);
		}
	}
}
