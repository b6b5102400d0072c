// Stand-in for the old WeChat SDK's WXAPIFactory and the IWXAPI it makes (WeChat sign-in service). After registerApp,
// sendReq of a SendAuth.Req plays WeChat's sign-in: it starts the app's activity
// com.calmeto.smartclient.WXEntryActivity (by class name, in the calling context's package) with the reply in extras:
//   "_wxapi_sendauth_resp_errcode" int: 0 = signed in, -2 = cancelled (no account set)
//   "_wxapi_sendauth_resp_code"    String: the sign-in code, from the system property "wechat.auth.code" (absent if unset)
//   "_wxapi_sendauth_resp_state"   String: the request's state
// sendReq returns false (and starts nothing) when no app is registered or the request is not a SendAuth.Req.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
	/**
	 * appId and checkSignature are ignored here, whereas the SDK's object keeps the appId and
	 * checks WeChat's signature when checkSignature is true.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || !(req instanceof SendAuth.Req))
					return false;
				String code = System.getProperty("wechat.auth.code");
				Intent reply = new Intent().setClassName(context, "com.calmeto.smartclient.WXEntryActivity")
						.putExtra("_wxapi_sendauth_resp_errcode", code == null ? -2 : 0)
						.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
				if (code != null)
					reply.putExtra("_wxapi_sendauth_resp_code", code);
				if (!(context instanceof Activity))
					reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(reply);
				return true;
			}

			@Override
			public void unregisterApp() {
				registered = null;
			}
		};
	}
}
