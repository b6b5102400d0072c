/*
 * Inflates the datacontrol layout and binds the back area to finish(), so tapping it closes the
 * screen and returns to the caller.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

public class DataCoturlAct extends Activity{
	private RelativeLayout back_lay;
	private TextView savetv;
	private ListView lv;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datacontrol);
		initView();
	}
	private void initView() {
		context = this;
		// These lookups work only after setContentView in onCreate; before that, findViewById
		// finds nothing.
		back_lay = (RelativeLayout)findViewById(R.id.back_lay);
		savetv = (TextView)findViewById(R.id.savetv);
		lv = (ListView)findViewById(R.id.lv);
		back_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		savetv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

}
