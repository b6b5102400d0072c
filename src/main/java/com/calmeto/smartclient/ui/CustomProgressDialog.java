/*
 * A title-less dialog that holds its message and animation resource from construction and applies
 * them in onCreate, which runs when the dialog is first built.
 */
package com.calmeto.smartclient.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

/**
 * Loading dialog: the frame animation given (an animation-list, e.g. R.anim.frame) runs beside
 * the message.
 */
public class CustomProgressDialog extends Dialog {

	private String msg;
	private int frameAnimRes;

	public CustomProgressDialog(Context context, String msg, int frameAnimRes) {
		super(context);
		this.msg = msg;
		this.frameAnimRes = frameAnimRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.util_progresslayout);
		ImageView image = (ImageView) findViewById(R.id.loadingImageView);
		// The resource must give an AnimationDrawable for the cast below; any other drawable makes
		// that cast throw.
		image.setBackgroundResource(frameAnimRes);
		((AnimationDrawable) image.getBackground()).start();
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(msg);
	}
}
