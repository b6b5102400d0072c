/*
 * Reuses the whole meter screen and only changes its title.
 */
package com.calmeto.smartclient;

import android.os.Bundle;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

/**
 * One anti-islanding device, started with the same five extras as DianbiaoAct: it shows the
 * device's data records per day and page, with the same settings popup, as a meter does.
 */
public class FanggudaoAct extends DianbiaoAct {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent builds the layout and starts its requests first, so the title view already
		// exists when it is renamed below.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.dianbiao_title)).setText(R.string.fanggudao);
	}
}
