/*
 * Shows a fixed layout with two buttons and passes each click to a listener, which may be set
 * before or after show(). The buttons are found in onCreate, so they exist only once the dialog
 * has been shown. onClick tells them apart by identity.
 */
package com.calmeto.smartclient.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calmeto.aiduopv.R;

/**
 * Dialog with the message of its layout and OK/cancel buttons, the sibling of SingleInputDialog
 * without an input. It does not dismiss itself; the listener decides what each button does.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

	private OnDialogButtonClickListener btnClickListener;
	private View positiveBtn;
	private View negativeBtn;

	public MessageDialog(Context context) {
		super(context, R.style.MessageDialog);
	}

	public void setOnBtnClickListener(OnDialogButtonClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_no_input);
		positiveBtn = findViewById(R.id.btn_ok);
		negativeBtn = findViewById(R.id.btn_cancel);
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks that come before setOnBtnClickListener are dropped, not queued.
		if (btnClickListener == null) {
			return;
		}
		// Only the two registered buttons reach this point; any other view would match neither
		// check.
		if (v == positiveBtn) {
			btnClickListener.onPositiveBtnClicked(v);
		} else if (v == negativeBtn) {
			btnClickListener.onNegativeBtnClicked(v);
		}
	}

	public interface OnDialogButtonClickListener {

		void onPositiveBtnClicked(View v);

		void onNegativeBtnClicked(View v);
	}
}
