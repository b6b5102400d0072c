/*
 * Runs a two-step reset-code flow: the user picks phone or email, requests a code for the value
 * typed in number_edt, then submits the received code for checking, and a successful check opens
 * RestpassAct. Every request is built from the stored "username" plus URL-encoded input, formatted
 * by Utils.fomaturl and sent through NetWorkUtil with the shared handler. Each request URL is kept
 * in phonecode, emailcode or xiaoyancode, and handleMessage tells replies apart by comparing
 * msg.what with each field's hash code, so a field must still hold its URL when the reply arrives.
 * isphone, set by the two tabs, chooses which action getcodebtn and okbtn use.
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
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetpassAct extends Activity {
	
	private RelativeLayout back_lay;
	private TextView by_phone;
	private TextView by_email;
	private TextView info;
	private TextView title;
	private View leftview;
	private View rightview;
	private Button getcodebtn;
	private Button okbtn;
	private EditText number_edt;
	private EditText code_edt;
	private Context context;
	
	/**
	 * Starts false, so until by_phone is tapped both the code request and the code check use the
	 * email actions.
	 */
	private boolean isphone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_main);
		// initview must run first, since setoncilck attaches listeners to the views it looks up.
		initview(); setoncilck();
		
	}
	
	private void initview(){
		// Kept as the Context for preference reads, URL building, toasts and the Intent built in
		// the handler.
		context = this;
		back_lay = (RelativeLayout) this.findViewById(R.id.back_lay);
		by_phone = (TextView) this.findViewById(R.id.by_phone);
		by_email =(TextView) this.findViewById(R.id.by_email);
		info = (TextView) this.findViewById(R.id.info);
		title = (TextView) this.findViewById(R.id.title);
		leftview = this.findViewById(R.id.leftview);
		rightview = this.findViewById(R.id.rightview);
		getcodebtn = (Button) this.findViewById(R.id.getcodebtn);
		okbtn = (Button) this.findViewById(R.id.okbtn);
		number_edt = (EditText) this.findViewById(R.id.number_edt);
		code_edt = ( EditText) this.findViewById(R.id.code_edt);
	}
	
	private void setoncilck(){
		
		back_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		by_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				info.setText(getResources().getString(R.string.phone_infoms));
				leftview.setVisibility(View.VISIBLE);
				rightview.setVisibility(View.INVISIBLE);
				// The input is cleared on each switch so a value typed for the other mode is not
				// sent with this mode's action.
				isphone=true;
				number_edt.setText("");
			}
		});
		
		by_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				info.setText(getResources().getString(R.string.email_infoms));
				leftview.setVisibility(View.INVISIBLE);
				rightview.setVisibility(View.VISIBLE);
				isphone=false;
				number_edt.setText("");
			}
		});
		
		getcodebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Dispatches on isphone; each path stores its URL in its own field so the handler
				// can match the reply to the right branch.
				if(isphone)
					getphonecode();
				else
					getemailcode();
			}
		});
		
		okbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				xiaoyancode();
			}
		});
	}
	
	  /**
	   * Holds the last SMS-code request URL; its hashCode is the msg.what value the handler
	   * matches for this reply.
	   */
	  private String phonecode = "";             
	  private void getphonecode(){
          String number = number_edt.getText().toString();
          String username = SharedPreferencesUtils.get(context, "username");
          // UTF-8 is a charset every Java platform must support, so the catch is not expected to
          // run; if it did, the raw values would be sent unchanged.
          try {
			username = URLEncoder.encode(username,"UTF-8");
			number = URLEncoder.encode(number,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
          String parameter = Misc.printf2Str("&action=getSmsCode&user=%s&mobile=%s&msgType=1", username, number);
          phonecode = Utils.fomaturl(context, parameter);
          NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, phonecode, true, getString(R.string.Processing));
	
}
	  private void getemailcode(){
          
          String number = number_edt.getText().toString();
		  String username = SharedPreferencesUtils.get(context, "username");
		  try {
			username = URLEncoder.encode(username,"UTF-8");
			number = URLEncoder.encode(number,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        String parameter = Misc.printf2Str("&action=getFindPwdEmailCode&user=%s&email=%s&msgType=1", username, number);
        emailcode = Utils.fomaturl(context, parameter);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, emailcode, true, getString(R.string.Processing));
	
}  
	  private String emailcode = "";  
	  String xiaoyancode = "";
	  /**
	   * Only a "desc" of "WS_ERR_NONE" counts as success; any other reply is ignored without
	   * feedback, and malformed JSON is only printed.
	   */
	  Handler handler = new Handler() {
		  
		  
		  
		  @Override
          public void handleMessage(Message msg) {
			  if(msg.what==phonecode.hashCode()){
				  try {
					  JSONObject obj = new JSONObject(msg.obj.toString());

					  if(obj .optString("desc").equals("WS_ERR_NONE")) {
						  Toast.makeText(context, "验证码已发送", Toast.LENGTH_LONG).show();
					  }
					  

				  } catch (JSONException e) {
					  e.printStackTrace();
				  }
			  }else if(msg.what==emailcode.hashCode()){
				  try {
					  JSONObject obj = new JSONObject(msg.obj.toString());

					  if(obj .optString("desc").equals("WS_ERR_NONE")) {
						  Toast.makeText(context, "验证码已发送", Toast.LENGTH_LONG).show();
					  }
					  

				  } catch (JSONException e) {
					  e.printStackTrace();
				  }
			  }
			  
			  else if(msg.what==xiaoyancode.hashCode()){
				  try {
					  JSONObject obj = new JSONObject(msg.obj.toString());

					  // A successful check is the only path to RestpassAct; no finish() is called,
					  // so this activity stays on the back stack beneath it.
					  if (obj .optString("desc").equals("WS_ERR_NONE")) startActivity(new android.content.Intent(context, RestpassAct.class));
					  

				  } catch (JSONException e) {
					  e.printStackTrace();
				  }
			  }

        }};

        /**
         * Re-sends the same user and number or address together with the typed code, choosing
         * checkSmsCode or checkEmailCode by isphone, and stores the URL in xiaoyancode for the
         * handler's match.
         */
        private void xiaoyancode(){
            
            String number = number_edt.getText().toString();
            String username = SharedPreferencesUtils.get(context, "username");
            
            String code = code_edt.getText().toString();
            try {
			username = URLEncoder.encode(username,"UTF-8");
			number = URLEncoder.encode(number,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
            String parameter = "";
            if(isphone){
            	 parameter = Misc.printf2Str("&action=checkSmsCode&user=%s&mobile=%s&msgType=1&code=%s", username,number,code);
            }else{
            	 parameter = Misc.printf2Str("&action=checkEmailCode&user=%s&email=%s&msgType=1&code=%s", username,number,code);
            }
          
            
            xiaoyancode = Utils.fomaturl(context, parameter);
            NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, xiaoyancode, false, getString(R.string.Processing));
	
	}
}
