/*
 * Net.NetworkManager is tested against shadow ConnectivityManager and WifiManager services. It
 * reads the active network and formats status and address data as brace strings. It calls
 * onNetChanged on the page for CONNECTIVITY_ACTION broadcasts, but only after
 * setNetListener(true). A further test checks that its broadcast receiver is unregistered when the
 * page starts loading another URL.
 */
package com.prisavo.wae.jsobject.Net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.*;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.*;

import com.prisavo.iseemovie.live.HuanTaiActivity;
import com.prisavo.wae.*;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
	HuanTaiActivity a = Pages.start(HuanTaiActivity.class);
	WaeWebView v = Pages.view(a);
	WaeJsObjectHelper w = Pages.wae(v);
	ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
	/**
	 * One intent object is reused for every broadcast in a test, so an extra put on it stays for
	 * later sends.
	 */
	Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

	private NetworkInfo net(int type) {
		// Builds a connected, available network of the given type for the shadow to report.
		return ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void givesStatusAndTellsChangesWhenListening() {
		int id = Pages.create(v, "Net.NetworkManager");
		shadowOf(cm).setActiveNetworkInfo(net(ConnectivityManager.TYPE_ETHERNET));
		assertTrue(w._callS(id, "getNetStatus", null).matches("\\{type: .*, state: CONNECTED/CONNECTED, .*isAvailable: true}"));
		a.sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, net(ConnectivityManager.TYPE_WIFI)));
		Pages.idle();
		// A broadcast sent before setNetListener(true) reaches no page callback.
		assertFalse(Pages.lastUrl(v).contains("onNetChanged"));
		w._callV(id, "setNetListener", Pages.args(true));
		a.sendBroadcast(change);
		Pages.idle();
		assertTrue(Pages.lastUrl(v).contains("wae[" + id + "].onNetChanged("));
	}

	@Test
	public void wifiAndLanInfoByActiveNetwork() throws Exception {
		int id = Pages.create(v, "Net.NetworkManager");
		WifiManager wm = a.getSystemService(WifiManager.class);
		DhcpInfo d = new DhcpInfo();
		d.ipAddress = 0x0501A8C0;
		d.gateway = 0x0101A8C0;
		shadowOf(wm).setDhcpInfo(d);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("tv");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
		shadowOf(wm).setConnectionInfo(info);
		shadowOf(cm).setActiveNetworkInfo(net(ConnectivityManager.TYPE_WIFI));
		assertTrue(w._callS(id, "getNetDhcoInfo", null).startsWith("{IPADDR:192.168.1.5,GATEWAY:192.168.1.1,"));
		// The SSID may come with or without quotes, so the pattern allows both.
		assertTrue(w._callS(id, "getNetInfo", null).matches("\\{IPADDR: 192.168.1.5,SSID: \"?tv\"?, .*"));
		// With ethernet active, SSID prints as null even though wifi info is still set.
		shadowOf(cm).setActiveNetworkInfo(net(ConnectivityManager.TYPE_ETHERNET));
		assertTrue(w._callS(id, "getNetInfo", null).contains("SSID: null"));
	}

	@Test
	public void offlineGivesNoneAndNoInfo() {
		Pages.create(v, "Net.NetworkManager");
		// Calling the object made by _create directly skips the string bridge; the object created
		// through the page also exists, so the callback check matches any id.
		NetworkManager n = (NetworkManager) w._create("Net.NetworkManager");
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("{type: none}", n.getNetStatus());
		// With no active network, both info getters return empty strings.
		assertEquals("", n.getNetInfo());
		assertEquals("", n.getNetDhcoInfo());
		n.setNetListener(true);
		a.sendBroadcast(change);
		Pages.idle();
		assertTrue(Pages.lastUrl(v).contains("].onNetChanged("));
	}

	@Test
	public void receiverGoesWithThePageObject() {
		Pages.create(v, "Net.NetworkManager");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		int before = app.getReceiversForIntent(change).size();
		// Starting a new page drops the page's objects, which leaves one receiver fewer for this
		// intent.
		v.waeWebViewClient.onPageStarted(v, "file:///next.html", null);
		assertEquals(before - 1, app.getReceiversForIntent(change).size());
	}
}
