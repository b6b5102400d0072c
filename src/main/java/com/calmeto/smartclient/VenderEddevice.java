/*
 * Shows the vendereddevice_main layout and wires its cancel label to finish the activity, which
 * returns to the previous screen.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

public class VenderEddevice extends Activity {
	private TextView cancel,check_all;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vendereddevice_main);
		initview();
	}

	private void initview() {
		// This must run before setoncilk, which attaches a listener to cancel.
		cancel=(TextView) findViewById(R.id.cancel);
		setoncilk();
	}

	private void setoncilk() {
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
