/*
 * Sets the default locale to Taiwan and checks that getAndroidLocation returns it in lower case as
 * "zh_tw".
 */
package com.prisavo.wae.jsobject;

import static org.junit.Assert.*;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Test
	public void givesTheDefaultLocaleInLowerCase() {
		WaeWebView v = Pages.view(Pages.start(HuanTaiActivity.class));
		Locale.setDefault(Locale.TAIWAN);
		assertEquals("zh_tw", Pages.wae(v)._callS(Pages.create(v, "Location"), "getAndroidLocation", null));
	}
}
