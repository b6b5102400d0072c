/*
 * Reports the choice through WiFiListDialogListener. A tap stores the SSID, calls
 * onDialogPositiveClick so the listener can read getSSID, then dismisses. A cancel calls
 * onDialogNegativeClick. The listener is a plain field that the caller sets, so it is not kept
 * across recreation.
 */
package com.calmeto.smartclient.link.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.link.util.WiFiAdmin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Lists the WiFi networks of the latest scan; a tap picks one SSID for the router page. */
public class WiFiListDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
	private WiFiListDialogListener mListener;
	private final List<String> mSSIDs = new ArrayList<String>();
	/**
	 * Null until a row is tapped.
	 */
	private String mSSID;

	public static WiFiListDialogFragment newInstance() {
		return new WiFiListDialogFragment();
	}

	public void setWiFiListDialogListener(WiFiListDialogListener listener) {
		mListener = listener;
	}

	/** The SSID picked (bare), or null. */
	public String getSSID() {
		return mSSID;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.MessageDialog);
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_wifi_list, null);
		WiFiAdmin wifiAdmin = new WiFiAdmin(getActivity(), "ALL");
		// The list is filled from the results the system already holds; the scan started here does
		// not update this dialog's list.
		wifiAdmin.startScan();
		for (HashMap<String, String> result : wifiAdmin.getWiFiScanResult()) {
			mSSIDs.add(result.get("SSID"));
		}
		ListView lv = (ListView) v.findViewById(R.id.lv_wifi);
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mSSIDs));
		lv.setOnItemClickListener(this);
		dialog.setContentView(v);
		return dialog;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mSSID = mSSIDs.get(position);
		if (mListener != null) {
			// The listener runs before dismiss, with getSSID already holding the tapped SSID.
			mListener.onDialogPositiveClick(this);
		}
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// dismiss after a tap does not call onCancel, so the negative callback comes only from a
		// cancel.
		super.onCancel(dialog);
		if (mListener != null) {
			mListener.onDialogNegativeClick(this);
		}
	}

	public interface WiFiListDialogListener {
		void onDialogPositiveClick(WiFiListDialogFragment dialog);

		void onDialogNegativeClick(WiFiListDialogFragment dialog);
	}
}
