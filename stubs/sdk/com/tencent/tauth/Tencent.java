// Stand-in for the Tencent QQ open SDK's Tencent (QQ sign-in service): login signs in with the QQ account given in the
// system properties "tencent.qq.openid" and "tencent.qq.access_token" and, on the main looper, hands the listener's
// onComplete a JSONObject {"ret":0,"openid":...,"access_token":...}. Without both properties the sign-in fails:
// onError(UiError(-1, ...)). The app uses the access_token as an RC4 key, so give one of 5..128 bytes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private boolean signedIn;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Only a finished login on this object sets it, and no expiry is checked, unlike the QQ SDK,
	 * where the session ends once the access token expires.
	 */
	public boolean isSessionValid() {
		return signedIn;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openid = System.getProperty("tencent.qq.openid");
		final String token = System.getProperty("tencent.qq.access_token");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null || token == null) {
					listener.onError(new UiError(-1, "no QQ account signed in", null));
					return;
				}
				try {
					JSONObject reply = new JSONObject().put("ret", 0).put("openid", openid).put("access_token", token);
					signedIn = true;
					listener.onComplete(reply);
				} catch (JSONException e) {
					listener.onError(new UiError(-4, e.getMessage(), null));
				}
			}
		});
	}

	public void logout(Context context) {
		signedIn = false;
	}
}
