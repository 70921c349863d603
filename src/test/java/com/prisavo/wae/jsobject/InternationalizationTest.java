/*
 * Checks that Internationalization returns a string loaded from resources, and the given default
 * for an unknown key.
 */
package com.prisavo.wae.jsobject;

import static org.junit.Assert.*;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.tools.res.ResourceUtils;
import com.prisavo.wae.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternationalizationTest {

	@Test
	public void givesLoadedStringOrTheDefault() {
		HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
		WaeWebView v = Pages.view(a);
		int id = Pages.wae(v)._createobj("Internationalization");
		// The "license/" strings must be loaded before get can find license_confirm.
		ResourceUtils.getResourceUtils(a, "license/");
		assertEquals("Confirm", Pages.wae(v)._callS(id, "get", Pages.args("license_confirm", "x")));
		assertEquals("EXIT ?", Pages.wae(v)._callS(id, "get", Pages.args("TAG_EXIT", "EXIT ?")));
	}
}
