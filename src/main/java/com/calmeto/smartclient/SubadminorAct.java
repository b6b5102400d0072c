/*
 * Shows the sub-accounts under the current user and lets the user create a new one. On start it
 * sends a subUsers query, appends each returned entry to listdata, which AdminAdapter displays,
 * and shows the count in sumstv. Tapping addbtn swaps lay1 (the list) for lay2 (the form). finish
 * validates four required fields, builds an addSubUser request whose pwd is derived from the name
 * and password, and sends it. Both requests share handler, which matches each reply by comparing
 * msg.what with the hash of addplanturl or queryurl.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.AdminAdapter;
import com.calmeto.smartclient.bean.Admininfobean;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 子账户管理
 * 
 *
 */
public class SubadminorAct extends Activity implements View.OnClickListener{
	private ImageView back,addbtn,back2;
	private TextView finish;
	private ListView lv;
	/**
	 * The adapter holds this same list, so adding beans to it and then calling
	 * notifyDataSetChanged is how rows appear.
	 */
	private List<Admininfobean> listdata=new ArrayList<Admininfobean>();
	private AdminAdapter adapter;
	private LinearLayout lay1,lay2;
	private EditText name_ed,pass_ed,shouji_ed,youxiang_ed,info_ed;
	private Context context;
	/**
	 * Each holds the last URL sent so handler can compare hashes; both start empty.
	 */
	String addplanturl="",queryurl="";
	private TextView sumstv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subadmin_main);
		initview();
	}
	
	private void initview(){
		context=this;
		back=(ImageView)findViewById(R.id.back);
		back2=(ImageView)findViewById(R.id.back2);
		addbtn=(ImageView)findViewById(R.id.addbtn);
		sumstv=(TextView)findViewById(R.id.sumstv);
		finish=(TextView)findViewById(R.id.finish);
		lv=(ListView)findViewById(R.id.lv);
		lay1=(LinearLayout)findViewById(R.id.lay1);
		lay2=(LinearLayout)findViewById(R.id.lay2);
		name_ed=(EditText)findViewById(R.id.name_ed);
		pass_ed=(EditText)findViewById(R.id.pass_ed);
		shouji_ed=(EditText)findViewById(R.id.shouji_ed);
		youxiang_ed=(EditText)findViewById(R.id.youjian_ed);
		info_ed=(EditText)findViewById(R.id.info_ed);
		// The adapter is set before queryplantinfo runs, because the reply fills listdata and
		// notifies this adapter.
		adapter=new AdminAdapter(listdata,context);
		lv.setAdapter(adapter);
		// The query is sent before the listeners are attached, and its reply arrives later through
		// handler.
		queryplantinfo();
		setoncilck();
	}
	private void setoncilck(){
		back.setOnClickListener(this);
		back2.setOnClickListener(this);
		addbtn.setOnClickListener(this);
		finish.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.back2:
			lay2.setVisibility(View.GONE);
			lay1.setVisibility(View.VISIBLE);
			break;
		case R.id.finish:
			AddPlant();
			break;
		case R.id.addbtn:
			lay2.setVisibility(View.VISIBLE);
			lay1.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加子帐号
	 */
	private void AddPlant(){
		
		// The checks run in the order name, password, mobile, email, so only the first empty field
		// is reported; a field holding only spaces passes.
		if(name_ed.getText().toString()==null||name_ed.getText().toString().equals("")){
			
			Toast.makeText(context, "账号不能为空", 1).show();
			
		}else
			if(pass_ed.getText().toString()==null||pass_ed.getText().toString().equals("")){

			Toast.makeText(context, "密码不能为空", 1).show();
			
		}else
			if(shouji_ed.getText().toString()==null||shouji_ed.getText().toString().equals("")){
				
				Toast.makeText(context, "手机不能为空", 1).show();
				
			}else
				if(youxiang_ed.getText().toString()==null||youxiang_ed.getText().toString().equals("")){
				
				Toast.makeText(context, "邮箱不能为空", 1).show();
				
			}else{
			
			
			
			String pwdSha1=  Misc.sha1StrLowerCase(pass_ed.getText().toString().getBytes());
			// 用 sha1(usr) 作key, 对 sha1(pwd) 做 rc4 加密
			String codeSha=Misc.sha1StrLowerCase(name_ed.getText().toString().getBytes());
			// The key is the bytes of the name's hash text and the data is the bytes of the
			// password's hash text; the output is hex-encoded and lower-cased before it goes into
			// pwd.
			byte[] rc4enc = Misc.rc4enc(codeSha.getBytes(), pwdSha1.getBytes());
			
			String name=name_ed.getText().toString();
			String shouji=shouji_ed.getText().toString();
			String youxiang=youxiang_ed.getText().toString();
			
			
			// Name, mobile and email are placed into the query as typed, while pwd carries the hex
			// string built above.
			String atlas=Misc
					.printf2Str(
							"&action=addSubUser&user=%s&pwd=%s&mobile=%s&email=%s",name,Misc.byte2HexStr(rc4enc).toLowerCase(),shouji,youxiang);
			addplanturl=Utils.fomaturl(context, atlas);
			
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, addplanturl, true,"添加中。。");
			
		}
		
		
		
		
	}
	/**
	 * 查询子账户信息
	 */
	private void queryplantinfo(){
		
		// The template has no %s, so the empty argument does not change the query.
		String atlas=Misc
				.printf2Str(
						"&action=subUsers&recurse=true","");
		queryurl=Utils.fomaturl(context, atlas);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryurl, true,"。");
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// On WS_ERR_NONE the form closes and a toast appears; any other desc leaves the form
			// open with no message.
			if(msg.what==addplanturl.hashCode()){
				
				try {
					JSONObject jsonj=new JSONObject(msg.obj.toString());
					String des=jsonj.optString("desc");
					if(des.equals("WS_ERR_NONE")){
						
						lay2.setVisibility(View.GONE);
						lay1.setVisibility(View.VISIBLE);
						
						Toast.makeText(context, "成功", 1).show();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if(msg.what==queryurl.hashCode()){
				
				try {
					JSONObject jsonj=new JSONObject(msg.obj.toString());
					
					// Each element of dat becomes one Admininfobean, with usr stored as user; any
					// missing key becomes "" through optString.
					JSONArray arr=jsonj.optJSONArray("dat");
					
					
					// If dat is absent, arr is null and arr.length() throws; the broad catch logs
					// it and leaves the list and count unchanged.
					for(int i=0;i<arr.length();i++){
						
						JSONObject obj=arr.optJSONObject(i);
						Admininfobean bean=new Admininfobean();
						
						String id=obj.optString("id");
						String pid=obj.optString("pid");
						String user=obj.optString("usr");
						String moble=obj.optString("mobile");
						String email=obj.optString("email");
						String gts=obj.optString("gts");
						
						bean.setId(id);
						bean.setPid(pid);
						bean.setUser(user);
						bean.setGts(gts);
						bean.setEmail(email);
						bean.setMobile(moble);
						
						// Beans are appended to whatever listdata already holds.
						listdata.add(bean);
						
					}
					
					adapter.notifyDataSetChanged();
					// The count is the list size, so three entries display "3".
					sumstv.setText(listdata.size()+"");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			
			
			
		};
	};
	
	
}
