/*
 * Confirms a login request from a scanned QR code. On creation it reads the scanned text, an
 * isvenser flag and a "dat" JSON from the extras, then immediately tells the server the code was
 * scanned; the login button sends a confirm request. Both URLs are built and signed by fomaturl,
 * which chooses the vendor or the normal credentials by isvenser. The screen closes on back, on
 * cancel, or when the handler gets a message whose what equals the confirm URL's hash.
 */
package com.calmeto.smartclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QRcodeLoginMainActivity extends Activity {
    private Context context;
    private ImageButton ib_back;// 返回
    private TextView tv_cancel;// 取消
    private Button btn_login;// 登录
    private String code = "";// 二维码
    private JSONObject object;
    /**
     * Decides which stored token and secret fomaturl signs with.
     */
    private boolean isvenser = false;
    private String sacnurl = "";
    /**
     * Kept so the handler can match the confirm reply by its hash.
     */
    private String loginurl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcodelogin_layout);
        code = getIntent().getExtras().getString("code");
        // Read before dat is parsed, so dat that is not valid JSON leaves it as sent.
        isvenser = getIntent().getExtras().getBoolean("isvenser");
        try {
            object = new JSONObject(getIntent().getExtras().getString("dat"));
            Log.e("isvenser", "isvenser:" + isvenser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        init();
        setlisteners();
    }

    /**
     * 初始化
     */
    private void init() {
        context = this;
        ib_back = (ImageButton) findViewById(R.id.ib_back);// 返回
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);// 取消
        btn_login = (Button) findViewById(R.id.btn_login);// 确定登录
        // Runs from init, so the scan notice is sent as soon as the views are found, before any
        // listener is set.
        isScan();
    }

    /**
     * 通知服务器二维码已扫描
     */
    private void isScan() {
        String action = "&action=qraccept&key=%s";
        // Takes everything after the first "key=": for "...?key=abc" it yields "abc"; without
        // "key=", indexOf gives -1 and the substring starts at index 3.
        action = Misc.printf2Str(action, code.substring(code.indexOf("key=") + 4, code.length()));
        sacnurl = fomaturl(context, action);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, sacnurl, false, "");
    }

    /**
     * Adds a lang parameter (zh_CN for a Chinese locale, otherwise en_US), takes the current
     * milliseconds as salt, signs salt, secret, token and action in that order, and puts sign,
     * salt and token ahead of the action in the URL.
     */
    public String fomaturl(Context context, String action) {
        String url = null;
        if (Locale.getDefault().getLanguage().equals("zh")) {// 判断是否为中文
            action = Misc.printf2Str("%s&lang=%s", action, "zh_CN");
        } else {
            action = Misc.printf2Str("%s&lang=%s", action, "en_US");
        }
        String sign = "";
        String token = "";
        String salt = "";
        String secret = "";
        if (isvenser) {
            token = SharedPreferencesUtils.getData(context, "ventoken");
            salt = String.valueOf(System.currentTimeMillis());
            secret = SharedPreferencesUtils.getData(context, "vensecret");
        } else {
            token = SharedPreferencesUtils.getData(context, "token");
            salt = String.valueOf(System.currentTimeMillis());
            secret = SharedPreferencesUtils.getData(context, "secret");
        }
        // lang is added to action before this line, so it is covered by the signature; getBytes
        // uses the platform default charset.
        sign = Misc.sha1StrLowerCase((salt + secret + token + action).getBytes());
        String baseurl = "https://www.solarportal.example/ws";
        url = Misc.printf2Str(baseurl + "?sign=%s&salt=%s&token=%s%s", sign, salt, token, action);
        return url;
    }

    /**
     * 登录
     */
    private void login() {
        String action = "&action=qrconfirm&key=%s";
        action = Misc.printf2Str(action, code.substring(code.indexOf("key=") + 4, code.length()));
        loginurl = fomaturl(context, action);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, loginurl, true, "正在登陆");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == loginurl.hashCode()) {
                finish();
            }
        }
    };

    private void setlisteners() {
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

}
