/*
 * Reports the device's network state to the page's script side as brace-wrapped "key: value" text.
 * init obtains the connectivity and Wi-Fi services and registers one connectivity broadcast
 * receiver, which pushes a "NetChanged" message through sendUpdate only while setNetListener(true)
 * is in effect. getNetStatus, getNetInfo and getNetDhcoInfo answer on demand; the last two use the
 * Wi-Fi readers when the active network is Wi-Fi and otherwise read interface eth0 by running
 * shell commands. destory unregisters the receiver, and every query relies on the services fetched
 * in init.
 */
package com.prisavo.wae.jsobject.Net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.prisavo.tools.CommandExecutor;
import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * This class listens to the network state changes. 
 */
public class NetworkManager extends WaeAbstractJsObject {

        private static final String LOG_TAG="NetworkManager";
        public static final String TYPE_WIFI = "wifi";
        public static final String TYPE_UNKNOWN = "unknown";
        public static final String TYPE_NONE = "none";
        public static final String WIMAX = "wimax";
        public static final String WIFI = "wifi";
        public static int NOT_REACHABLE = 0;
        public static int REACHABLE_VIA_CARRIER_DATA_NETWORK = 1;
        public static int REACHABLE_VIA_WIFI_NETWORK = 2;
        /**
         * Both managers are set in init. getNetInfo and getNetDhcoInfo return an empty string
         * while connectivityManager is null; the other queries use these fields directly.
         */
        ConnectivityManager connectivityManager;
        WifiManager wifiManager=null;
        /**
         * Last NetworkInfo seen, written both by the broadcast receiver and by getNetStatus; each
         * writer formats the value it just stored, so the field only holds the latest one.
         */
        private NetworkInfo mNetworkInfo = null;
        /**
         * Gate for pushing change messages: broadcasts still arrive while it is false but are
         * dropped without sending anything.
         */
        private boolean mIsListeningNetChange = false;
        
        BroadcastReceiver receiver = null;


        @Override
        protected void init() {
                connectivityManager = (ConnectivityManager) view.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                wifiManager = (WifiManager) view.activity.getSystemService(Context.WIFI_SERVICE);
                
        	// Listen to connectivity events
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // The null check keeps a second init from registering another receiver; destory
                // resets the field, so a later init registers a fresh one.
                if (receiver == null) {
                        receiver = new BroadcastReceiver() {

                                @Override
                                public void onReceive(Context context, Intent intent) {
                                	if(mIsListeningNetChange){
                                        // The NetworkInfo comes from the broadcast extra rather
                                        // than a fresh query, so it describes the network whose
                                        // state changed, not necessarily the active one.
                                        mNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                                        sendUpdate(mNetworkInfo);
                                	}
                                }
                        };
                        // Registered on the activity without a handler, so onReceive runs on the
                        // main thread until destory unregisters it.
                        view.activity.registerReceiver(receiver, intentFilter);
                }
        }

        //Js  exec function 
        public String getNetStatus(){
        	// getActiveNetworkInfo returns null when nothing is connected, which getNetworkInfo
        	// turns into "{type: none}".
        	mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        	return getNetworkInfo(mNetworkInfo);
        }
        
        //Js invoke
        public void setNetListener(boolean isNeedListen){
        	mIsListeningNetChange = isNeedListen;
        }
        
        public String getNetDhcoInfo() {
            String retDhcoInfo="";
        	// No service or no active network gives an empty string, not the "{type: none}" text
        	// that getNetStatus returns in the same situation.
        	if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
            	retDhcoInfo="";
            	return retDhcoInfo;
            }

