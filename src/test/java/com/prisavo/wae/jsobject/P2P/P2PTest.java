/*
 * Starts and stops P2P through the page bridge, checking that both calls return true and that
 * P2PHandler's static isP2PStarted flag follows them.
 */
package com.prisavo.wae.jsobject.P2P;

import static org.junit.Assert.*;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.p2p.P2PHandler;
import com.prisavo.wae.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P2PTest {

	@Test
	public void startsAndStops() {
		WaeWebView v = Pages.view(Pages.start(HuanTaiActivity.class));
		WaeJsObjectHelper w = Pages.wae(v);
		int id = Pages.create(v, "P2P.P2P");
		assertTrue(w._callB(id, "startP2P", null));
		// The flag is static, so it is read straight from the class without a handler instance.
		assertTrue(P2PHandler.isP2PStarted);
		assertTrue(w._callB(id, "stopP2P", null));
		assertFalse(P2PHandler.isP2PStarted);
	}
}
