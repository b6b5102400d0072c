/*
 * Each showing of the page, and each rediagnose tap, sends one heartbeat through the activity's
 * service. On success the handler puts the collector's pn into the normal tip. Every failure,
 * including a frame that could not be sent, ends in showFailed. The network-setting button moves
 * to the router tab.
 */
package com.calmeto.smartclient.link.ui;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.link.collector.DefaultResponseHandler;
import com.calmeto.smartclient.link.modbus.HeartBeatReq;
import com.calmeto.smartclient.link.modbus.HeartBeatRsp;

/**
 * Tab 3, networking: checks with a heartbeat that the collector answers over the phone's WiFi,
 * and otherwise asks the user to rejoin the collector's WiFi (the one the router page could not
 * rejoin after the reboot, if any).
 */
public class LinkNetworkFragment extends BaseFragment implements View.OnClickListener {
	private static final int RESULT_OK = 0;
	private static final int RESULT_FAILED = 1;
	private TextView mAdviceTv;
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Late answers after onDetach are dropped, since getString needs an attached fragment.
			if (!mAttached) {
				return;
			}
			if (msg.what == RESULT_OK) {
				mAdviceTv.setText(getString(R.string.network_tip_connect_normal, ((HeartBeatRsp) msg.obj).pn));
			} else {
				showFailed();
			}
		}
	};

	protected View initRootView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_link_diagnosis, null);
	}

	protected void initViews(View rootView) {
		mAdviceTv = (TextView) rootView.findViewById(R.id.tv_advice);
		((Button) rootView.findViewById(R.id.btn_rediagnose)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.btn_network_setting)).setOnClickListener(this);
	}

	protected void initData() {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			diagnose();
		}
	}

	private void diagnose() {
		// The diagnosing text stays until an answer or a send failure replaces it.
		mAdviceTv.setText(R.string.diagnose);
		HeartBeatReq req = new HeartBeatReq();
		req.interval = 60;
		if (!((LinkMainActivity) mActivity).getService().writeFrame(req,
				new DefaultResponseHandler(RESULT_OK, RESULT_FAILED, mHandler))) {
			showFailed();
		}
	}

	private void showFailed() {
		String ssid = ((LinkMainActivity) mActivity).getReconnectSSID();
		// With no reconnect SSID the tip gets an empty name; a stored SSID is shown without its
		// quotes.
		mAdviceTv.setText(getString(R.string.reconnect_fail_tip, ssid == null ? "" : ssid.replace("\"", "")));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_rediagnose:
			// Can be tapped while a heartbeat is still out; each answer that comes back then
			// updates the tip.
			diagnose();
			break;
		case R.id.btn_network_setting:
			((LinkMainActivity) mActivity).selectTab(1);
			break;
		default:
			break;
		}
	}
}
