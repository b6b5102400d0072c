/*
 * Only sets the videoplay_main layout; it reads no extra and sends no request.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.os.Bundle;

import com.calmeto.aiduopv.R;

/**
 * A plant's camera video (extra "pid"). No camera stream can be had here, so the screen only says
 * that there is no video source.
 */
public class VideoPlayMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay_main);
	}
}
