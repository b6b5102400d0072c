/*
 * Resets the password of the user stored under username in SharedPreferences, once the two
 * password entries match. restpass keeps the typed password and the username in fields and sends a
 * resetPwd request. On WS_ERR_NONE the handler logs in again through ToLogin with the SHA-1 of the
 * new password. The login reply is saved to SharedPreferences, HomeActivi opens for roles other
 * than 1 and 2, and the screen closes.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RestpassAct extends Activity {
	private RelativeLayout back_lay;
	private EditText pass_edt, pass_edt1;
	private Context context;
	private TextView user;
	private Button okbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rest_main);
		context = this; initview();
	}

	private void initview() {

		back_lay = (RelativeLayout) findViewById(R.id.back_lay);
		user = (TextView) findViewById(R.id.user);
		user.setText(SharedPreferencesUtils.getData(context, "username"));
		pass_edt = (EditText) findViewById(R.id.pass_edt);
		pass_edt1 = (EditText) findViewById(R.id.pass_edt1);
		okbtn = (Button) findViewById(R.id.okbtn);

		back_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only equality is checked here, so an empty pair passes and is sent.
				if (!pass_edt.getText().toString()
						.equals(pass_edt1.getText().toString())) {
					Toast.makeText(context, "2次密码输入不一致", Toast.LENGTH_LONG)
							.show();
				} else {
					restpass();
				}
			}
		});
	}

	String restpassurl = "";

	
	private void restpass() {
		// The handler reads username and pass after the reply arrives, both to log in and to store
		// the new password hash, so they are kept in fields.
		pass = pass_edt .getText().toString();
		username = SharedPreferencesUtils.get(context, "username");
		String geshiname = Misc.sha1StrLowerCase(username.getBytes());
		String other = Misc.sha1StrLowerCase(pass.getBytes());
		// The RC4 step uses the raw username hash. URL encoding is applied only afterwards, to the
		// value sent as user.
		byte rc4dat[] = Misc.rc4enc(geshiname.getBytes(), other.getBytes());
		try {
			geshiname = URLEncoder.encode(geshiname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String action = Misc.printf2Str( "&action=resetPwd&user=%s&pwd=%s",
				geshiname, Misc.byte2HexStr(rc4dat).toLowerCase());
		// Unlike registration, this URL is built by Utils.fomaturl from the context and the
		// action.
		restpassurl = Utils.fomaturl(context,action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,handler, restpassurl, true, getString(R.string.Processing));
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == restpassurl.hashCode()) {
				JSONObject object;
				try {
					object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("WS_ERR_NONE")) {
						// 重置密码请求成功
						Toast.makeText(context, "验证码已发送", Toast.LENGTH_LONG).show();
						// The new password is hashed untrimmed here, which matches the hash stored
						// in the login branch.
						ToLogin(username, Misc.sha1StrLowerCase(pass.getBytes()));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == systemlogin_url
					.hashCode()) {
				// This branch never checks desc. It stores pass and remober first, so a reply
				// without dat throws at the role check, is caught, and leaves the screen open
				// without a token or secret.
				try {
					JSONObject object = new JSONObject(msg.obj.toString());

					SharedPreferencesUtils.setData(context, "pass", Misc.sha1StrLowerCase(pass.getBytes()));
					SharedPreferencesUtils.setData(context, "remober", "1");
					if (object.optJSONObject("dat").optInt("role") != 1 && object.optJSONObject("dat").optInt("role") != 2) {
						Intent intent = new Intent(context, HomeActivi.class);
						startActivity(intent);
					}
					SharedPreferencesUtils.setData(context,"token",object.optJSONObject("dat").optString("token"));
					SharedPreferencesUtils.setData(context,"secret",object.optJSONObject("dat").optString("secret"));
					SharedPreferencesUtils.setData(context,"dat",object.optString("dat").toString());
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};
	String username, pass;

	private String systemlogin_url = "";

	/**
	 * Uses the same signing scheme as the registration login: SHA-1 over the salt, the hashed
	 * password and the action, with the salt also sent in the URL.
	 */
	private void ToLogin(String user, String pass) {

		try {
			String salt = System.currentTimeMillis() + "";
			String action = Misc.printf2Str("&action=authV2&user=%s",URLEncoder.encode(user, "UTF-8"));
			String sign = Misc.sha1StrLowerCase((salt + pass + action).getBytes());
			systemlogin_url = Misc.printf2Str("https://www.pvportal.example/ws?sign=%s&salt=%s%s", sign, salt,action);
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,handler, systemlogin_url, true, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
