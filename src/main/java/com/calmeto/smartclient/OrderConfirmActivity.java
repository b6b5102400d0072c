/*
 * Confirms the purchase of a mobile data tariff package. The caller supplies the "pn" and
 * "selectedPackage" extras, and the confirm button sends a gprsRechargeClient request whose URL
 * Utils.ownervenderfomaturl builds. The handler accepts only a message whose what equals the hash
 * code of that last URL, then parses it into Rsp<GPRSRechargeRsp>.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.GPRSTariffPackageBean;
import com.calmeto.smartclient.eneity.GPRSRechargeRsp;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.reflect.TypeToken;

public class OrderConfirmActivity extends Activity implements View.OnClickListener {

    private static final String ACTION_GPRS_RECHARGE = "gprsRechargeClient";
    private String pn;
    private GPRSTariffPackageBean selectedPackage;

    private View backRl;
    private String gprsRechargeClientUrl = "";
    private Button confirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        initViews();
        initData();
    }

    /**
     * gprsRechargeClient reads selectedPackage.number, so a confirm tap needs the
     * "selectedPackage" extra set.
     */
    private void initData() {
        confirmBtn.setOnClickListener(this);
        backRl.setOnClickListener(this);
        pn = getIntent().getStringExtra("pn");
        selectedPackage = (GPRSTariffPackageBean) getIntent().getSerializableExtra("selectedPackage");
    }

    private void initViews() {
        confirmBtn = (Button) findViewById(R.id.btn_recharge_confirm);
        backRl = findViewById(R.id.rl_back);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                if (msg.what == gprsRechargeClientUrl.hashCode())
                {
                    handleChargeResult(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Parse errors propagate to the handler's catch, where they are only printed.
     */
    private void handleChargeResult(android.os.Message msg) {
        String srcJson = msg.obj.toString();
        Rsp<GPRSRechargeRsp> rsp = (Rsp) Misc.json2type(srcJson, new TypeToken<Rsp<GPRSRechargeRsp>>() {
        }.getType());
        if (rsp.desc.equals("ERR_NONE")) {
            String userData = rsp.dat.recharge;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // 弹出提示信息
    public void showMsg(String title, String msg1, String msg2) {
        String msg = title;
        if (msg1 != null && msg1.length() != 0) {
            msg += "\n" + msg1;
        }
        if (msg2 != null && msg2.length() != 0) {
            msg += "\n" + msg2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    public static final int CHANNEL_WECHAT = 0;// 微信
    public static final int CHANNEL_ALIPAY = 1;// 支付宝

    /**
     * With package number 5 and pn "x", the query is
     * "&action=gprsRechargeClient&tariffPackage=5&channel=1&pn=x". The channel is always
     * CHANNEL_ALIPAY.
     */
    private void gprsRechargeClient() {
        String data = Misc.printf2Str("&action=%s&tariffPackage=%s&channel=%s&pn=%s",
                ACTION_GPRS_RECHARGE, selectedPackage.number, CHANNEL_ALIPAY, pn);
        String url = Utils.ownervenderfomaturl(this, data);
        gprsRechargeClientUrl = url;
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this, handler, gprsRechargeClientUrl, false, "");

    }

    /**
     * Drops pending messages so a late response is not handled after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        if (v == backRl) {
            finish();
        } else if (v == confirmBtn) {
            gprsRechargeClient();
        }
    }
}