            int type = connectivityManager.getActiveNetworkInfo().getType();
            switch (type) {
                    case ConnectivityManager.TYPE_WIFI:
                    	retDhcoInfo = getWifiDhcpInfo();
                    	break;
                    // Every type other than Wi-Fi, mobile data included, is read from eth0.
                    default:
                    	retDhcoInfo = getLANDhcpInfo();
                    	break;
            }
            return retDhcoInfo;
    	}
        
        public String getNetInfo() {
            String retNetInfo="";
        	if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
            	retNetInfo="";
            	return retNetInfo;
            }

            int type = connectivityManager.getActiveNetworkInfo().getType();
            switch (type) {
                    case ConnectivityManager.TYPE_WIFI:
                    	retNetInfo =  getWifiInfo();
                    	break;
                    default:
                    	retNetInfo =  getLANInfo();
                    	break;
            }
            return retNetInfo;
    	}
    
	/**
	 * Converts each address field of DhcpInfo to dotted text via intToInetAddress and appends
	 * leaseDuration as the raw number. It does not check the active network type itself.
	 */
	public String getWifiDhcpInfo() {
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// ip
		StringBuffer dhcpInfoBuf = new StringBuffer();
		dhcpInfoBuf.append("{").append("IPADDR:")
				.append(this.intToInetAddress(dhcpInfo.ipAddress)).append(",");

		// gateway
		dhcpInfoBuf.append("GATEWAY:")
				.append(this.intToInetAddress(dhcpInfo.gateway)).append(",");
		//netmask
		dhcpInfoBuf.append("NETMASK:")
				.append(this.intToInetAddress(dhcpInfo.netmask)).append(",");
		//dns1
		dhcpInfoBuf.append("DNS1:")
				.append(this.intToInetAddress(dhcpInfo.dns1)).append(",");
		// dns2
		dhcpInfoBuf.append("DNS2:")
				.append(this.intToInetAddress(dhcpInfo.dns2)).append(",");
		// DHCP_SERVER
		dhcpInfoBuf.append("DHCPServer:")
				.append(this.intToInetAddress(dhcpInfo.serverAddress))
				.append(",");
		// LEASE
		dhcpInfoBuf.append("LEASE:").append(dhcpInfo.leaseDuration).append("}");
		System.out.println(dhcpInfoBuf.toString());
		return dhcpInfoBuf.toString();
	}

	/**
	 * Only the IP address is read for wired links; the Wi-Fi-only keys are filled with the literal
	 * text null so the result has the same keys as getWifiInfo.
	 */
	public String getLANInfo() {
		StringBuilder lanNetStr=new StringBuilder();
		String ip=null;
	    try {
	    		String ifconfig="ifconfig eth0";
			    InputStream is=CommandExecutor.getCommandConsoleWithBlock(ifconfig);
			    String inetIpStr=IOUtils.toString(is);
			    final String[] inetIpstrs=inetIpStr.split(" ");
			    for(int i=0;i<inetIpstrs.length;i++){
			    	if(inetIpstrs[i].equalsIgnoreCase("ip")){
			    		i++;
			    		ip=inetIpstrs[i];
			    	}
			    	System.out.println(inetIpstrs[i]);
			    }
		   } catch (IOException e) {
				e.printStackTrace();
		   }
	    final String ssid = "null";
		final String bssid = "null";
		final String macAddress = "null";
		final String supplicantState = "null";
		final String rssi = "null";
		final String linkSpeed = "null";
		final String netId = "null";
	    lanNetStr.append("{").append("IPADDR: ").append(ip).append(",")
			.append("SSID: ").append(ssid).append(", ")
			.append("BSSID: ").append(bssid).append(", ")
			.append("MAC: ").append(macAddress).append(", ")
			.append("Supplicant state: ").append(supplicantState).append(", ")
			.append("RSSI: ").append(rssi).append(", ")
			.append("Link speed: ").append(linkSpeed).append(", ")
			.append("Net ID: ").append(netId).append("}");
	    System.out.println(lanNetStr.toString());
		return lanNetStr.toString();
	}
	
	public String getLANDhcpInfo() {
		StringBuffer dhcpInfoBuf = new StringBuffer();
		String ip=null;
		String netmask=null;
		try {
			String ifconfig = "ifconfig eth0";
			InputStream is=CommandExecutor.getCommandConsoleWithBlock(ifconfig);
			String inetIpStr = IOUtils.toString(is);
			final String[] inetIpstrs = inetIpStr.split(" ");
			for (int i = 0; i < inetIpstrs.length; i++) {
				// Same scan as getLANInfo, additionally taking the token after "mask" as the
				// netmask.
				if (inetIpstrs[i].equalsIgnoreCase("ip")) {
					i++;
					ip = inetIpstrs[i];
				} else if (inetIpstrs[i].equalsIgnoreCase("mask")) {
					i++;
					netmask = inetIpstrs[i];
				}
				System.out.println(inetIpstrs[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String dns1=null;
		try {
			// The full output of getprop is used as the DNS value without trimming; on IOException
			// the value stays null.
			String netProperity = "getprop net.dns1";
			InputStream is = CommandExecutor.getCommandConsoleWithBlock(netProperity);
			dns1 = IOUtils.toString(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String dns2=null;
		try {
			String netProperity = "getprop net.dns2";
			InputStream is = CommandExecutor.getCommandConsoleWithBlock(netProperity);
			dns2 = IOUtils.toString(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// ip
		dhcpInfoBuf.append("{").append("IPADDR:").append(ip).append(",");

		// gateway: assumed to be x.x.x.1 in the same subnet
		final String gateway="null";
		String gatewayVal=gateway;
		if(ip!=null){
			int lastindex=ip.lastIndexOf(".");
			gatewayVal=ip.substring(0,lastindex);
			gatewayVal=gatewayVal+".1";
		}
		dhcpInfoBuf.append("GATEWAY:").append(gatewayVal).append(",");
		//netmask
		dhcpInfoBuf.append("NETMASK:").append(netmask).append(",");
		//dns1
		dhcpInfoBuf.append("DNS1:").append(dns1).append(",");
		// dns2
		dhcpInfoBuf.append("DNS2:").append(dns2).append(",");
		// DHCP_SERVER
		final String dhcpServer="null";
		// DHCP server and lease are not read from eth0 and are written as null to keep the same
		// keys as getWifiDhcpInfo.
		dhcpInfoBuf.append("DHCPServer:").append(dhcpServer).append(",");
		// LEASE
		final String leaseDuraion = "null";
		dhcpInfoBuf.append("LEASE:").append(leaseDuraion).append("}");
		System.out.println(dhcpInfoBuf.toString());
		return dhcpInfoBuf.toString();
	}

	public String getWifiInfo() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return null;
		}
		StringBuffer wifiInfoSB = new StringBuffer();
		final String notDef = "<none>";
		// ssid
		final String ssid = wifiInfo.getSSID();
		
		// BSSID
		final String bssid = wifiInfo.getBSSID();

		//MAC ADDRESS
		final String macAddress = wifiInfo.getMacAddress();
		
		//SupplicantState
		final SupplicantState mSupplicantState = wifiInfo.getSupplicantState();
		
		//RSSI
		final int rssi = wifiInfo.getRssi();
		
		//LINK SPEED
		final int linkSpeed = wifiInfo.getLinkSpeed();
		
		// NetworldID
		final int netId = wifiInfo.getNetworkId();
		
		// The address arrives as an int that intToInetAddress decodes starting with the low byte.
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToInetAddress(ipAddress);
		Formatter.formatIpAddress(12);
		wifiInfoSB.append("{").append("IPADDR: ").append(ip).append(",")
			.append("SSID: ").append(ssid==null?notDef:ssid).append(", ")
			.append("BSSID: ").append(bssid==null?notDef:bssid).append(", ")
			.append("MAC: ").append(macAddress==null?notDef:macAddress).append(", ")
			.append("Supplicant state: ").append(mSupplicantState!=null?mSupplicantState:notDef).append(", ")
			.append("RSSI: ").append(rssi).append(", ")
			.append("Link speed: ").append(linkSpeed).append(", ")
			.append("Net ID: ").append(netId).append("}");
		System.out.println(wifiInfoSB.toString());
		return wifiInfoSB.toString();
	}

	

	/**
	 * Send the state update to WAE
	 *
	 * @param info
	 */
	private void sendUpdate(NetworkInfo info) {
		// Sends the text formatted by getNetworkInfo under the name "NetChanged", addressed by
		// view and this object's objectId.
		MessageManager.sendMessage(view, objectId, "NetChanged", getNetworkInfo(info));
	}

	/**
	 * Get the latest network connection information
	 *
	 * @param info null when no network is connected
	 * @return
	 */
	private String getNetworkInfo(NetworkInfo info) {
		// A null info means no connection and yields the short "{type: none}" form; otherwise null
		// reason and extra info are shown as "(unspecified)" and "(none)".
		if (info == null) {
			return "{type: " + TYPE_NONE + "}";
		}
		StringBuilder sb=new StringBuilder();
		sb.append("{");
		sb.append("type: ").append(info.getTypeName()).append("[")
			.append(info.getSubtypeName()).append("], ")
			.append("state: ").append(info.getState()).append("/").append(info.getDetailedState()).append(", ")
			.append("reason: ").append(info.getReason()==null?"(unspecified)":info.getReason()).append(", ")
			.append("extra: ").append(info.getExtraInfo()==null?"(none)":info.getExtraInfo()).append(", ")
			.append("roaming: ").append(info.isRoaming()).append(", ")
			.append("failover: ").append(info.isFailover()).append(", ")
			.append("isAvailable: ").append(info.isAvailable()).append("}");
		return sb.toString();
	}

	/**
	 * Releases the receiver before the base class tears the object down.
	 */
	@Override
	public void destory() {
		// An exception from unregistering is only logged, so receiver is still cleared and
		// super.destory still runs.
		if (receiver != null) {
			try {
				view.activity.unregisterReceiver(receiver);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error unregistering network receiver: " + e.getMessage(), e);
			}
		}
		receiver = null;
		super.destory();
	}

	private String intToInetAddress(int val) {
		return new StringBuilder(String.valueOf(val & 0xff)).append('.').append((val >> 8) & 0xff).append('.').append((val >> 16) & 0xff)
                        .append('.').append((val >> 24) & 0xff).toString();
	}
}
