/*
 * Holds endpoint and error-name constants plus qwAccountBind, which builds a signed
 * account-binding request and passes it to NetWorkUtil. The password hash, clock-based salt and
 * action query are built first because the sign is computed over all three.
 */
package com.calmeto.smartclient.utils;

import android.content.Context;
import android.os.Handler;

import com.calmeto.aiduopv.R;

public class WapConstant {
    public static String Pattern_Email = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    public static final String URLPREFIX = "https://www.monitor.example/";
    public static final String venderURLPREFIX = "https://api.monitor.example/public/";

    public static final String Service_Host = "https://www.monitor.example/";
    public static final String venderService_Host = "https://api.monitor.example/public/";

    public static final String checknewapp_url = "http://app.monitor.example/bin/json/SmartClient_brand.json";

    /**
     * Position is the only link between an entry and its index, so inserting a name shifts every
     * later one.
     */
    public static String[] reqerrdes = new String[] { "WS_ERR_NONE", "WS_ERR_FAIL", "WS_ERR_ACTION_NOT_FOUND", "WS_ERR_FORMAT_ERROR", "WS_ERR_MISSING_PARAMETER", "WS_ERR_SYSTEM_EXCEPTION",
            "WS_ERR_NOT_AUTH", "WS_ERR_USER_EXISTED", "WS_ERR_USER_PWD_ERROR", "WS_ERR_NO_PERMISSION", "WS_ERR_NOT_FOUND", "WS_ERR_FORBIDDEN", "WS_ERR_CONCURRENT_MODIFY", "WS_ERR_DUPLICATE_SN_REG",
            "WS_ERR_DUPLICATE_NAME", "WS_ERR_TIMEOUT", "WS_ERR_SIGN", "WS_ERR_NO_COLLECTOR", "WS_ERR_NO_INVERTER", "WS_ERR_UNSUPPORTED", "WS_ERR_NO_DEVICE", "WS_ERR_NO_PLANT", "WS_ERR_ACCEPT", "WS_ERR_NO_ECOIN",
            "WS_ERR_NOT_CONFIRM", "WS_ERR_CONFIRM", "WS_ERR_NO_RECORD" };

    public static void qwAccountBind(Context cxt, String usr, String pwd, int modle, String openid, String access_token, Handler h, String lt) {
        try {
            long ts = System.currentTimeMillis();
            String salt = ts + "";

            String pwdSha1 = Misc.sha1StrLowerCase(pwd.getBytes());

            // The openid query value carries Misc.rc4enc of the password hash with the openid
            // bytes, hex-encoded in lower case, not the openid itself; modle 0 selects wx and any
            // other value selects qq.
            String action = Misc.printf2Str("&action=qwAccountBind&user=%s&plat=%s&openid=%s&access_token=%s",
                    usr, modle == 0 ? "wx" : "qq",
                    Net.byte2HexStr(Misc.rc4enc(pwdSha1.getBytes(), openid.getBytes())).toLowerCase(), access_token);

            // The sign covers the salt, the password hash and the action text exactly as built, so
            // changing parameter order or spelling changes the signature.
            String sign = Misc.sha1StrLowerCase((salt + pwdSha1 + action).getBytes());
            String s = Misc.printf2Str(URLPREFIX + "ws?sign=%s&salt=%s%s", sign, salt, action);

            NetWorkUtil.getInstance().startOneHttpRequestWithParams(cxt, h, s, true, cxt.getResources().getString(R.string.Processing));
        } catch (Exception e) {
            // A null pwd or openid, or any other exception, is only printed, and no request is
            // sent.
            e.printStackTrace();
        }
    }
}
