/*
 * Collects an account name, password, email and phone number, and submits them to the server as
 * one of two account kinds. The boolean "usertyple" extra picks the kind: true sends action
 * addDist and false sends addPlantOwner. The sure button runs the matching method, which checks
 * the fields, shows a toast and returns at the first failure, and otherwise encrypts the password
 * and builds the request through Utils.venderfomaturl. The built URL is kept in AddDisturl, and
 * the shared handler acts only on replies whose what equals that URL's hash code; a desc of
 * ERR_NONE closes the screen.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import com.calmeto.smartclient.utils.WapConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AdddislActivity extends Activity{
	private RelativeLayout leftview;
	private TextView typle;
	/**
	 * Read once from the "usertyple" extra; it sets both the heading text and which add method the
	 * sure button calls.
	 */
	private boolean uesrtyple;
	private EditText nameed,passed,emailed,phoneed,makesure_pass;
	private Button sure;
	private Context context;
	/**
	 * Holds the last request URL built by either add method; it is assigned before the request
	 * starts because the handler matches replies against its hashCode.
	 */
	String AddDisturl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddismain);
		initview();
	}
	
	private void initview() {
		context = this;
		// getExtras() must return a bundle here, so this screen has to be started with the
		// "usertyple" extra or a null dereference follows.
		uesrtyple = getIntent().getExtras().getBoolean("usertyple");
		leftview = (RelativeLayout)findViewById(R.id.leftview);
		typle = (TextView)findViewById(R.id.typle);
		nameed = (EditText)findViewById(R.id.nameed);
		passed = (EditText)findViewById(R.id.passed);
		makesure_pass = (EditText)findViewById(R.id.makesure_pass);
		emailed = (EditText)findViewById(R.id.emailed);
		phoneed = (EditText)findViewById(R.id.phoneed);
		sure = (Button)findViewById(R.id.sure);
		if(uesrtyple){
			typle.setText(getResources().getString(R.string.jinxiaos));
		}else{
			typle.setText(getResources().getString(R.string.dianzhanyezhu));
		}
		setonclinck();
	}
	
	private void setonclinck() {
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(uesrtyple){
					AddDist();
				}else{
					AddplantOwner();
				}
			}
		});
		leftview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void AddDist() {
		final String name = nameed.getText().toString();
		final String email = emailed.getText().toString();
		final String pass = passed.getText().toString();
		String pass1 = makesure_pass.getText().toString();
		final String phone = phoneed.getText().toString();
		// Mismatch is checked before emptiness, so two empty password fields pass this step and
		// are stopped by the empty check that follows.
		if(!pass.equals(pass1)){
			Toast.makeText(context, "密码不一致", 1).show();
			return;
		}
		if(name.equals("") || name ==null){
			Toast.makeText(context, "账号不能为空",1).show();
			return;
		}else{
		}if(pass.equals("") ||pass == null){
			Toast.makeText(context, "密码不能为空",1).show();
			return;
		}if(pass.equals("") ||pass == null){
			Toast.makeText(context, "密码不能为空",1).show();
			return;
		}else if(TextUtils.isEmpty(email)){
			Toast.makeText(context, "邮箱不能为空", 1).show();
			return;
		}else{
			// matches() requires the whole address to fit WapConstant.Pattern_Email, not just a
			// substring of it.
			Pattern pattern = Pattern.compile(WapConstant.Pattern_Email);
			Matcher matcher = pattern.matcher(email);
			boolean flag = matcher.matches();
			if(!flag){
				Utils.showToast(context, "请输入正确邮箱");
				return;
			}
		}if(TextUtils.isEmpty(phone)){
			Utils.showToast(context, "手机号码不能为空");
			return;
		}
		// If UTF-8 encoding throws, the raw name is sent unchanged.
		String nam = name;
		try {
			nam = URLEncoder.encode(name,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		//密码加密
		String pwdSha1 = Misc.sha1StrLowerCase(pass.getBytes());
		
		// The typed password is not sent as is: its lowercase SHA-1 hex string is passed with the
		// stored vensecret bytes to Misc.rc4enc, and that output goes into pwd as lowercase hex.
		String venderID = SharedPreferencesUtils.get(context, "vensecret");
		
		byte[] content = Misc.rc4enc(venderID.getBytes(), pwdSha1.getBytes());
		
		String businessID =Utils.vcode;
		if((businessID == null )){
			Log.e("dwb", "vcode:"+businessID);
		}
		// At most one trailing comma is stripped, so a vcode of "A1,B2," is sent as "A1,B2"; a
		// null vcode is only logged and is still passed on.
		if((businessID != null)  && businessID.endsWith(",")){
			businessID = businessID.substring(0, businessID.length()-1);
		}
		String venderUrl = Misc.printf2Str("&action=addDist&usr=%s&pwd=%s&email=%s&mobile=%s&vcode=%s", 
				nam,Misc.byte2HexStr(content).toLowerCase(),email,phone,businessID);
		AddDisturl = Utils.venderfomaturl(context, venderUrl);
		// One request per tap; its reply is delivered to handler, which checks it against
		// AddDisturl.
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, AddDisturl, false, "电站数据加载中...");
	}
	/**
	 * Runs the same checks and password encryption as AddDist, but sends addPlantOwner and leaves
	 * out vcode.
	 */
	private void AddplantOwner() {
		final String name = nameed.getText().toString();
		final String email = emailed.getText().toString();
		final String pass = passed.getText().toString();
		String pass1 = makesure_pass.getText().toString();
		final String phone = phoneed.getText().toString();
		if(!pass.equals(pass1)){
			Toast.makeText(context, "密码不一致", 1).show();
			return;
		}
		if(name.equals("") || name ==null){
			Toast.makeText(context, "账号不能为空",1).show();
			return;
		}else{
		}if(pass.equals("") ||pass == null){
			Toast.makeText(context, "密码不能为空",1).show();
			return;
		}if(pass.equals("") ||pass == null){
			Toast.makeText(context, "密码不能为空",1).show();
			return;
		}else if(TextUtils.isEmpty(email)){
			Toast.makeText(context, "邮箱不能为空", 1).show();
			return;
		}else{
			Pattern pattern = Pattern.compile(WapConstant.Pattern_Email);
			Matcher matcher = pattern.matcher(email);
			boolean flag = matcher.matches();
			if(!flag){
				Utils.showToast(context, "请输入正确邮箱");
				return;
			}
		}if(TextUtils.isEmpty(phone)){
			Utils.showToast(context, "手机号码不能为空");
			return;
		}
		String nam = name;
		try {
			nam = URLEncoder.encode(name,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		long time = System.currentTimeMillis();
		String timstamp = time+"";
		String pwdSha1 = Misc.sha1StrLowerCase(pass.getBytes());
		
		String venderID = SharedPreferencesUtils.get(context, "vensecret");
		
		byte[] content = Misc.rc4enc(venderID.getBytes(), pwdSha1.getBytes());
		
		String venderUrl = Misc.printf2Str("&action=addPlantOwner&usr=%s&pwd=%s&email=%s&mobile=%s", 
				nam,Misc.byte2HexStr(content).toLowerCase(),email,phone);
		AddDisturl = Utils.venderfomaturl(context, venderUrl);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, AddDisturl, false, "电站数据加载中...");
	}
	/**
	 * Messages from other requests fail the hash check and are dropped. A reply that is not JSON
	 * is only printed. Any desc other than ERR_NONE shows the failure string and keeps the form
	 * filled so it can be sent again.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == AddDisturl.hashCode()){
			JSONObject  json;
			try {
				json = new JSONObject(msg.obj.toString());
				if(json.optString("desc").equals("ERR_NONE")){
					Toast.makeText(context, context.getResources().getString(R.string.success),1).show();
					finish();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.defailt),1).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		};
	};
}
