/*
 * Collects the registration fields, validates them in a fixed order, and sends a regV2 request.
 * Its pwd value is produced by Misc.rc4enc, and its query is signed with a SHA-1 over the salt,
 * the password hash and the action. One handler routes both replies by comparing msg.what with the
 * hash of url or systemlogin_url. A successful registration at once calls ToLogin with the same
 * username and hashed password. A successful login stores the credentials and session values in
 * SharedPreferences, opens HomeActivi for roles other than 1 and 2, and closes this screen.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.utils.WapConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResignAct extends Activity {
	private ImageView back;
	private EditText entername_edt, enter_emill_edt, enter_pass_edt,
			sure_pass_edt, enter_number_edt, enter_pn_edt;
	private RelativeLayout back_lay;
	private Button redign_btn;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resign_main);
		initview();
	}

	private void initview() {
		context = this;
		back = (ImageView) findViewById(R.id.back);
		back_lay = (RelativeLayout) findViewById(R.id.back_lay);

		entername_edt = (EditText) findViewById(R.id.entername_edt);
		enter_emill_edt = (EditText) findViewById(R.id.enter_emill_edt);
		enter_pass_edt = (EditText) findViewById(R.id.enter_pass_edt);
		sure_pass_edt = (EditText) findViewById(R.id.sure_pass_edt);
		enter_number_edt = (EditText) findViewById(R.id.enter_number_edt);
		enter_pn_edt = (EditText) findViewById(R.id.enter_pn_edt);

		redign_btn = (Button) findViewById(R.id.redign_btn);
		redign_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				resingn();
			}
		});

		back_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Checks stop at the first failure and show a toast: name of 2–32 chars, matching passwords,
	 * password of 6–32 chars, non-empty email matching WapConstant.Pattern_Email, phone of 6–32
	 * chars, and pn of at least 14 chars.
	 */
	private void resingn() {
		String name = entername_edt.getText().toString();
		String email = enter_emill_edt.getText().toString();
		String pass = enter_pass_edt.getText().toString();
		String pass1 = sure_pass_edt.getText().toString();
		String phone = enter_number_edt.getText().toString();
		String pn = enter_pn_edt.getText().toString();

		if (TextUtils.isEmpty(name) || name.length()<2 || name.length()>32) {
			Toast.makeText(context, R.string.regpage_name_tip,
					Toast.LENGTH_LONG).show();
			return;
		}

		// A password mismatch has no explicit return, but the else branch is skipped, so no
		// request is sent.
		if (!pass.equals(pass1)) {
			Toast.makeText(context, R.string.regpage_pwd_inconstent_tip,
					Toast.LENGTH_LONG).show();
		} else {
			if (TextUtils.isEmpty(pass) || pass.length()<6 || pass.length()>32) {
				Toast.makeText(context, R.string.regpage_pwd_length_tip,
						Toast.LENGTH_LONG).show();
				return;
			}

			if (TextUtils.isEmpty(email)) {
				Toast.makeText(context, R.string.regpage_email_length_tip,
						Toast.LENGTH_LONG).show();
				return;
			} else {
				Pattern p = Pattern.compile(WapConstant.Pattern_Email);
				Matcher m = p.matcher(email);
				if(!m.matches()){
					Utils.showToast(context,
							R.string.regpage_email_format_tip);
					return;
				}
			}
			if (TextUtils.isEmpty(phone) ||phone.length()<6 ||phone.length()>32) {
				Utils.showToast(context, R.string.regpage_phone_length_tip);
				return;
			}
			// The floor of 14 keeps both substring calls below in range, since each needs at least
			// 10 chars. It also leaves a remainder of at least 4 chars after index 10.
			if (TextUtils.isEmpty(pn)) {
				Utils.showToast(context, R.string.regpage_collector_pn_tip);
				return;
			} else if (pn.length() < 14) {
				Utils.showToast(context, R.string.regpage_collector_pn_tip);
				return;
			}

			// The salt is the current time in milliseconds and is placed in the URL next to the
			// sign that covers it.
			String salt = System.currentTimeMillis() + "";
			String geshiname = Misc.sha1StrLowerCase(pass.getBytes());
			// Example: a pn of 16 chars splits into its first 10 chars, sent as sn, and its last
			// 6. Those last 6 are SHA-1 hashed here and then combined with the password hash by
			// Misc.rc4enc.
			String geshicode = Misc.sha1StrLowerCase(pn.substring(10,pn.length()).getBytes());
			byte rc4dat[] = Misc.rc4enc(geshicode.getBytes(), geshiname.getBytes());
			String action;
			try {
				action = Misc.printf2Str(
						"&action=regV2&user=%s&pwd=%s&mobile=%s&email=%s&sn=%s",
						URLEncoder.encode(name, "UTF-8"), Misc.byte2HexStr(rc4dat).toLowerCase(), URLEncoder.encode(phone, "UTF-8"), email,
						pn.substring(0,10));
				// The sign covers the salt, the password hash and the whole action string. The
				// action must therefore be complete before signing, and the URL appends exactly
				// this salt and action after the sign.
				String sign = Misc.sha1StrLowerCase((salt + geshiname + action).getBytes());
				url = Misc.printf2Str("https://www.pvportal.example/ws?sign=%s&salt=%s%s",sign, salt, action);

				NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,handler, url, true, "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private String url = "";
	/**
	 * Replies are told apart only by msg.what against the hash of the current url or
	 * systemlogin_url. Each field must therefore be assigned before its request starts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == url.hashCode()) {
				JSONObject object;
				try {
					object = new JSONObject(msg.obj.toString());
					// Only WS_ERR_NONE goes on to log in. The other three known codes each show a
					// toast, and any other desc shows nothing.
					if (object.optString("desc").equals("WS_ERR_NONE")) {
						Toast.makeText(context,
								getResources().getString(R.string.success),
								Toast.LENGTH_LONG).show();

						String username = entername_edt.getText().toString();
						String pass = enter_pass_edt.getText().toString();
						// The login uses the SHA-1 of the trimmed password, the same value stored
						// under pass once the login succeeds.
						pass = Misc.sha1StrLowerCase(enter_pass_edt.getText().toString().trim().getBytes());
						ToLogin(username, pass); // 登录
					} else if (object.optString("desc").equals(
							"WS_ERR_USER_EXISTED")) {
						Toast.makeText(context,
								getResources().getString(R.string.isexit),
								Toast.LENGTH_LONG).show();
					} else if (object.optString("desc").equals("WS_ERR_SIGN")) {
						Toast.makeText(context,
								getResources().getString(R.string.pn_error),
								Toast.LENGTH_LONG).show();
					} else if (object.optString("desc").equals(
							"WS_ERR_DUPLICATE_SN_REG")) {
						Toast.makeText(context,
								getResources().getString(R.string.pn_exit),
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (msg.what == systemlogin_url.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("WS_ERR_NONE")) {
						SharedPreferencesUtils.setData(context, "username",	entername_edt.getText().toString());
						SharedPreferencesUtils.setData(context, "pass",	Misc.sha1StrLowerCase(enter_pass_edt.getText().toString().trim().getBytes()));

						// HomeActivi opens for every role except 1 and 2. In every success case
						// the token, secret and raw dat are then stored and the activity finishes.
						if (object.optJSONObject("dat").optInt("role") != 1 &&
								object.optJSONObject("dat").optInt("role") != 2) {
							Intent intent = new Intent(context,HomeActivi.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("canback", false);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						SharedPreferencesUtils.setData(context,"token",	object.optJSONObject("dat").optString("token"));
						SharedPreferencesUtils.setData(context,"secret",object.optJSONObject("dat").optString("secret"));
						SharedPreferencesUtils.setData(context,"dat",object.optString("dat").toString());
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	};

	private String systemlogin_url = "";

	/**
	 * The sign is built from the password hash, so pass must be the SHA-1 string, not the typed
	 * text.
	 */
	private void ToLogin(String user, String pass) {

		try {
			String salt = System.currentTimeMillis() + "";
			String action = Misc.printf2Str("&action=authV2&user=%s",
					URLEncoder.encode(user, "UTF-8"));
			String sign = Misc.sha1StrLowerCase((salt + pass + action).getBytes());

			systemlogin_url = Misc.printf2Str(
					"https://www.pvportal.example/ws?sign=%s&salt=%s%s", sign, salt,
					action);
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
					handler, systemlogin_url, true, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
