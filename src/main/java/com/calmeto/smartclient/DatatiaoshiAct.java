/*
 * Sends a typed command to one device and shows the reply text. The "message" extra carries pn and
 * an optional device address separated by '%'. When no address arrives, a visible field lets the
 * user enter one. Sending clears the output box, URL-encodes the command and issues
 * sendCmdToDevice through Utils.ownervenderfomaturl. The handler turns the reply's desc code into
 * the returned text or into an offline or failure message in the read-only box.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DatatiaoshiAct extends Activity{
	private RelativeLayout back_lay;
	private EditText ed1 ,ed2;
	private TextView clear_btn,sent_btn;
	private Context context;
	String mingling = "";
	private String pn;
	private String sn;
	private String devaddr;
	private EditText devAddrEt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datatiaoshi);
		
		initview();
	}
	private void initview() {
		context = this;
		devAddrEt = (EditText) findViewById(R.id.et_dev_addr);
		devAddrEt.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			String str = bundle.getString("message");
			if(str != null ){
				Log.e("dwb", "str:"+str);
				// "P01%3" gives pn P01 and devaddr 3. "P01" sets only pn and leaves devaddr null,
				// which makes the address field visible. Anything after a second '%' is ignored.
				if(str.split("%").length > 1){
					pn = str.split("%")[0];
					devaddr =  str.split("%")[1];
				}else{
					pn = str.split("%")[0];
				}
			}
		}
		if(TextUtils.isEmpty(devaddr)){
			devAddrEt.setVisibility(View.VISIBLE);
		}
		back_lay = (RelativeLayout)findViewById(R.id.back_lay);
		ed1 = (EditText)findViewById(R.id.ed1);
		ed2 = (EditText)findViewById(R.id.ed2);
		sent_btn = (TextView)findViewById(R.id.sent_btn);
		clear_btn = (TextView)findViewById(R.id.clear_btn);
		back_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		clear_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ed2.setText("");
			}
		});
		sent_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A typed address replaces devaddr only when the field is visible, which is only
				// when the extra carried no address.
				if(devAddrEt.getVisibility() == View.VISIBLE){
					devaddr = devAddrEt.getText().toString();
				}
				if(TextUtils.isEmpty(devaddr)){
					Utils.showToast(context, R.string.dev_addr_null);
				}else{
					if(ed1.getText().toString().equals("") || ed1.getText().toString() == null){
						Toast.makeText(context, context.getResources().getString(R.string.no_null), 1).show();
					}else{
						ed2.setText("");
						sentmingling();
					}
				}
			}
		});
		// Output box is read-only; only the handler and the clear button change its text.
		ed2.setEnabled(false);
	}

	private void sentmingling() {
		// Without a "message" extra pn stays null and nothing is sent.
		if(pn!= null && devaddr != null){
			String cmd = ed1.getText().toString();
			try {
				cmd = URLEncoder.encode(cmd,"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String venderUrl = Misc.printf2Str("&action=sendCmdToDevice&pn=%s&devaddr=%s&cmd=%s", 
					pn,devaddr,cmd);
			mingling = Utils.ownervenderfomaturl(context, venderUrl);
			// The handler does not check msg.what, so every message it receives is treated as the
			// reply to this command.
			NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, mingling, false, "电站数据加载中...");
		}
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			JSONObject json;
			try {
				json = new JSONObject(msg.obj.toString());
				if(json.optString("desc").equals("ERR_NONE")){
				JSONObject jsreturn = json.optJSONObject("dat");
				// The device's answer is read from dat.dat; an empty value shows cmd_ret_null so
				// the box never stays blank after success.
				String retstr = jsreturn.optString("dat");
					if(!TextUtils.isEmpty(retstr)){
						ed2.setText(retstr);
					}else{
						retstr = getString(R.string.cmd_ret_null);
						ed2.setText(retstr);
					}
				}else if(json.optString("desc").equals("ERR_DEVICE_OFFLINE")){
					ed2.setText(getString(R.string.dev_offline));
					
				}else if(json.optString("desc").equals("ERR_COLLECTOR_OFFLINE")){
					ed2.setText(getString(R.string.collector_offline));
				}else{
					ed2.setText(getString(R.string.cmd_set_failed));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

}
