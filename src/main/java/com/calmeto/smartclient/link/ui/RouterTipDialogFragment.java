/*
 * The reboot flag travels in the arguments bundle, so it survives recreation. The countdown text
 * is cached in mCountDown, so updates sent before onCreateDialog still show once the view is
 * built.
 */
package com.calmeto.smartclient.link.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

/**
 * Shown while the collector reboots and the phone waits for it; the router page updates the
 * countdown and dismisses it. It cannot be cancelled by the user.
 */
public class RouterTipDialogFragment extends DialogFragment {
	private static final String REBOOT_KEY = "reboot";
	private TextView mCountDownTv;
	/**
	 * Last countdown text. It starts empty, so a dialog built before any update shows nothing
	 * there.
	 */
	private String mCountDown = "";

	/** reboot: the collector was told to reboot, which the tip then says. */
	public static RouterTipDialogFragment newInstance(boolean reboot) {
		Bundle args = new Bundle();
		args.putBoolean(REBOOT_KEY, reboot);
		RouterTipDialogFragment fragment = new RouterTipDialogFragment();
		fragment.setArguments(args);
		// Set on the fragment rather than the Dialog, because DialogFragment applies its own
		// cancelable flag to the dialog it shows.
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.MessageDialog);
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_link_dialog_router_tip, null);
		TextView rebootTv = (TextView) v.findViewById(R.id.tv_reboot_tip);
		rebootTv.setText(getArguments().getBoolean(REBOOT_KEY) ? R.string.router_setting_collector_reboot
				: R.string.router_setting_reboot_tip);
		mCountDownTv = (TextView) v.findViewById(R.id.tv_count_down);
		mCountDownTv.setText(mCountDown);
		dialog.setContentView(v);
		return dialog;
	}

	/** Shows the time left, e.g. "39s"; may come before the dialog's views exist. */
	public void countdownTime(String time) {
		mCountDown = time;
		// The view is null until onCreateDialog has run.
		if (mCountDownTv != null) {
			mCountDownTv.setText(time);
		}
	}
}
