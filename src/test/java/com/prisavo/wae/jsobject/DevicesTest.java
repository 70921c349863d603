/*
 * Checks what the Devices object reports for a fixed screen configuration: display size, status
 * bar height, Android ID and SDK level.
 */
package com.prisavo.wae.jsobject;

import static org.junit.Assert.*;

import android.provider.Settings;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	@Test
	@Config(qualifiers = "w640dp-h360dp-hdpi")
	public void reportsDisplayStatusBarAndIdentity() throws Exception {
		// screenInfo is a static cache; clearing it makes this test measure its own configuration
		// instead of one left by an earlier test.
		Field cached = Devices.class.getDeclaredField("screenInfo");
		cached.setAccessible(true);
		cached.set(null, null);
		HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView v = Pages.view(a);
		WaeJsObjectHelper w = Pages.wae(v);
		int id = Pages.create(v, "Devices");
		// getUuid returns the ANDROID_ID set here.
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		// 640x360 dp at hdpi scale 1.5 gives 960x540 pixels.
		assertEquals("{\"width\":960,\"height\":540}", w._callS(id, "getSystemDisplayInfo", null));
		assertEquals(38, w._callI(id, "getStatusBarHeight", null));
		assertEquals("abc", w._callS(id, "getUuid", null));
		// The SDK level Robolectric runs this test under.
		assertEquals(35, w._callI(id, "getSDKVersion", null));
	}
}
