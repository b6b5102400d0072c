/*
 * Shows a static about page: a back button closes it and the version label is filled from a string
 * resource rather than read from the package manager.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

public class AboutthisappAct extends Activity{
	private Context context;
	private ImageView back;
	private TextView banbenhao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutthis_main);
		try {
			// initview declares NameNotFoundException, so onCreate has to catch it. The catch only
			// logs the stack trace, leaving the page as far as initview got.
			initview();
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
	}

	private void initview() throws PackageManager.NameNotFoundException {
		context=this;
		back=(ImageView) findViewById(R.id.back);
		banbenhao=(TextView) findViewById(R.id.banbenhao);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AboutthisappAct.this.finish();
			}
		});
		// The shown version is whatever the version string resource holds.
		banbenhao.setText(getResources().getString(R.string.version));
	}

}
