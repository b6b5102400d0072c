/*
 * Lets the user rename a device identified by four values together: PN, device code, device
 * address and SN. These come from the intent or, if any is missing, from saved state. Confirm
 * URL-encodes the alias and sends an editDeviceInfo action signed by Utils.ownervenderfomaturl.
 * The handler matches the reply by the URL's hashCode. On ERR_NONE it returns the raw alias with
 * RESULT_OK and finishes; otherwise it shows a failure toast and stays.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;

/**
 * 编辑设备别名界面
 */
public class EditDeviceAliasAct extends Activity implements View.OnClickListener {

	/**
	 * Result key that carries the new alias back to the caller with RESULT_OK.
	 */
	public static final String EXTRA_ALIAS = "com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_ALIAS";   // 设备名称参数
	/**
	 * These four input keys also serve as keys in saved state.
	 */
	public static final String EXTRA_PN = "com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_PN";     // 设备PN码参数
	public static final String EXTRA_DEVICE_CODE = "com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_DEVICE_CODE";   // deviceCode参数
	public static final String EXTRA_DEVICE_ADDR = "com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_DEVICE_ADDR";   // deviceAddr参数
	public static final String EXTRA_DEVICE_SN = "com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_DEVICE_SN";    // 设备SN参数

	private View backView;
	private TextView titleView;
	private EditText aliasEt;     // 新别名编辑框
	private Button confirmBtn;    // 确定按钮

	private String pn;
	private String devcode;
	private String devaddr;
	private String sn;
	/**
	 * Keeps the raw, unencoded text, which is what goes back to the caller on success.
	 */
	private String newAlias = "";   //    新别名

	/**
	 * URL of the last edit request; replies are accepted only when msg.what equals its hashCode.
	 */
	private String editDeviceInfoUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edplantinfo_main);

		// 接收前一页面传递的信息
		Intent intent = getIntent();
		if (null != intent) {
			// 设备PN码
			pn = intent.getStringExtra(EXTRA_PN);
			devcode = intent.getStringExtra(EXTRA_DEVICE_CODE);
			devaddr = intent.getStringExtra(EXTRA_DEVICE_ADDR);
			sn = intent.getStringExtra(EXTRA_DEVICE_SN);
		}

		// 由系统恢复
		if (null != savedInstanceState) {
			// If any of the four values is missing after reading the intent, all four are replaced
			// from saved state, even ones the intent supplied.
			if (null == pn || null == devcode || null == devaddr || null == sn) {
				pn = savedInstanceState.getString(EXTRA_PN);
				devcode = savedInstanceState.getString(EXTRA_DEVICE_CODE);
				devaddr = savedInstanceState.getString(EXTRA_DEVICE_ADDR);
				sn = savedInstanceState.getString(EXTRA_DEVICE_SN);
			}

		}

		initViews();
		initDatas();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each value is saved only when non-null, so a restore returns null for any that was never
		// set.
		if (null != pn) {
			outState.putString(EXTRA_PN, pn);
		}

		if (null != devcode) {
			outState.putString(EXTRA_DEVICE_CODE, devcode);
		}

		if (null != devaddr) {
			outState.putString(EXTRA_DEVICE_ADDR, devaddr);
		}

		if (null != sn) {
			outState.putString(EXTRA_DEVICE_SN, sn);
		}
	}

	private void initViews() {
		backView = findViewById(R.id.backlay);
		titleView = (TextView) findViewById(R.id.title);
		aliasEt = (EditText) findViewById(R.id.edtext);
		confirmBtn = (Button) findViewById(R.id.surebtn);
	}

	private void initDatas() {
		titleView.setText(R.string.xiugaimingzi);
		backView.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {    // 返回按钮
			finish();
		}

		if (v == confirmBtn) {   // 确定按钮
			newAlias = aliasEt.getText().toString();
			// isEmpty also covers null, so an empty box sends an empty alias.
			if (TextUtils.isEmpty(newAlias)) {
				newAlias = "";
			}
			editCollectorRequest(newAlias);
		}
	}

	// 编辑设备别名请求
	private void editCollectorRequest(String alias) {
		try {
			// Encoding keeps spaces, & and = in the alias from breaking the query string; if it
			// throws, the raw alias is sent.
			alias = URLEncoder.encode(alias, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The device is identified by pn, devcode, devaddr and sn together, sent alongside the
		// encoded alias.
		String action = Misc.printf2Str("&action=editDeviceInfo&pn=%s&devcode=%s&devaddr=%s&sn=%s&alias=%s",
				pn, devcode, devaddr, sn, alias);
		editDeviceInfoUrl = Utils.ownervenderfomaturl(EditDeviceAliasAct.this, action);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(
				EditDeviceAliasAct.this, handler, editDeviceInfoUrl, false, "");
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == editDeviceInfoUrl.hashCode()) {    // 设置设备别名
					Rsp<String> respInfo = (Rsp<String>) Misc.json2type(msg.obj.toString(),
							new TypeToken<Rsp<String>>() {
					}.getType());
					// Only desc ERR_NONE counts as success; anything else shows the failure toast
					// and leaves the screen open to retry.
					if ("ERR_NONE".equals(respInfo.desc)) {
						Utils.showToast(EditDeviceAliasAct.this, R.string.alias_set_success);

						// 返回成功的别名
						Intent intent = new Intent();
						intent.putExtra(EXTRA_ALIAS, newAlias);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Utils.showToast(EditDeviceAliasAct.this, R.string.alias_set_failed);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
