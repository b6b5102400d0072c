/*
 * Edits one property of a plant. The intent extras give typle, a number from 0 to 11 that picks
 * both the title and the editPlant parameter the text is sent as, and qid, the plant id. The
 * confirm button copies the text into ed and calls updatainfo. updatainfo builds the query, stores
 * the full URL from Utils.ownervenderfomaturl in url and starts one request. The handler matches
 * the reply by url's hash code and toasts success when desc is ERR_NONE.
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
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class EdplantinfoAct extends Activity {
	private TextView title;
	private RelativeLayout backlay;
private EditText edtext;
private Button surebtn;
/**
 * Holds this activity; set at the start of initview, before any request or toast uses it.
 */
private Context context;
/**
 * Property selector from the intent; values outside 0 to 11 leave the title unchanged and make
 * updatainfo send nothing.
 */
private int typle;
private String qid;
/**
 * Text captured at the moment of the click; updatainfo reads this field, not the EditText.
 */
String ed;
/**
 * URL of the latest request, replaced on every confirm, so only a reply whose what equals the
 * newest URL's hash is handled.
 */
String url = "";
Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {


		if (msg.what == url.hashCode()) {
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());

				String result = jsonObject.optString("desc");
				// Only desc equal to ERR_NONE counts as success; the activity stays open either
				// way.
				if (result.equals("ERR_NONE")) {

					Toast.makeText(
							context,
							getResources().getString(
									R.string.success),
							Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.defailt),
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edplantinfo_main);
		initview();
	}
