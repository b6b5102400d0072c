/*
 * Account-security screen that shows the stored user name and id and switches between panels for
 * changing the password and for binding a phone number or email address. Each server action builds
 * a query string, turns it into a request URL, keeps that URL in a field and starts a request
 * through NetWorkUtil with the shared handler. The handler tells replies apart by the URL's hash
 * and reads the JSON desc field. A password change needs the popup check first, because only that
 * check sets oldpass, which surebtn later sends.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersecurityAct extends Activity implements View.OnClickListener {
	private LinearLayout lay1,setpasslay,sentemiallay,lay4,emailyanzhengcodelay,phonelay,getcodelay,yanzhengcodelay;
	private ImageView back,back1,back2,back3,back4,back5;
	private RelativeLayout xiugaimima_lay,email_lay,mobile_lay;
	private Button qqbtn,weixinbtn,sentemail_btn,sentphone_btn,yanzheng_btn,getagainbtn,emailyanzheng_btn,emailgetagainbtn;
	/**
	 * These flags only track which image each switch shows; no request uses them.
	 */
	private boolean qqison,weixinon;
	private TextView usernametv,useridtv;
	private EditText passedt,usernameagaintv,phone_ed,code_ed,emial_ed,getemailcode_ed;
	private Button surebtn;
	String setpassurl ="";
	/**
	 * Each URL field holds the last request of its kind, and the handler compares msg.what with
	 * their hashes, so a field must be set before its request starts.
	 */
	private String phoneyanzmurl="",bangdinphoneurl="",getemailcodeurl="",bindemailurl="";
	/**
	 * Set only after the popup check passes; it is the text exactly as typed, not trimmed and not
	 * hashed, and it stays null until then.
	 */
	private String oldpass;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersecurity_main);
		initview();
	}

	/**
	 * Context is assigned first because setdata reads shared preferences through it; every
	 * clickable view routes to this activity's onClick.
	 */
	private void initview() {
		context=this;
		back=(ImageView) findViewById(R.id.back);
		back1=(ImageView) findViewById(R.id.back1);
		back2=(ImageView) findViewById(R.id.back2);
		back3=(ImageView) findViewById(R.id.back3);
		back4=(ImageView) findViewById(R.id.back4);
		back5=(ImageView) findViewById(R.id.back5);
		lay1=(LinearLayout) findViewById(R.id.lay1);
		setpasslay=(LinearLayout) findViewById(R.id.setpasslay);
		sentemiallay=(LinearLayout) findViewById(R.id.emaillay);
		lay4=(LinearLayout) findViewById(R.id.lay4);
		emailyanzhengcodelay=(LinearLayout) findViewById(R.id.emailyanzhengcodelay);
		phonelay=(LinearLayout) findViewById(R.id.phonelay);
		getcodelay=(LinearLayout) findViewById(R.id.getcodelay);
		yanzhengcodelay=(LinearLayout) findViewById(R.id.yanzhengcodelay);
		xiugaimima_lay=(RelativeLayout) findViewById(R.id.xiugaimima_lay);
		getemailcode_ed=(EditText) findViewById(R.id.getemailcode_ed);
		
		email_lay=(RelativeLayout) findViewById(R.id.email_lay);
		mobile_lay=(RelativeLayout) findViewById(R.id.mobile_lay);
		emial_ed=(EditText) findViewById(R.id.emial_ed);
		phone_ed=(EditText) findViewById(R.id.phone_ed);
		code_ed=(EditText) findViewById(R.id.code_ed);
		
		qqbtn=(Button) findViewById(R.id.qqbtn);
		weixinbtn=(Button) findViewById(R.id.weixin_btn);
		sentemail_btn=(Button) findViewById(R.id.sentemail_btn);
		sentphone_btn=(Button) findViewById(R.id.sentphone_btn);
		yanzheng_btn=(Button) findViewById(R.id.yanzheng_btn);
		getagainbtn=(Button) findViewById(R.id.getagainbtn);
		emailyanzheng_btn=(Button) findViewById(R.id.emailyanzheng_btn);
		emailgetagainbtn=(Button) findViewById(R.id.emailgetagainbtn);
		sentemail_btn.setOnClickListener(this);
		sentphone_btn.setOnClickListener(this);
		back.setOnClickListener(this);
		back1.setOnClickListener(this);
		back2.setOnClickListener(this);
		back3.setOnClickListener(this);
		back4.setOnClickListener(this);
		back5.setOnClickListener(this);
		getagainbtn.setOnClickListener(this);
		
		xiugaimima_lay.setOnClickListener(this);
		getagainbtn.setOnClickListener(this);
		
		yanzheng_btn.setOnClickListener(this);
		emailyanzheng_btn.setOnClickListener(this);
		
		email_lay.setOnClickListener(this);
		mobile_lay.setOnClickListener(this);
		
		qqbtn.setOnClickListener(this);
		weixinbtn.setOnClickListener(this);
		emailgetagainbtn.setOnClickListener(this);
		
		usernametv=(TextView) findViewById(R.id.usernametv);
		useridtv=(TextView) findViewById(R.id.useridtv);
		passedt=(EditText) findViewById(R.id.passedt);
		usernameagaintv=(EditText) findViewById(R.id.usernameagaintv);
		
		surebtn=(Button) findViewById(R.id.surebtn);
		surebtn.setOnClickListener(this);
		
		setdata();
	}
	/**
	 * Fills the header from the user name and id kept in shared preferences.
	 */
	private void setdata() {
		usernametv.setText(SharedPreferencesUtils.getData(context, "username"));
		useridtv.setText(SharedPreferencesUtils.getData(context, "userid"));
	}
	@Override
	public void onClick(View view) {
		// lay1 is the main list; each back button hides its sub-panel and shows lay1 again. The
		// phone and email flows each have two steps, getcodelay then yanzhengcodelay and lay4 then
		// emailyanzhengcodelay. The handler moves forward on a successful reply, and back4 and
		// back5 move back.
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.back1://修改密码的返回键
			lay1.setVisibility(View.VISIBLE);
			setpasslay.setVisibility(View.GONE);
			break;
		case R.id.surebtn://确定按钮
			String newpass1=passedt.getText().toString();
			String newpass2=usernameagaintv.getText().toString();
			// If the two entries differ, nothing is sent and no message is shown.
			if(newpass1.equals(newpass2)){
				setnewpaww(oldpass,newpass1);
			}
			break;
		case R.id.back2://发送到邮箱的返回键
			lay1.setVisibility(View.VISIBLE);
			sentemiallay.setVisibility(View.GONE);
			break;
		case R.id.sentemail_btn://发送验证码发送到邮箱
			getemailcode();
			break;
		case R.id.back5:
			lay4.setVisibility(View.VISIBLE);
			emailyanzhengcodelay.setVisibility(View.GONE);
			break;
		case R.id.emailgetagainbtn://发送到邮箱重新获取的按钮
			getemailcode();
			break;
		case R.id.emailyanzheng_btn://绑定邮箱
			bindemai();
			break;
		case R.id.back3://绑定手机的返回键
			lay1.setVisibility(View.VISIBLE);
			phonelay.setVisibility(View.GONE);
			break;
		case R.id.qqbtn://绑定qq的按钮
			// The switch only flips its image and flag; nothing is sent.
			if(qqison==false){
				qqbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguan_kai));
				qqison=true;
			}else{
				qqbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguan_guan));
				qqison=false;
			}
			break;
		case R.id.sentphone_btn://发送验证码发送到手机
			sentphoneyanzm();
			break;
		case R.id.back4://输入手机短信验证码页面的返回键
			getcodelay.setVisibility(View.VISIBLE);
			yanzhengcodelay.setVisibility(View.GONE);
			break;
		case R.id.getagainbtn://重新发送验证码按钮
			sentphoneyanzm();
			break;
		case R.id.yanzheng_btn://绑定手机
			bangdinphone();
			break;
		case R.id.xiugaimima_lay://修改密码
			
			showpopwindow(view);
			
			break;
		case R.id.email_lay://绑定邮箱
			lay1.setVisibility(View.GONE);
			sentemiallay.setVisibility(View.VISIBLE);
			break;
		case R.id.mobile_lay://绑定手机
			lay1.setVisibility(View.GONE);
			phonelay.setVisibility(View.VISIBLE);
			break;
		case R.id.weixin_btn://绑定微信
			if(weixinon==false){
				weixinbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguan_kai));
				weixinon=true;
			}else{
				weixinbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguan_guan));
				weixinon=false;
			}
			break;
		}
	}
	/**
	 * Shows a password prompt anchored below the tapped row. The last constructor argument makes
	 * the popup focusable, so its EditText can take typing.
	 */
	private void showpopwindow(final View view) {
		
		View contentView = LayoutInflater.from(this).inflate(R.layout.makesurepass, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		Button cancelbutton =(Button) contentView.findViewById(R.id.cancebtn);
		final EditText ed=(EditText) contentView.findViewById(R.id.new_passedt);
		Button okbtn=(Button) contentView.findViewById(R.id.okbtn);
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					popupWindow.dismiss();
			}
		});
		okbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String pass=ed.getText().toString();
				// The input is trimmed, SHA-1 hashed to lowercase hex and compared with the stored
				// "pass" value. On a match the main list is hidden, the set-password panel is
				// shown and the typed text is kept in oldpass.
				if(Misc.sha1StrLowerCase(pass.trim().getBytes()).equals(SharedPreferencesUtils.getData(context, "pass"))){
					lay1.setVisibility(View.GONE);
					setpasslay.setVisibility(View.VISIBLE);
					popupWindow.dismiss();
					oldpass=ed.getText().toString();
				}else{
					// Duration 1 is Toast.LENGTH_LONG, and the same value is used for every toast
					// here.
					Toast.makeText(context, "密码错误", 1).show();
				}
			}
		});
		popupWindow.setTouchable(true);
		// Returning false lets every touch reach the popup as usual.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
		         @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        return false;
		     }
		});
		popupWindow.showAsDropDown(view);
	}

	/**
	 * Both passwords are trimmed and SHA-1 hashed. The new digest is combined with the old one
	 * through rc4enc and sent as lowercase hex, so neither password appears in the URL as typed.
	 */
	private void setnewpaww(String oldpasss,String newpassss) {
		String user ="";
		user =SharedPreferencesUtils.getData(context, "username");
		// The current time in milliseconds, as a decimal string, serves as the salt and goes both
		// into the signature and into the URL.
		String salt = String.valueOf(System.currentTimeMillis());
		String oldpwd = Misc.sha1StrLowerCase(oldpasss.trim().getBytes());
		String newpwd = Misc.sha1StrLowerCase(newpassss.trim().getBytes());
		   byte[] rc4 = Misc.rc4enc(oldpwd.getBytes(), newpwd.getBytes());
		String action ="&action=mdpwd&user=%s&newpwd=%s";
		action = Misc.printf2Str(action, user, Misc.byte2HexStr(rc4).toLowerCase());
		// The signature is SHA-1 over salt, old digest and action joined in that order, so
		// changing any of the three changes sign.
		String sign = Misc.sha1StrLowerCase((salt + oldpwd + action).getBytes());
		setpassurl = "https://www.monitor.example/ws?sign=%s&salt=%s%s";
		// The action already starts with "&", so it is appended directly after the salt.
		setpassurl = Misc.printf2Str(setpassurl, sign, salt, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, setpassurl, true, "验证中。。");
	}
	/**
	 * The branches are checked in order, and a reply whose code matches none of them is ignored.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) 
		{
			if(msg.what==setpassurl.hashCode()){
				try {
					JSONObject  jsonobject=new JSONObject(msg.obj.toString());
					if(jsonobject.optString("desc").equals("WS_ERR_NONE")){
						Toast.makeText(context,"successful",1).show();
						// On success the trimmed new password's SHA-1 replaces the stored "pass",
						// so the next popup check expects the new password. Any other desc value
						// is ignored without a message.
						SharedPreferencesUtils.setData(context, "pass", Misc.sha1StrLowerCase(passedt.getText().toString().trim().getBytes()));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==phoneyanzmurl.hashCode()){
				try {
					JSONObject jsonobj=new JSONObject(msg.obj.toString());
					if(jsonobj.optString("desc").equals("WS_ERR_NONE")){
						Toast.makeText(context, "验证码已发送", 1).show();
						getcodelay.setVisibility(View.GONE);
						yanzhengcodelay.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else if(msg.what==bangdinphoneurl.hashCode()){
				try {
					JSONObject jsonobj=new JSONObject(msg.obj.toString());
					if(jsonobj.optString("desc").equals("WS_ERR_NONE")){
						Toast.makeText(context, "成功", 1).show();
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else if(msg.what==getemailcodeurl.hashCode()){
				try {
					JSONObject jsonobj=new JSONObject(msg.obj.toString());
					if(jsonobj.optString("desc").equals("WS_ERR_NONE")){
						Toast.makeText(context, "已经发送验证码到该邮箱", 1).show();
						lay4.setVisibility(View.GONE);
						emailyanzhengcodelay.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==bindemailurl.hashCode()){
				try {
					JSONObject jsonobj=new JSONObject(msg.obj.toString());
					if(jsonobj.optString("desc").equals("WS_ERR_NONE")){
						Toast.makeText(context, "该邮箱绑定成功", 1).show();
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	private void sentphoneyanzm() {
		String user ="";
		user =SharedPreferencesUtils.getData(context, "username");
		String mobile =phone_ed.getText().toString();
		String action ="&action=getBindMobileSmsCode&user=%s&mobile=%s&msgType=%s";
		// The number is URL-encoded, and 0x09 is the same value that bangdinphone sends as 9.
		action = Misc.printf2Str(action, user, Uri.encode(mobile), 0x09);
		phoneyanzmurl=Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, phoneyanzmurl, true, "数据加载中...");
	}
	private void bangdinphone() {
		String user ="";
		user =SharedPreferencesUtils.getData(context, "username");
		// The number is read again from phone_ed when the button is pressed, so an edit after the
		// code was requested changes what is sent.
		String mobile =phone_ed.getText().toString();
		int msgtype=9;
		String code=code_ed.getText().toString();
		String action ="&action=bindMobile&user=%s&mobile=%s&msgType=%s&code=%s";
		// The code is inserted without URL encoding, unlike the number.
		action = Misc.printf2Str(action, user, Uri.encode(mobile), msgtype,code);
		bangdinphoneurl=Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, bangdinphoneurl, true, "数据加载中...");
		
	}
	private void getemailcode() {
		String user ="";
		user =SharedPreferencesUtils.getData(context, "username");
		// The email address is read into a variable named mobile, and msgType is fixed at 9 in the
		// query string.
		String mobile =emial_ed.getText().toString();
		String action ="&action=getBindEmailCode&user=%s&email=%s&msgType=9";
		action = Misc.printf2Str(action, user, Uri.encode(mobile));
		getemailcodeurl=Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, getemailcodeurl, true, "数据加载中...");
	
	}
	private void bindemai() {
		String user ="";
		user =SharedPreferencesUtils.getData(context, "username");
		String mobile =emial_ed.getText().toString();
		// The code comes from getemailcode_ed and is inserted without encoding, while the address
		// read from emial_ed is encoded.
		String code=getemailcode_ed.getText().toString();
		String action ="&action=bindEmail&user=%s&email=%s&msgType=9&code=%s";
		action = Misc.printf2Str(action, user, Uri.encode(mobile),code);
		bindemailurl=Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, bindemailurl, true, "数据加载中...");
	
	}
}
