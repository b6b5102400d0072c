/*
 * Shows the vendor admin's account page. Cached totals for plants, devices and plant owners come
 * from shared preferences, while the user name and ID come from a queryAccountInfo request whose
 * reply the handler applies. initview wires the row clicks, starts that request and then shows the
 * progress dialog, which the handler dismisses. Rows open the security, messaging, distributor
 * list and about screens. The scan row starts a QR scanner whose result, checked in
 * onActivityResult, can open the QR login screen, and the logout row clears the remembered-login
 * flag and returns to the login screen.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutVenderadmininfoAct extends Activity {
	private TextView idtv;
	private TextView usertv;
	private LinearLayout linlay1;// 用户信息
	private LinearLayout linlay2;// 消息推送
	private LinearLayout linlay4;
	private LinearLayout linlay5;// 关于
	private LinearLayout linlay6;// 扫一扫登录
	private TextView devicesum;
	private TextView plantsum_tv;
	private TextView yonghusums;
	private Context context;
	private CustomProgressDialog dialog;
	private TextView tuichu;
	private RelativeLayout leftview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutvenderadmininfo_main);
		initview();
	}

	private void initview() {
		leftview=(RelativeLayout) findViewById(R.id.leftview);
		context = this;
		dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.anim.frame);
		linlay1 = (LinearLayout) findViewById(R.id.linlay1);
		linlay2 = (LinearLayout) findViewById(R.id.linlay2);
		linlay4 = (LinearLayout) findViewById(R.id.linlay4);
		linlay5 = (LinearLayout) findViewById(R.id.linlay5);
		linlay6 = (LinearLayout) findViewById(R.id.linlay6);
		tuichu = (TextView) findViewById(R.id.tuichu);
		usertv = (TextView) findViewById(R.id.usertv);
		idtv = (TextView) findViewById(R.id.idtv);
		plantsum_tv = (TextView) findViewById(R.id.plantsum_tv);
		devicesum = (TextView) findViewById(R.id.devicesum_tv);
		yonghusums = (TextView) findViewById(R.id.xinxisum_tv);
		// The plant total is read as a string, while the device and owner totals are read as ints
		// and turned into text with + "".
		String plantsum = SharedPreferencesUtils.getData(context,
				"plantsums");
		int devicesums = SharedPreferencesUtils.getsum(context,
				"DeviceCount");
		int adminsum = SharedPreferencesUtils.getsum(context,
				"PlantOwnerCount");
		devicesum.setText(devicesums + "");
		yonghusums.setText(adminsum + "");
		plantsum_tv.setText(plantsum);
		setonclik();
		queryAccountInfo();
		// The dialog is shown after the request has been started; the handler dismisses it once a
		// reply is parsed.
		dialog.show();
	}

	private void setonclik() {
		leftview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AboutVenderadmininfoAct.this.finish();
			}
		});
		linlay1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Saves whatever the ID view currently shows. Once the account reply has arrived,
				// that is "ID:" plus the uid, for example "ID:42", not the bare number.
				SharedPreferencesUtils.setData(context, "userid",
						idtv.getText().toString());
				Intent intent = new Intent(context, UsersecurityAct.class);
				context.startActivity(intent);
			}
		});
		linlay2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, SentMessageAct.class);
				context.startActivity(intent);

			}
		});

		linlay4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Forwards the cached "vendat" string to the distributor list as its "dat" extra.
				startActivity(new Intent(context, DistListMainActivity.class).putExtra("dat", SharedPreferencesUtils.getData(context, "vendat")));
			}
		});
		linlay5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, AboutthisappAct.class);
				context.startActivity(intent);
			}
		});
		linlay6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intents = new Intent(context, CaptureActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("class", getClass().getName());
				bundle.putBoolean("login", true);
				intents.putExtras(bundle);
				// Request code 1003 is the value onActivityResult checks to pick up the scanned
				// code.
				startActivityForResult(intents, 1003);
			
			}
		});

		tuichu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferencesUtils.setData(context, "remober",
						"0");//把免密登录设为0
				Intent intent = new Intent(context, LogoMainActivity.class);
				startActivity(intent);
				// setResult is called before finish so that a caller that started this screen for
				// a result receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	/**
	 *获取账号信息
	 */
	String queryAccountInfourl = "";
	/**
	 * Builds the vendor-side URL for the account query and keeps it in queryAccountInfourl, so the
	 * handler can recognise the reply by its hash code.
	 */
	private void queryAccountInfo() {
		String url = "&action=queryAccountInfo";
		url = Misc.printf2Str(url, "");
		queryAccountInfourl = Utils.venderfomaturl(context, url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryAccountInfourl, false, "电站数据加载中...");
	}
	/**
	 * Treats a message as the account reply only when msg.what equals
	 * queryAccountInfourl.hashCode(); any other message is ignored. Success is decided by the desc
	 * string, not a numeric code, and only then are usr and uid shown, so uid 42 becomes "ID:42".
	 * The dialog is dismissed whether or not desc was "ERR_NONE".
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
				if (queryAccountInfourl.hashCode() == msg.what)
				{
					try
				    {
						JSONObject ret = new JSONObject(msg.obj.toString());
						if (ret.optString("desc").equals("ERR_NONE")) {
							JSONObject dat = ret.optJSONObject("dat");
							int uid = dat.optInt("uid");
							String usr = dat.optString("usr");
							usertv.setText(usr);
							idtv.setText("ID:" + uid);
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						
					}catch (JSONException e)
				    {
						// A reply that is not valid JSON still closes the dialog, so the progress
						// indicator does not stay on screen.
						e.printStackTrace();
						if(dialog!=null){
							try {
								dialog.dismiss();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				}
		}

	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan started from the scan row (code 1003) is handled; a cancelled
		// scan does nothing.
		if (resultCode == RESULT_OK && requestCode == 1003) {
			String code = data.getStringExtra("code");
			// Only scanned text containing "action=qrlogin" is treated as a login code; anything
			// else shows a login-failure toast.
			if (code.contains("action=qrlogin")) {
				Bundle bundle = new Bundle();
				bundle.putString("code", code);
				bundle.putBoolean("isvenser", true);
				// Passes the vendor login's cached "vendat" on to the QR login screen.
				bundle.putString("dat", SharedPreferencesUtils.getData(context, "vendat"));
				startActivity(QRcodeLoginMainActivity.class, bundle);
			} else {
				Utils.showToast(context, ("登录失败"));
			}
		}
	}
	/**
	 * 带bundle页面跳转
	 * @param toClass
	 * @param bundle
	 */
	public void startActivity(Class<?> toClass, Bundle bundle) {
		// A null bundle starts the target screen with no extras.
		Intent intent = new Intent(this, toClass);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