private void initview(){
	context=this;
	title=(TextView) findViewById(R.id.title);
	backlay=(RelativeLayout) findViewById(R.id.backlay);
	edtext=(EditText) findViewById(R.id.edtext);
	surebtn=(Button) findViewById(R.id.surebtn);
	
	// When absent, typle falls back to 0, the name edit, and qid is null.
	Bundle bundle = getIntent().getExtras();
	typle = bundle.getInt("typle");
	qid = bundle.getString("qid");
	backlay.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
	// Each case only sets the title; the parameter name is picked separately in updatainfo, so the
	// two ladders must stay in step.
	switch (typle) {
	case 0:
		title.setText(getResources().getString(R.string.newplant_name));
		break;
		case 1:
		
		title.setText(getResources().getString(R.string.zhuangjirl));
		
		break;
	case 2:
		title.setText(getResources().getString(R.string.maker));
		break;
	case 3:
		title.setText(getResources().getString(R.string.date));
		break;
	case 4:
		title.setText(getResources().getString(R.string.country));
		break;
	case 5:
		title.setText(getResources().getString(R.string.shengfen));
		break;
	case 6:
		title.setText(getResources().getString(R.string.city));
		break;
	case 7:
		title.setText(getResources().getString(R.string.address));
		break;
	case 8:
		title.setText(getResources().getString(R.string.money_shouyi));
		break;
	case 9:
		title.setText(getResources().getString(R.string.jieyuemei));
		break;
	case 10:
		title.setText(getResources().getString(R.string.co2));
		break;
	case 11:
		title.setText(getResources().getString(R.string.so2));
		break;

	default:
		break;
	}
	
	surebtn.setOnClickListener(new View.OnClickListener() {
	
		@Override
		public void onClick(View arg0) {
			try {
			
				// Read on every click, so repeated confirms send the current text.
				ed=edtext.getText().toString();
				updatainfo();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	});
}
/**
 * Maps typle to one editPlant parameter: 0 name, 1 nominalPower, 2 designCompany, 3 install, 4 to
 * 7 address.country, province, city and address, 8 to 11 profit.unitProfit, coal, co2 and so2.
 * Text fields are URL-encoded as UTF-8, so the method declares UnsupportedEncodingException.
 */
private void updatainfo() throws UnsupportedEncodingException{
	if(typle==0){
		// A name of 'Plant A' becomes 'Plant+A' before it is put into the query.
		String name =  URLEncoder.encode(ed,"UTF-8");

		String Url = Misc.printf2Str("&action=editPlant&plantid=%s&name=%s", qid,
				name);
		  url = Utils.ownervenderfomaturl(context, Url);
		// A one-shot request with a loading message; the reply comes back to handler with what set
		// to match url.
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, url, false, "数据加载中...");
	}else if(typle==1){
		// nominalPower, and the profit values for typle 8 to 11, are inserted as typed, with no
		// encoding or number check.
		String nominal_power = ed.toString();

		String Url = Misc.printf2Str(
				"&action=editPlant&plantid=%s&nominalPower=%s", qid, nominal_power);
		  url = Utils.ownervenderfomaturl(context, Url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, url, false, "数据加载中...");
	}else if(typle==2){
		String design_company = URLEncoder.encode(ed,"UTF-8");

		String Url = Misc.printf2Str(
				"&action=editPlant&plantid=%s&designCompany=%s", qid, design_company);
		  url = Utils.ownervenderfomaturl(context, Url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, url, false, "数据加载中...");
	}else if(typle==3){
		String install = URLEncoder.encode(ed,"UTF-8");

		String Url = Misc.printf2Str(
				"&action=editPlant&plantid=%s&install=%s", qid, install);
		  url = Utils.ownervenderfomaturl(context, Url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, url, false, "数据加载中...");
	}else if(typle==4){
		String countrys = URLEncoder.encode(ed,"UTF-8");

		// Cases 4 to 7 differ only in the dotted address sub-field they set; the same encoded text
		// goes into whichever one typle selects.
		String Url = Misc.printf2Str(
				"&action=editPlant&plantid=%s&address.country=%s", qid, countrys);
		  url = Utils.ownervenderfomaturl(context, Url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, url, false, "数据加载中...");
	}else if(typle==5){
		String countrys = URLEncoder.encode(ed,"UTF-8");

		String Url = Misc.printf2Str(
				"&action=editPlant&plantid=%s&address.province=%s", qid, countrys);
		  url = Utils.ownervenderfomaturl(context, Url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, url, false, "数据加载中...");
	}else if(typle==6){
		String countrys = URLEncoder.encode(ed,"UTF-8");

		String Url = Misc.printf2Str(
				"&action=editPlant&plantid=%s&address.city=%s", qid, countrys);
		  url = Utils.ownervenderfomaturl(context, Url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, url, false, "数据加载中...");
	}else if(typle==7){
		String countrys = URLEncoder.encode(ed,"UTF-8");

		String Url = Misc.printf2Str(
				"&action=editPlant&plantid=%s&address.address=%s", qid, countrys);
		  url = Utils.ownervenderfomaturl(context, Url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, url, false, "数据加载中...");
	}else if(typle==8){
		String profit_money= ed;

		String Url = Misc.printf2Str(
				"&action=editPlant&plantid=%s&profit.unitProfit=%s", qid, profit_money);
		  url = Utils.ownervenderfomaturl(context, Url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, url, false, "数据加载中...");
	}else if(typle==9){
		String profit_coal= ed;

		String Url = Misc.printf2Str(
				"&action=editPlant&plantid=%s&profit.coal=%s", qid, profit_coal);
		  url = Utils.ownervenderfomaturl(context, Url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, url, false, "数据加载中...");
	}else if(typle==10){
		String profit_co2= ed;

		String Url = Misc.printf2Str(
				"&action=editPlant&plantid=%s&profit.co2=%s", qid, profit_co2);
		  url = Utils.ownervenderfomaturl(context, Url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, url, false, "数据加载中...");
	}else if(typle==11){
		String profit_so2= ed;

		String Url = Misc.printf2Str(
				"&action=editPlant&plantid=%s&profit.so2=%s", qid, profit_so2);
		  url = Utils.ownervenderfomaturl(context, Url);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, url, false, "数据加载中...");
	}
	
	
}



}
