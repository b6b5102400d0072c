/*
 * Shows the phone's current WiFi and the scan list. refresh rebuilds both from WiFiAdmin. It runs
 * on start, each time the page is shown again, after a join, and whenever the system broadcasts
 * new scan results or a network state change. The receiver is registered in initData and
 * unregistered in onDestroyView. A tapped network asks for a key only when its capabilities name
 * WPA or WEP. join then connects, stores the choice in LinkMainActivity for the other pages, and
 * refreshes.
 */
package com.calmeto.smartclient.link.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.link.util.WiFiAdmin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Tab 0: shows the current WiFi and the networks around; a tap joins one (the collector's). */
public class LinkConnectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView mSSIDTv;
	private TextView mLinkStatusTv;
	private TextView mNotFoundTv;
	private ListView mWifiLv;
	private WiFiAdmin mWifiAdmin;
	/**
	 * Scan results in list order. The adapter holds only their SSIDs, so a tapped position indexes
	 * this list.
	 */
	private List<HashMap<String, String>> mResults = new ArrayList<HashMap<String, String>>();
	private ArrayAdapter<String> mAdapter;
	/**
	 * Both broadcast actions lead to the same full refresh.
	 */
	private final BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	protected View initRootView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_link_connect, null);
	}

	protected void initViews(View rootView) {
		mSSIDTv = (TextView) rootView.findViewById(R.id.tv_ssid);
		mLinkStatusTv = (TextView) rootView.findViewById(R.id.tv_wifi_link_status);
		mNotFoundTv = (TextView) rootView.findViewById(R.id.tv_wifi_not_found_tip);
		mWifiLv = (ListView) rootView.findViewById(R.id.lv_wifi_list);
		((Button) rootView.findViewById(R.id.btn_router_setting)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.btn_link_diagnose)).setOnClickListener(this);
	}

	protected void initData() {
		mWifiAdmin = new WiFiAdmin(mActivity, "ALL");
		mAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1);
		mWifiLv.setAdapter(mAdapter);
		mWifiLv.setOnItemClickListener(this);
		IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mActivity.registerReceiver(mWifiReceiver, filter);
		refresh();
		// refresh first shows the scan results the system already holds; the new scan's results
		// arrive later through the receiver.
		mWifiAdmin.startScan();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registerReceiver in initData, which runs once for each view creation.
		mActivity.unregisterReceiver(mWifiReceiver);
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			refresh();
			mWifiAdmin.startScan();
		}
	}

	private void refresh() {
		// Broadcasts can arrive after onDetach, and getString needs an attached fragment, so they
		// are skipped.
		if (!mAttached) {
			return;
		}
		String ssid = mWifiAdmin.getConnectedSSID();
		// WifiInfo gives UNKNOWN_SSID when there is no connection. A connected SSID comes in
		// double quotes, which are stripped for display, so a quoted Home shows as Home.
		boolean connected = ssid != null && !WifiManager.UNKNOWN_SSID.equals(ssid);
		mSSIDTv.setText(connected ? ssid.replace("\"", "") : getString(R.string.connect_ssid_unknown));
		mLinkStatusTv.setText(connected ? R.string.connect_wifi_connected : R.string.connect_wifi_disconnected);
		// mResults is replaced before the adapter is refilled, which keeps list positions and map
		// entries in step.
		mResults = mWifiAdmin.getWiFiScanResult();
		mAdapter.clear();
		for (HashMap<String, String> result : mResults) {
			mAdapter.add(result.get("SSID"));
		}
		mNotFoundTv.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final HashMap<String, String> result = mResults.get(position);
		String caps = result.get("capabilities");
		// A network with no capabilities, or with capabilities that name neither WPA nor WEP,
		// counts as open and is joined at once with an empty key.
		if (caps == null || !(caps.contains("WPA") || caps.contains("WEP"))) {
			join(result, "");
			return;
		}
		final EditText pwdEt = new EditText(mActivity);
		pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdEt.setHint(R.string.input_pwd);
		new AlertDialog.Builder(mActivity).setTitle(result.get("SSID")).setView(pwdEt)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						join(result, pwdEt.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void join(HashMap<String, String> result, String pwd) {
		mWifiAdmin.connectEnhanced(result, pwd);
		((LinkMainActivity) mActivity).setStoredWifi(result, pwd);
		refresh();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_router_setting:
			((LinkMainActivity) mActivity).selectTab(1);
			break;
		case R.id.btn_link_diagnose:
			((LinkMainActivity) mActivity).selectTab(3);
			break;
		default:
			break;
		}
	}
}
