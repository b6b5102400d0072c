/*
 * Does all its work in onCreate and finishes at once, without setting a layout.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * WeChat hands its sign-in reply (SendAuth.Resp) to this activity. It passes the error code and
 * the sign-in code on to LogoMainActivity as the broadcast WXBroadcastReceiver and closes.
 */
public class WXEntryActivity extends Activity {
	public static String IWXAPP_ID = "YOUR_WX_APP_ID";
	public static String IWXAPP_SECRET = "YOUR_WX_APP_SECRET";
	public static String WXBroadcastReceiver = "com.calmeto.smartclient.WXBroadcastReceiver";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(WXBroadcastReceiver);
		// Limits the broadcast to receivers in this app's own package.
		intent.setPackage(getPackageName());
		// The error code is -1 when the reply has no such extra, and the code is null.
		intent.putExtra("errcode", getIntent().getIntExtra("_wxapi_sendauth_resp_errcode", -1));
		intent.putExtra("code", getIntent().getStringExtra("_wxapi_sendauth_resp_code"));
		sendBroadcast(intent);
		finish();
	}
}
