/*
 * Shows a one-button message dialog. newInstance puts the text into the arguments bundle, and
 * onCreate reads it back from there. onAttach records the hosting activity as listener only if it
 * implements MessageDialogListener. Pressing OK notifies that listener, if any, and then dismisses
 * the dialog.
 */
package com.calmeto.smartclient.link.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

public class MessageDialogFragment extends DialogFragment {

	private static final String MESSAGE_TEXT_KEY = "com.calmeto.smartlink.MessageDialogFragment.MESSAGE_TEXT_KEY";

	/**
	 * Null when the host activity does not implement the interface, and OK then only dismisses the
	 * dialog.
	 */
	private MessageDialogListener mListener;
	private String mMessageText;

	public static MessageDialogFragment newInstance(String messageText) {
		Bundle args = new Bundle();
		args.putString(MESSAGE_TEXT_KEY, messageText);
		MessageDialogFragment fragment = new MessageDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading the text from the arguments rather than a field lets it come back when the
		// fragment is recreated from its arguments.
		mMessageText = getArguments().getString(MESSAGE_TEXT_KEY);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MessageDialogListener) {
			mListener = (MessageDialogListener) activity;
		} else {
			mListener = null;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builds a plain Dialog with the app's MessageDialog style and sets the inflated layout as
		// its content.
		Dialog dialog = new Dialog(getActivity(), R.style.MessageDialog);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.fragment_dialog_message, null);
		TextView msg = (TextView) v.findViewById(R.id.fragment_dialog_message_textview_msg);
		msg.setText(mMessageText);
		Button btnOk = (Button) v.findViewById(R.id.fragment_dialog_message_button_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDialogOkClick(MessageDialogFragment.this);
				}
				// The listener runs before the dismiss, so it still receives a live dialog.
				MessageDialogFragment.this.dismiss();
			}
			
		});
		dialog.setContentView(v);
		return dialog;
	}

	public interface MessageDialogListener {
		void onDialogOkClick(MessageDialogFragment dialog);
	}
}
