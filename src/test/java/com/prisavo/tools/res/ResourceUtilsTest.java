/*
 * Checks that ResourceUtils builds views and reads strings from XML kept in an assets folder
 * rather than from compiled Android resources. The first test inflates a layout from the
 * "license/" folder into a given parent. The second builds a small apk zip whose assets hold
 * default and French values, serves it through a context wrapper, and confirms that under the "fr"
 * qualifier the French string replaces the default one.
 */
package com.prisavo.tools.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

	@Test
	public void extractViewBuildsTheTaggedTreeUnderRoot() {
		Context app = RuntimeEnvironment.getApplication();
		FrameLayout root = new FrameLayout(app);
		// extractView adds the built tree to the parent passed in and also returns its top view.
		LinearLayout top = (LinearLayout) ResourceUtils.getResourceUtils(app, "license/")
				.extractView("license_error_need_retry_layout", root);
		assertSame(top, root.getChildAt(0));
		assertEquals(LinearLayout.VERTICAL, top.getOrientation());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, top.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, top.getLayoutParams().height);
		// The third child of the vertical layout is the row of buttons.
		LinearLayout buttons = (LinearLayout) top.getChildAt(2);
		assertEquals(LinearLayout.HORIZONTAL, buttons.getOrientation());
		assertTrue(buttons.findViewWithTag("license_exit_Btn") instanceof Button);
		assertEquals(4, buttons.getChildCount());
	}

	@Test
	@Config(qualifiers = "fr")
	public void stringsOfTheLanguageFolderWinOverTheDefaults() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getCacheDir(), "t.apk");
		// Asset paths inside an apk start with "assets/", so these entries appear as t/values and
		// t/values-fr.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/t/values/s.xml"));
			zip.write(("<resources><string name='t_a'>A</string><string name='t_b'> B </string>"
					+ "<string-array name='t_c'><item>1</item><item>2</item></string-array>"
					+ "<plurals name='t_p'><item quantity='other'>%d</item></plurals></resources>").getBytes());
			zip.putNextEntry(new ZipEntry("assets/t/values-fr/s.xml"));
			// Only t_a is given in French; every other name must fall back to the default file.
			zip.write("<resources><string name='t_a'>Af</string></resources>".getBytes());
		}
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		// getAssets returns the zip's assets; getApplicationContext returns the wrapper itself, so
		// a lookup through the application context still reaches them.
		Context context = new ContextWrapper(app) {
			public AssetManager getAssets() {
				return assets;
			}

			public Context getApplicationContext() {
				return this;
			}
		};
		ResourceUtils res = ResourceUtils.getResourceUtils(context, "t/");
		// "Af" comes from values-fr; " B " is trimmed to "B".
		assertEquals("Af B", res.getString("t_a") + " " + res.getString("t_b"));
		// A string-array keeps the order of its items.
		assertEquals("[1, 2]", java.util.Arrays.toString(res.getStringArray("t_c")));
		// StringUtils.get yields null for a plurals entry.
		assertNull(StringUtils.get("t_p", 2));
	}
}
