/*
 * Wraps WifiManager taken from the application context, so the Context passed in is not kept.
 * getWiFiScanResult turns the system's latest ScanResults into string maps filtered by mFilter,
 * and connectEnhanced builds a WifiConfiguration from one such map. startScan only asks for a
 * scan; its results are read later through getWiFiScanResult.
 */
package com.calmeto.smartclient.link.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scans for and joins WiFi networks through WifiManager. A scan result is handed around as a
 * map with the keys SSID (bare name), BSSID, capabilities and level.
 */
public class WiFiAdmin {
	private final WifiManager mWifiManager;
	/** "ALL" lists every network; any other value lists only SSIDs starting with it. */
	private final String mFilter;

	public WiFiAdmin(Context context, String filter) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mFilter = filter;
	}

	public void startScan() {
		if (!mWifiManager.isWifiEnabled()) {
			// Turns WiFi on first, since scanning needs it enabled.
			mWifiManager.setWifiEnabled(true);
		}
		mWifiManager.startScan();
	}

	/** The latest scan, never null; hidden networks (no SSID) are left out. */
	public List<HashMap<String, String>> getWiFiScanResult() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results == null) {
			return list;
		}
		for (ScanResult r : results) {
			// Skips empty SSIDs. Unless the filter is ALL, it also skips names that do not start
			// with the filter: filter AB keeps AB12 and drops XY.
			if (r.SSID == null || r.SSID.length() == 0 || (!"ALL".equals(mFilter) && !r.SSID.startsWith(mFilter))) {
				continue;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("SSID", r.SSID);
			map.put("BSSID", r.BSSID);
			map.put("capabilities", r.capabilities);
			// The level is stored as text, so -60 becomes "-60", like every other value in the
			// map.
			map.put("level", String.valueOf(r.level));
			list.add(map);
		}
		return list;
	}

	/** The SSID of the current connection as WifiInfo gives it (in double quotes), or null. */
	public String getConnectedSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null ? null : info.getSSID();
	}

	/** Joins the network of a scan result; the key is used for WPA and WEP networks. */
	public boolean connectEnhanced(HashMap<String, String> scanResult, String pwd) {
		String caps = scanResult.get("capabilities") == null ? "" : scanResult.get("capabilities");
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes the SSID and keys in double quotes, so SSID AB12 and key abc
		// become quoted AB12 and quoted abc.
		config.SSID = "\"" + scanResult.get("SSID") + "\"";
		// WPA is checked first, so a network that lists both WPA and WEP is set up as WPA-PSK.
		if (caps.contains("WPA")) {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else if (caps.contains("WEP")) {
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		int id = mWifiManager.addNetwork(config);
		// addNetwork returns -1 when it refuses the configuration.
		if (id < 0) {
			return false;
		}
		// True only if enableNetwork, which also disables the other networks, and then reconnect
		// both succeed; reconnect is skipped when enabling fails.
		return mWifiManager.enableNetwork(id, true) && mWifiManager.reconnect();
	}
}
