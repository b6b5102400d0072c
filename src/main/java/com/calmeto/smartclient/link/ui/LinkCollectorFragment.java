/*
 * Reads the parameters as a chain. onHiddenChanged resets the text and index, and queryNext sends
 * one request for PARS[mNext]. The handler appends the answer and calls queryNext again, so only
 * one request is out at a time. mNext indexes both PARS and LABELS, which must keep the same
 * length and order. A failure stops the chain and shows a tip after the lines already read.
 */
package com.calmeto.smartclient.link.ui;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.link.collector.DefaultResponseHandler;
import com.calmeto.smartclient.link.modbus.ModBus;
import com.calmeto.smartclient.link.modbus.QueryCollectorReq;
import com.calmeto.smartclient.link.modbus.QueryCollectorRsp;
import com.calmeto.smartclient.link.service.ModbusTCPService;

/**
 * Tab 2: reads the collector's settings, one query per parameter, each time the page is shown,
 * and lists them as "label: value" lines.
 */
public class LinkCollectorFragment extends BaseFragment implements View.OnClickListener {
	/** Collector parameters read here: serial number, ROM version, collect frequency, router SSID. */
	private static final byte[] PARS = { 1, 2, 6, 41 };
	/**
	 * String resources in the same order as PARS; LABELS[i] names PARS[i].
	 */
	private static final int[] LABELS = { R.string.collector_serial_number, R.string.collector_rom_version,
			R.string.collector_collect_frequency, R.string.collector_ssid_set };
	private static final int RESULT_OK = 0;
	private static final int RESULT_FAILED = 1;
	private TextView mParamsTv;
	/**
	 * Index of the parameter being queried; it equals PARS.length once all four have been read.
	 */
	private int mNext;
	private final StringBuilder mParams = new StringBuilder();
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Answers that arrive after onDetach are dropped, since getString needs an attached
			// fragment.
			if (!mAttached) {
				return;
			}
			if (msg.what == RESULT_OK) {
				QueryCollectorRsp rsp = (QueryCollectorRsp) msg.obj;
				// A reply with a non-success code or no data still adds a line, with "-" as its
				// value, and the chain goes on.
				String value = rsp.code == ModBus.RSP_CODE_SUCCESS && rsp.dat != null ? rsp.dat : "-";
				mParams.append(getString(LABELS[mNext])).append(": ").append(value).append('\n');
				mParamsTv.setText(mParams);
				mNext++;
				queryNext();
			} else {
				// Any failure code other than timeout and busy falls to the error-status tip.
				int tip = msg.arg1 == DefaultResponseHandler.FAILED_TIMEOUT ? R.string.collector_result_tip_timeout
						: msg.arg1 == DefaultResponseHandler.FAILED_BUSY ? R.string.collector_result_tip_busy
								: R.string.collector_result_tip_error_status;
				mParamsTv.setText(mParams.toString() + getString(tip));
			}
		}
	};

	protected View initRootView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_link_collector, null);
	}

	protected void initViews(View rootView) {
		mParamsTv = (TextView) rootView.findViewById(R.id.tv_collector_params);
	}

	protected void initData() {
		mRootView.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
		mRootView.findViewById(R.id.tv_sub_title_v).setVisibility(View.GONE);
		((TextView) mRootView.findViewById(R.id.tv_main_title)).setText(R.string.collector_basic_param_title);
		TextView backTv = (TextView) mRootView.findViewById(R.id.tv_back);
		backTv.setText(R.string.back);
		backTv.setOnClickListener(this);
		TextView actionTv = (TextView) mRootView.findViewById(R.id.tv_action);
		actionTv.setText(R.string.network_network_setting);
		actionTv.setOnClickListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// Each showing starts over from the first parameter, so a second showing does not add
			// to the old lines.
			mParams.setLength(0);
			mParamsTv.setText("");
			mNext = 0;
			queryNext();
		}
	}

	private void queryNext() {
		// Ends the chain after the last parameter; with four PARS, mNext 4 stops here.
		if (mNext >= PARS.length) {
			return;
		}
		ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
		QueryCollectorReq req = new QueryCollectorReq();
		req.pars = new byte[] { PARS[mNext] };
		// When writeFrame returns false the chain does not advance, and this text replaces the
		// lines read so far.
		if (!service.writeFrame(req, new DefaultResponseHandler(RESULT_OK, RESULT_FAILED, mHandler))) {
			mParamsTv.setText(R.string.collector_result_tip_error_status);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			((LinkMainActivity) mActivity).selectTab(0);
			break;
		case R.id.tv_action:
			((LinkMainActivity) mActivity).selectTab(1);
			break;
		default:
			break;
		}
	}
}
