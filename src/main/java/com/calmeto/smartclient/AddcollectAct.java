/*
 * Lets the user register a collector by PN number and alias. A "code" extra can prefill the PN
 * field, an "id" extra supplies the plant id, and a non-empty "dislist" extra switches the OK
 * button from the plant-owner request to the distributor request. Each request stores its URL in a
 * field. The shared handler uses those fields to tell the replies apart by hash code and shows a
 * success, duplicate or failure toast.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 添加采集器
 */
public class AddcollectAct extends Activity {
	private RelativeLayout back_lay;
	private EditText pn_edt;
	private EditText name_edt;
	private Button okbtn;
	private Context context;
	private String id = "";
	/**
	 * A non-empty value makes OK call distAddCollector; null or empty makes it call addcollect.
	 */
	private String dislist = "";
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcollect_main);
		iniview();
	}

	private void iniview() {
		context = this;
		back_lay = (RelativeLayout) findViewById(R.id.back_lay);
		pn_edt = (EditText) findViewById(R.id.pn_edt);
		name_edt = (EditText) findViewById(R.id.name_edt);
		okbtn = (Button) findViewById(R.id.okbtn);
		if (getIntent().getExtras() != null) {
			code = getIntent().getExtras().getString("code");
			id = getIntent().getExtras().getString("id");
			dislist = getIntent().getExtras().getString("dislist");
			if (code != null) {
				pn_edt.setText(code);
			}
		}
		okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// This local shadows the code field, so the check uses what is in the PN box now,
				// including any edits to a prefilled value.
				String code = pn_edt.getText().toString();
				if (code == null || code.equals("")) {
					// A duration of 1 is Toast.LENGTH_LONG.
					Toast.makeText(AddcollectAct.this, "PN号不能为空", 1).show();
				} else {
					if (dislist != null && !dislist.equals("")) {
						distAddCollector();
					} else {
						addcollect();
					}
				}
			}
		});
		back_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AddcollectAct.this.finish();
			}
		});
	}

	/**
	 * 添加采集器
	 */
	String addCollector = "";

	private void addcollect() {
		String name = name_edt.getText().toString();
		try {
			// If encoding throws, the raw, unencoded name is sent.
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The collectors parameter joins the PN and the encoded alias with a comma, so PN "A123"
		// and alias "Roof 1" give "A123,Roof+1".
		String pid = pn_edt.getText().toString() + "," + name;
		String url = "&action=addCollectorV2&pid=%s&collectors=%s";
		url = Misc.printf2Str(url, id, pid);
		// The plant-owner path builds its URL with fomaturl, while the distributor path uses
		// venderfomaturl.
		addCollector = Utils.fomaturl(context, url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, addCollector, true, getString(R.string.Processing));
	}
	String distAddCollectorurl = "";

	private void distAddCollector() {
		String pn = pn_edt.getText().toString();
		String name = name_edt.getText().toString();
		try {
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "&action=distAddCollector&pn=%s&alias=%s";
		// On this path the PN and alias go in separate parameters rather than one comma-joined
		// value.
		url = Misc.printf2Str(url, pn, name);
		distAddCollectorurl = Utils.venderfomaturl(context, url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, distAddCollectorurl, true, getString(R.string.Processing));
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Replies are matched by msg.what against each stored URL's hash code. The two paths
			// expect different desc strings: WS_-prefixed ones for addCollectorV2 and unprefixed
			// ones for distAddCollector.
			if (msg.what == addCollector.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("WS_ERR_NONE")) {

						Toast.makeText(context, getResources().getString(R.string.success), 1).show();
					} else if (object.optString("desc").equals(
							"WS_ERR_DUPLICATE_OPER")) {
						Toast.makeText(context, getResources().getString(R.string.pn_exit), 1).show();
					} else {
						Toast.makeText(context, getResources().getString(R.string.defailt), 1).show();
					}
				} catch (Exception e) {
					// Parse errors are only logged, and no toast is shown.
					e.printStackTrace();
				}
			} else if (msg.what == distAddCollectorurl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						Toast.makeText(context, getResources().getString(R.string.success), 1).show();
					} else if (object.optString("desc").equals(
							"ERR_DUPLICATE_OPER")) {
						Toast.makeText(context, getResources().getString(R.string.pn_exit), 1).show();
					} else {
						Toast.makeText(context, getResources().getString(R.string.defailt), 1).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
