/*
 * Signs a user in with an account and password, with the demo account, or through WeChat or QQ
 * authorization, and then opens one of two home screens. Every login path builds a signed URL and
 * passes it to NetWorkUtil together with the shared handler. The handler tells responses apart by
 * comparing msg.what to the hash code of the URL field last set for each kind of request. A
 * successful login stores the token, the secret and the dat payload in shared preferences, then
 * finishes this activity. The WeChat receiver is registered in initview and unregistered in
 * onDestroy, so those two calls must stay paired.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.link.ui.LinkMainActivity;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.Net;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.ReturnCode;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.vender.VendermainAct;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class LogoMainActivity extends Activity implements View.OnClickListener {
	private Button loginbtn, forgetbtn, shilibtn, resinbtn,wifibtn;

	private EditText useredtv, passedtv;

	private Context context;

	private String TAG = "LogoMainActivity";

	/**
	 * Credentials of the login in flight; the handler reads them back to persist on success, so
	 * they must be set before ToLogin runs. After the login button path, pass holds the SHA-1 hex
	 * digest rather than the typed text.
	 */
	private String username = "", pass = "";

	private CheckBox check_remember;
	
	

	/**
	 * Raw text from the password field, compared with the stored pass to decide whether it still
	 * needs hashing.
	 */
	String passwolrd = "";

	private boolean isdemo;

	private ImageButton weixin, qqbtn;

	private ImageView title;
	
	private IWXAPI api;

	/**
	 * URL of the last account login; its hashCode is the message id the handler matches.
	 */
	private String systemlogin_url = "";

	CustomProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo_main);
		initview();
	}

	/**
	 * Tencent and the progress dialog are created before the auto-login branch at the end, because
	 * that branch can call dialog.show and ToLogin.
	 */
	private void initview() {
		mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
		dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming),
        		R.anim.frame);
		uiListener = new BaseUiListener();
		api = WXAPIFactory.createWXAPI(this, WXEntryActivity.IWXAPP_ID,
				true);
		IntentFilter intentFilter = new IntentFilter(
				WXEntryActivity.WXBroadcastReceiver);
		registerReceiver(wXBroadcastReceiver, intentFilter);
		context = LogoMainActivity.this;
		useredtv = (EditText) findViewById(R.id.useredtv);
		passedtv = (EditText) findViewById(R.id.passedtv);
		passedtv.setTypeface(Typeface.DEFAULT);
		forgetbtn = (Button) findViewById(R.id.forget_btn);
		loginbtn = (Button) findViewById(R.id.loginbtn);
		shilibtn = (Button) findViewById(R.id.shilibtn);
		resinbtn = (Button) findViewById(R.id.resinbtn);
		wifibtn = (Button) findViewById(R.id.btn_wifi_config);
		weixin = (ImageButton) findViewById(R.id.weixin);
		qqbtn = (ImageButton) findViewById(R.id.qqbtn);
		title = (ImageView) findViewById(R.id.title);
		Locale.getDefault().getLanguage();
		check_remember = (CheckBox) findViewById(R.id.check_remember);
		forgetbtn.setOnClickListener(LogoMainActivity.this);
		loginbtn.setOnClickListener(LogoMainActivity.this);
		shilibtn.setOnClickListener(LogoMainActivity.this);
		weixin.setOnClickListener(LogoMainActivity.this);
		resinbtn.setOnClickListener(LogoMainActivity.this);
		wifibtn.setOnClickListener(this);
		qqbtn.setOnClickListener(LogoMainActivity.this);
		CharSequence hint = useredtv.getHint();
		SpannableString ss = new SpannableString(hint);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
		useredtv.setHintTextColor(getResources().getColor(R.color.white));
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 注意这一句是必须的，它是真正改变字体大小的语句
		useredtv.setHint(new SpannedString(ss));
		CharSequence hint1 = passedtv.getHint();
		SpannableString ss1 = new SpannableString(hint1);
		AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(15, true);
		passedtv.setHintTextColor(getResources().getColor(R.color.white));
		ss1.setSpan(ass1, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 注意这一句是必须的，它是真正改变字体大小的语句
		passedtv.setHint(new SpannedString(ss1));
		// Auto-login runs only when "remober" is "1". If "tyle" is "0" (last login was a regular
		// user), HomeActivi opens with no network call; otherwise the stored pass, already hashed,
		// is sent again.
		if (SharedPreferencesUtils.getData(context, "remober").equals("1")) {
			passedtv.setText(SharedPreferencesUtils.getData(context, "pass"));
			useredtv.setText(SharedPreferencesUtils.getData(context, "username"));
			if (SharedPreferencesUtils.getData(context, "tyle").equals("0")) {
				Intent intent = new Intent(context, HomeActivi.class);
				startActivity(intent);
				finish();
			} else {
				username = SharedPreferencesUtils.get(context, "username");
				pass = SharedPreferencesUtils.getData(context, "pass");
				dialog.show();
				ToLogin(username, pass);
				check_remember.setChecked(true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_btn:
			Intent intent = new Intent(context, ForgetpassAct.class);
			startActivity(intent);
			break;
		case R.id.loginbtn:

			username = useredtv.getText().toString();
			pass = passedtv.getText().toString();
			passwolrd = passedtv.getText().toString();
			// The empty check uses untrimmed text while the hash trims, so a password of only
			// spaces passes here and is hashed as the empty string.
			if (username.equals("") || pass.equals("")) {
				Toast.makeText(context, "密码或者账号不能为空", Toast.LENGTH_LONG).show();
			} else {

				// a remembered password is filled in as the stored sha1
				pass = passwolrd.equals(SharedPreferencesUtils.getData(context, "pass")) ? passwolrd
						: Misc.sha1StrLowerCase(passedtv.getText().toString().trim().getBytes());
				ToLogin(username, pass);
				dialog.show();
			}
			break;
		case R.id.btn_wifi_config:
			Intent configIntent = new Intent(this, LinkMainActivity.class);
			startActivity(configIntent);
			break;
		case R.id.resinbtn:
			Intent resignIntent = new Intent(LogoMainActivity.this, ResignAct.class);
			startActivity(resignIntent);
			break;
		case R.id.shilibtn:
			username = "demo_user";
			// The demo account is signed in with the SHA-1 of its own name as the password.
			pass = Misc.sha1StrLowerCase("demo_user".getBytes());
			passwolrd = "demo_user";
			ToLogin("demo_user", pass);
			dialog.show();
			break;
		case R.id.weixin:
			// Stays disabled until the WeChat broadcast arrives; the receiver re-enables it.
			weixin.setEnabled(false);
			api.registerApp(WXEntryActivity.IWXAPP_ID);
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			api.sendReq(req);
			break;
		case R.id.qqbtn:
			// Re-enabled by each BaseUiListener callback.
			qqbtn.setEnabled(false);
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "get_user_info", uiListener);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * The signature is SHA-1 over salt + pass + action, where the salt is the current time in
	 * milliseconds. With salt "123", pass "p" and user "bob", the sign is
	 * sha1("123p&action=authV2&user=bob") and the URL ends
	 * "?sign=<sign>&salt=123&action=authV2&user=bob". The user name is URL-encoded before it is
	 * signed, so the server hashes the same bytes it receives.
	 */
	private void ToLogin(String user, String pass) {
		try {
			String salt = System.currentTimeMillis() + "";
			String action = Misc.printf2Str("&action=authV2&user=%s",
					URLEncoder.encode(user, "UTF-8"));
			String sign = Misc.sha1StrLowerCase((salt + pass + action)
					.getBytes());
			systemlogin_url = Misc.printf2Str(
					"https://www.monitor.example/ws?sign=%s&salt=%s%s", sign,
					salt, action);
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
					handler, systemlogin_url, true, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread, so it may touch views and start activities. Each branch parses
	 * msg.obj as JSON.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == systemlogin_url.hashCode()) {
					JSONObject object = new JSONObject(msg.obj.toString());
					// On success, username and the hashed pass are saved before routing, and the
					// remember flag mirrors the checkbox, so the next start can auto-login.
					if (object.optString("desc").equals("WS_ERR_NONE")) {
						
						if (dialog != null) {
							dialog.dismiss();
						}
						SharedPreferencesUtils.setData(context, "username",
								username);
						SharedPreferencesUtils.setData(context, "pass",
								pass);
						if (check_remember.isChecked()) {
							SharedPreferencesUtils.setData(context, "remober",
									"1");
						} else {
							SharedPreferencesUtils.setData(context, "remober",
									"0");
						}

						// Roles 1 and 2 go to the vendor screen with "tyle" "1"; any other role
						// goes to HomeActivi with canback false and "tyle" "0". These values
						// decide the auto-login branch in initview.
						if (object.optJSONObject("dat").optInt("role") == 1
								|| object.optJSONObject("dat").optInt("role") == 2) {
							
							if (dialog != null) {
								dialog.dismiss();
							}
							SharedPreferencesUtils
									.setData(context, "tyle", "1");
							Intent intent1 = new Intent(
									LogoMainActivity.this.context,
									VendermainAct.class);
							Bundle bundlevender = new Bundle();

							bundlevender.putString("dat", object.optString(
									"dat").toString());
							bundlevender.putString("uname", username.toString()
									.trim());
							intent1.putExtras(bundlevender);
							startActivity(intent1);

							SharedPreferencesUtils.setsum(context,
									"venderrol", object.optJSONObject("dat")
											.optInt("role"));

							SharedPreferencesUtils.setData(context,
									"ventoken", object.optJSONObject("dat")
											.optString("token"));
							SharedPreferencesUtils.setData(context,
									"vensecret", object.optJSONObject("dat")
											.optString("secret"));

							SharedPreferencesUtils.setData(context,
									"vendat", object.optString("dat")
											.toString());

						} else {
							Intent intent = new Intent(LogoMainActivity.this,
									HomeActivi.class);
							Bundle extras = new Bundle();
							extras.putBoolean("canback", false);
							intent.putExtras(extras);
							startActivity(intent);
							SharedPreferencesUtils.setData(context, "tyle", "0");
							SharedPreferencesUtils.setData(context,
									"username1", username);
							SharedPreferencesUtils.setData(context, "token",
									object.optJSONObject("dat").optString(
											"token"));
							SharedPreferencesUtils.setData(context, "secret",
									object.optJSONObject("dat").optString(
											"secret"));
							SharedPreferencesUtils.setData(context, "dat",
									object.optString("dat").toString());
						}
						finish();
					} else {
						Toast.makeText(context, "账号或者密码错误", Toast.LENGTH_LONG)
								.show();
					}
					if (dialog != null) {
						dialog.dismiss();
					}
				} else if (msg.what == getwxoppid_url.hashCode()) {

					JSONObject object = new JSONObject(msg.obj.toString());
					String openid = object.optString("openid");
					String access_token = object.optString("access_token");
					qwAuth(openid, access_token, 0);

				} else if (msg.what == qwAuth_url.hashCode()) {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals(
							ReturnCode.WS_ERR_NONE)) {
						SharedPreferencesUtils.setData(context, "token", object.optJSONObject("dat").optString("token"));
						SharedPreferencesUtils.setData(context, "secret", object.optJSONObject("dat").optString("secret"));
						SharedPreferencesUtils.setData(context, "dat", object.optString("dat"));
						Intent intent = new Intent(LogoMainActivity.this,
								HomeActivi.class);
						startActivity(intent);
						finish();
					} else {
						Bundle bundle = new Bundle();
						if (qwAuth_url.contains("plat=wx")) {
							bundle.putInt("modle", 0);
						} else {
							bundle.putInt("modle", 1);
						}
						bundle.putString("openid", openid);
						bundle.putString("access_token", token);
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(context, R.string.defailt, Toast.LENGTH_LONG).show();
			}

		}
	};

	private String openid;

	private String token;

	private String getwxoppid_url = "";

	/**
	 * Only errcode 0 continues to the code exchange. Any other code, or a missing extra (default
	 * -1), just unregisters the app and re-enables the button.
	 */
	BroadcastReceiver wXBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WXEntryActivity.WXBroadcastReceiver)) {
				switch (intent.getIntExtra("errcode", -1)) {
				case 0:
					String code = intent.getStringExtra("code");
					getWXopenid(code);
					break;
				}
				api.unregisterApp();
				weixin.setEnabled(true);
			}
		}
	};

	/**
	 * Exchanges the WeChat authorization code for an openid and access token. The reply reaches
	 * the handler under the hash of getwxoppid_url.
	 */
	public void getWXopenid(String code) {
		getwxoppid_url = Misc
				.printf2Str(
						"https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
						WXEntryActivity.IWXAPP_ID,
						WXEntryActivity.IWXAPP_SECRET, code);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, getwxoppid_url, true, "");
	}

	private String qwAuth_url = "";

	public static String APP_ID = "YOUR_QQ_APP_ID";

	private BaseUiListener uiListener;
	
	private Tencent mTencent = null;


	
	/**
	 * openid and token are kept in fields for the failure branch of the handler. plat is "wx" when
	 * modle is 0 and "qq" otherwise. The openid sent is Misc.rc4dec applied to the token and
	 * openid bytes, written as lowercase hex. The token takes the place of the password in the
	 * signature.
	 */
	private void qwAuth(String openid1, String token1, int modle) {
		openid = openid1;
		token = token1;
		try {
			String salt = System.currentTimeMillis() + "";
			String action = Misc.printf2Str(
					"&action=qwAuth&user=none&plat=%s&openid=%s&access_token=%s", modle == 0 ? "wx"
							: "qq", Net.byte2HexStr(
							Misc.rc4dec(token1.getBytes(), openid1.getBytes()))
							.toLowerCase(), token1);
			String sign = Misc.sha1StrLowerCase((salt + token1 + action)
					.getBytes());
			qwAuth_url = Misc.printf2Str(
					"https://www.monitor.example/ws?sign=%s&salt=%s%s", sign,
					salt, action);
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
					handler, qwAuth_url, true, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Pairs with registerReceiver in initview; leaving it out would leak the receiver.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(wXBroadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * Every outcome re-enables the QQ button. On completion it logs out of the Tencent session
	 * before using the response, so the next tap starts a fresh login. A non-null response goes to
	 * qwAuth with modle 1.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete(response);
		}
		
		protected void doComplete(Object values) {
			qqbtn.setEnabled(true);
			mTencent.logout(context);
			if (values != null) {
				try {
					JSONObject object = new JSONObject(values.toString());
					String openid = object.optString("openid");
					String access_token = object.optString("access_token");
					qwAuth(openid, access_token, 1);
					// The response carries the access token, so only the openid is logged
					Log.e(TAG, "openid=" + openid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onError(UiError e) {
			qqbtn.setEnabled(true);
		}

		@Override
		public void onCancel() {
			qqbtn.setEnabled(true);
		}

	}
	
}
