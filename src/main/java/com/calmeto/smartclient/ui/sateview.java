/*
 * Inflates the sateview_main layout into this LinearLayout from either constructor and holds
 * fields for a plant's name, status, address, picture and power, plus an AMap MapView.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.calmeto.aiduopv.R;

public class sateview extends LinearLayout {
	private TextView plantname;
	private ImageView status;
	private TextView address;
	private ImageView plantiv;
	private TextView simplegl_tv;
	private MapView mapView;

	public sateview(Context context) {
		super(context);
		this.setContentView();
	}

	public sateview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setContentView();

	}

	void setContentView() {
		View.inflate(this.getContext(), R.layout.sateview_main, this);
	}

	private void initview(Bundle bundle) {
		 // The map view is looked up by id in the inflated layout, so this must run after
		 // setContentView.
		 mapView = (MapView) findViewById(R.id.mapView);
	     
	}
}
