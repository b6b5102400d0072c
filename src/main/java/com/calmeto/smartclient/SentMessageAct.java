/*
 * Lets the user add an alarm receiver by mobile number or by email address. The screen switches
 * between two panels: lay1 shows the two channel rows and two switch buttons, and lay2 shows the
 * entry form for the tapped channel, with only one of emailsent_lay or duanxinsent_lay visible.
 * Confirming builds an addDeviceWarningReceiver query with Misc.printf2Str, turns it into a URL
 * with Utils.fomaturl, and passes it to NetWorkUtil along with handler. handler tells the two
 * replies apart by comparing msg.what with the hash of each stored URL, and it returns to lay1
 * when desc is WS_ERR_NONE.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 告警接收者添加
 * 
 *
 */
public class SentMessageAct extends Activity implements View.OnClickListener{
	private Button yunxuphone,emailok,duanxinok,weixinbtn;
	private RelativeLayout email_lay,duanxin_lay;
	private ImageView back,back1,back2;
	private LinearLayout lay1,lay2,emailsent_lay,duanxinsent_lay;
	private EditText email_ed,duanxin_ed;
	/**
	 * Both switch states start false, and each click on its button flips the value and swaps the
	 * background between kaiguan_kai and kaiguan_guan.
	 */
	private boolean isshouji,isweiixn;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sentmessage_main);
		// initview has to run after setContentView, because every findViewById lookup needs the
		// inflated layout.
		initview();
	}
	
	private void initview(){
		context=this;
		back=(ImageView)findViewById(R.id.back);
		yunxuphone=(Button)findViewById(R.id.yunxuphone);
		email_lay=(RelativeLayout)findViewById(R.id.email_lay);
		duanxin_lay=(RelativeLayout)findViewById(R.id.duanxin_lay);
		weixinbtn=(Button)findViewById(R.id.weixinbtn);
		back1=(ImageView)findViewById(R.id.back1);
		back2=(ImageView)findViewById(R.id.back2);
		emailok=(Button)findViewById(R.id.emailok);
		duanxinok=(Button)findViewById(R.id.duanxinok);
		lay1=(LinearLayout)findViewById(R.id.lay1);
		lay2=(LinearLayout)findViewById(R.id.lay2);
		emailsent_lay=(LinearLayout)findViewById(R.id.emailsent_lay);
		duanxinsent_lay=(LinearLayout)findViewById(R.id.duanxinsent_lay);
		email_ed=(EditText)findViewById(R.id.email_ed);
		duanxin_ed=(EditText)findViewById(R.id.duanxin_ed);
		// Listeners are attached only after every view has been looked up, so onClick never reads
		// an unassigned field.
		setoncillister();
	}
	private void setoncillister(){
		emailok.setOnClickListener(this);
		duanxinok.setOnClickListener(this);
		back.setOnClickListener(this);
		back1.setOnClickListener(this);
		back2.setOnClickListener(this);
		yunxuphone.setOnClickListener(this);
		email_lay.setOnClickListener(this);
		duanxin_lay.setOnClickListener(this);
		weixinbtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		// One listener serves all nine clickable views, and the view id picks the branch.
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		// back1 and back2 both close the form panel without sending anything, and the typed text
		// stays in the fields.
		case R.id.back1:
			lay1.setVisibility(View.VISIBLE);
			lay2.setVisibility(View.GONE);
			break;
		case R.id.back2:
			lay1.setVisibility(View.VISIBLE);
			lay2.setVisibility(View.GONE);
			break;
		case R.id.emailok:
			addemail();
			break;
		case R.id.duanxinok:
			addphone();
			break;
		case R.id.yunxuphone:
			if(isshouji==false){
				yunxuphone.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguan_kai));
				isshouji=true;
			}else{
				yunxuphone.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguan_guan));
				isshouji=false;
			}
			break;
		// The two channel rows share lay2, and which inner layout is made visible decides which
		// field and confirm button the user sees.
		case R.id.email_lay:
			lay1.setVisibility(View.GONE);
			lay2.setVisibility(View.VISIBLE);
			emailsent_lay.setVisibility(View.VISIBLE);
			duanxinsent_lay.setVisibility(View.GONE);
			break;
		case R.id.duanxin_lay:
			lay1.setVisibility(View.GONE);
			lay2.setVisibility(View.VISIBLE);
			emailsent_lay.setVisibility(View.GONE);
			duanxinsent_lay.setVisibility(View.VISIBLE);
			break;
		case R.id.weixinbtn:
			if(isweiixn==false){
				weixinbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguan_kai));
				isweiixn=true;
			}else{
				weixinbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguan_guan));
				isweiixn=false;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Kept as a field so handler can hash it and recognise the reply; it stays empty until the
	 * first number is sent.
	 */
	String adphoneurl="";
	private void addphone(){
		// The number is sent as typed, even when empty; Uri.encode only escapes characters so the
		// value can sit in the query string.
		String phoneie=duanxin_ed.getText().toString();

		String atlas=Misc
				.printf2Str(
						"&action=addDeviceWarningReceiver&mobile=%s&warn=warning,error,fault&dailyr=true&monthr=true&lang=zh_CN",
						Uri.encode(phoneie));
		adphoneurl=Utils.fomaturl(context, atlas);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, adphoneurl, true,"添加中。。");
	}
	String adpemaill="";
	private void addemail(){
		String email=email_ed.getText().toString();

		String atlas=Misc
				.printf2Str(
						"&action=addDeviceWarningReceiver&email=%s&warn=warning,error,fault&dailyr=true&monthr=true&lang=zh_CN",
						Uri.encode(email));
		adpemaill=Utils.fomaturl(context, atlas);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, adpemaill, true,"添加中。。");
	}
	
	/**
	 * Replies whose what matches neither stored URL hash fall through both branches and are
	 * ignored.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// After addphone, a reply whose what equals adphoneurl.hashCode() is taken as the
			// number result; before any send both URLs are "", whose hash is 0.
			if(msg.what==adphoneurl.hashCode()){
				try {
					JSONObject jsonj=new JSONObject(msg.obj.toString());
					
					String des=jsonj.optString("desc");
					// Any other desc, including a missing key, which optString turns into "",
					// leaves the form open with no message.
					if(des.equals("WS_ERR_NONE")){
						
						// The duration 1 is Toast.LENGTH_LONG.
						Toast.makeText(context, "successful", 1).show();
						lay1.setVisibility(View.VISIBLE);
						lay2.setVisibility(View.GONE);
						
					}
					
				} catch (JSONException e) {
					// A reply that is not a JSON object is only logged, and the panels stay as
					// they were.
					e.printStackTrace();
				}
				
			}else if(msg.what==adpemaill.hashCode()){
				try {
					JSONObject jsonj=new JSONObject(msg.obj.toString());
					
					String des=jsonj.optString("desc");
					if(des.equals("WS_ERR_NONE")){
						
						Toast.makeText(context, "successful", 1).show();
						lay1.setVisibility(View.VISIBLE);
						lay2.setVisibility(View.GONE);
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			
			
		};
	};
	
}
