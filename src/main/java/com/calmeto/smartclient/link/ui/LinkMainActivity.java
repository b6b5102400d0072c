/*
 * Creates all four pages at once and keeps them added, so switching tabs only hides and shows
 * them, and each page keeps its views and state. Pages reach the activity by casting mActivity.
 * getService gives the collector connection and selectTab switches pages. The stored and reconnect
 * WiFi accessors pass choices between pages. The service is made in onCreate and closed in
 * onDestroy.
 */
package com.calmeto.smartclient.link.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.link.service.ModbusTCPService;
import com.calmeto.smartclient.link.util.WiFiAdmin;

import java.util.HashMap;

/**
 * The collector WiFi link tool, opened from the login screen. Four pages in fl_main_content,
 * switched by hide/show: 0 connect (join the collector's WiFi), 1 router setting, 2 collector
 * (its settings), 3 networking (is the collector reachable). It owns the collector connection and
 * remembers the collector WiFi the user joined.
 */
public class LinkMainActivity extends FragmentActivity {
	private BaseFragment[] mTabs;
	/**
	 * Index into mTabs of the page now shown. It starts at 0, the only page onStart leaves
	 * visible.
	 */
	private int mCurrentTab;
	/**
	 * Set once, so later onStart calls do not hide again the page the user has since selected.
	 */
	private boolean mTabsHidden;
	private ModbusTCPService mService;
	private WiFiAdmin mWiFiAdmin;
	private HashMap<String, String> mStoredWifiResult;
	private String mStoredSSID;
	private String mStoredPwd;
	private String mReconnectSSID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are made anew below, so no saved page is restored beside them.
		super.onCreate(null);
		setContentView(R.layout.activity_client_link_main);
		mService = new ModbusTCPService(this);
		mWiFiAdmin = new WiFiAdmin(this, "ALL");
		mTabs = new BaseFragment[] { new LinkConnectFragment(), new LinkRouterSettingFragment(),
				new LinkCollectorFragment(), new LinkNetworkFragment() };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (BaseFragment tab : mTabs) {
			ft.add(R.id.fl_main_content, tab);
		}
		ft.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The pages' views exist now; a page touches them when it is hidden, so hiding waits till here.
		if (!mTabsHidden) {
			mTabsHidden = true;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 1; i < mTabs.length; i++) {
				ft.hide(mTabs[i]);
			}
			ft.commit();
			// Applies the hide now rather than on a later pass of the main loop.
			fm.executePendingTransactions();
		}
	}

	@Override
	protected void onDestroy() {
		mService.close();
		super.onDestroy();
	}

	public ModbusTCPService getService() {
		return mService;
	}

	public void selectTab(int index) {
		// Returning early avoids hiding and showing the same page in one transaction.
		if (index == mCurrentTab) {
			return;
		}
		getSupportFragmentManager().beginTransaction().hide(mTabs[mCurrentTab]).show(mTabs[index]).commit();
		mCurrentTab = index;
	}

	/** Called by the connect page when the user joins the collector's WiFi. */
	public void setStoredWifi(HashMap<String, String> wifiResult, String pwd) {
		mStoredWifiResult = wifiResult;
		// Kept in double quotes, the form WifiInfo uses, so it compares with getConnectedSSID's
		// value; SSID Home is stored as a quoted Home.
		mStoredSSID = "\"" + wifiResult.get("SSID") + "\"";
		mStoredPwd = pwd;
	}

	public HashMap<String, String> getStoredWifiResult() {
		return mStoredWifiResult;
	}

	/** The collector WiFi joined on the connect page, else the current WiFi (quoted), never null. */
	public String getStoredSSID() {
		String ssid = mStoredSSID != null ? mStoredSSID : mWiFiAdmin.getConnectedSSID();
		// Falls back to an empty string when nothing is stored and there is no connection info.
		return ssid == null ? "" : ssid;
	}

	public String getStoredPwd() {
		return mStoredPwd;
	}

	/** The collector WiFi the phone failed to rejoin after the reboot, for the networking page. */
	public void setReconnectSSID(String ssid) {
		mReconnectSSID = ssid;
	}

	public String getReconnectSSID() {
		return mReconnectSSID;
	}
}
