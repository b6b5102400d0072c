/*
 * Hosts a tabbed vendor home screen where a RadioGroup picks which of five fragments is shown in
 * R.id.content, creating each lazily on first selection and hiding the rest in the same
 * transaction. On start it sends an account-info request whose reply the handler turns into a
 * comma-joined vcode string stored in Utils.vcode, choosing the JSON branch by the role saved in
 * preferences. A broadcast carrying ACTION opens CaptureActivity, and a successful result for
 * request code 1003 starts AddcollectAct with the returned code. The receiver registered in
 * initview is unregistered in onDestroy.
 */
package com.calmeto.smartclient.vender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.AddcollectAct;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.fragment.Venderadminfag;
import com.calmeto.smartclient.fragment.Venderalarmfag;
import com.calmeto.smartclient.fragment.Venderdevicefag;
import com.calmeto.smartclient.fragment.Vendermianfag;
import com.calmeto.smartclient.fragment.Venderplantfag;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendermainAct extends FragmentActivity {

	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	private RadioButton radio1;
	private Vendermianfag mianfag;
	private Venderdevicefag devicefag;
	private Venderplantfag plantfag;
	private Venderadminfag adminfag;
	private Venderalarmfag alarmfag;
	private Context context;
    /**
     * Set by the radio listener; radio4 stores 4 and the default branch 5, not the tab numbers 3
     * and 4, and onRestart only checks for 1.
     */
    private int index=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vender_main);
		fragmentManager = getSupportFragmentManager();
		context=this;
		// After recreation the fragment manager restores the old fragments; finding them by their
		// class-name tags refills the fields, so setTabSelection shows them instead of adding a
		// second instance on top.
		if (savedInstanceState != null) {
			adminfag = (Venderadminfag)fragmentManager.findFragmentByTag(Venderadminfag.class.getName());
			plantfag = (Venderplantfag)fragmentManager.findFragmentByTag(Venderplantfag.class.getName());
	        devicefag = (Venderdevicefag)fragmentManager.findFragmentByTag(Venderdevicefag.class.getName());
	        mianfag = (Vendermianfag)fragmentManager.findFragmentByTag(Vendermianfag.class.getName());
	        alarmfag = (Venderalarmfag)fragmentManager.findFragmentByTag(Venderalarmfag.class.getName());
		}
		initview();
		
	}
	
	private void initview() {
		// The request is sent before any view is bound; its reply arrives later through handler.
		queryAccountInfo();//查询账户信息
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		// Checked before the listener is attached, so this does not fire it; the first tab is
		// shown by the explicit call that follows.
		radio1.setChecked(true);
		setTabSelection(0);
		IntentFilter filter = new IntentFilter(ACTION);
		registerReceiver(receiver, filter);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// radio3 maps to tab 1 (admin) and radio2 to tab 2; any id not listed falls to the
				// alarm tab 4.
				switch (arg1) {
				case R.id.radio1:
					setTabSelection(0);
					index=0;
					break;
				case R.id.radio3:
					setTabSelection(1);
					index=1;
					break;

				case R.id.radio2:
					setTabSelection(2);
					index=2;
					break;

				case R.id.radio4:
					setTabSelection(3);
					index=4;
					break;
				default:
				    setTabSelection(4);
					index=5;
				}
			}
		});
	}

	/**
	 * Checking through the group fires the listener, so a caller gets the same fragment switch as
	 * a tap.
	 */
	public void switchTab(int viewId) {
		radioGroup.check(viewId);
	}

    /**
     * The parameter shadows the field index and leaves it unchanged: 0 plant, 1 admin, 2 mian, 3
     * device, 4 alarm; any other value hides every fragment and shows none.
     */
    private void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
        case 0:
            if(plantfag==null){
            	plantfag=new Venderplantfag();
                transaction.add(R.id.content, plantfag,Venderplantfag.class.getName());
            }else{
                transaction.show(plantfag);
            }
            break;
        case 1:
            if(adminfag==null){
            	adminfag=new Venderadminfag();
                transaction.add(R.id.content, adminfag,Venderadminfag.class.getName());
            }else{
                transaction.show(adminfag);
            }
            break;
        case 2:
            if(mianfag==null){
            	mianfag=new Vendermianfag();
                transaction.add(R.id.content, mianfag,Vendermianfag.class.getName());
            }else{
                transaction.show(mianfag);
            }
            break;
        case 3:
            if(devicefag==null){
            	devicefag=new Venderdevicefag();
                transaction.add(R.id.content, devicefag,Venderdevicefag.class.getName());
            }else{
                transaction.show(devicefag);
            }
            break;
        case 4:
            if(alarmfag==null){
            	alarmfag=new Venderalarmfag();
                transaction.add(R.id.content, alarmfag,Venderalarmfag.class.getName());
            }else{
                transaction.show(alarmfag);
            }
            break;
        }
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
        // state is saved, but the change can be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }
    private void hideFragments(FragmentTransaction transaction) {
        if (plantfag != null) {
            transaction.hide(plantfag);
        }
        if (adminfag != null) {
            transaction.hide(adminfag);
        }
        if (mianfag != null) {
            transaction.hide(mianfag);
        }
        if (devicefag != null) {
            transaction.hide(devicefag);
        }
        if (alarmfag != null) {
            transaction.hide(alarmfag);
        }
       
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1003 is the request code the receiver uses when it starts CaptureActivity.
		if (resultCode == RESULT_OK && requestCode == 1003) {
			String code = data.getStringExtra("code");
			Bundle bundle = new Bundle();
			bundle.putString("code", code);
			bundle.putString("id", "qid");
			bundle.putString("dislist", "dislist");
			startActivity(AddcollectAct.class, bundle);
		}
	}

	public void startActivity(Class<?> toClass, Bundle bundle) {
		Intent intent = new Intent(VendermainAct.this, toClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * Field initializers run before onCreate, so ACTION is set when initview registers the
	 * receiver with it.
	 */
	String ACTION = "action";
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals(ACTION)) {
				Bundle bundle = new Bundle();
				// Inside the anonymous receiver, getClass() names the receiver's class, not
				// VendermainAct.
				bundle.putString("class", getClass().getName());
				bundle.putString("id", "qid");
				bundle.putString("dislist", "dislist");
					Intent intent = new Intent(VendermainAct.this, CaptureActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1003);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
		/**
		 * Holds the last request URL; the handler only processes messages whose what equals this
		 * URL's hashCode.
		 */
		String queryAccountInfourl="";
		private void queryAccountInfo(){
			String parm="&action=queryAccountInfo"; 
			String para = Misc.printf2Str(parm, "");
			queryAccountInfourl=Utils.venderfomaturl(context, para);
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryAccountInfourl, false, "电站数据加载中...");
		}
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (queryAccountInfourl.hashCode() == msg.what) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						String err = jsonObject.optString("desc");
						JSONObject dat = null;
						// Replies whose desc is not "ERR_NONE" are ignored.
						if (err.equals("ERR_NONE")) {
							dat = jsonObject.optJSONObject("dat");
							JSONObject vendor=null;
							// Role 1 reads the "vendor" object and role 2 "dist"; any other role
							// returns without changing Utils.vcode.
							int role = SharedPreferencesUtils.getsum(context, "venderrol");
							switch (role) {
							case 1://vendor列表
								vendor=dat.optJSONObject("vendor");
								break;
							case 2://dist列表
								vendor=dat.optJSONObject("dist");
								break;
								default:
									return;
							}
							String vstr="";
							JSONArray vcode=vendor.optJSONArray("vcode");
							// Each code is followed by a comma, so ["A1","B2"] becomes "A1,B2,"
							// with a trailing comma.
							for (int i = 0; i < vcode.length(); i++) {
								 String string = vcode.getString(i);
								 vstr=vstr+string+",";
							}
							Utils.vcode=vstr;
							Log.e("dwb", "vcode="+vstr);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		@Override
		protected void onRestart() {
			super.onRestart();
			// Coming back to the activity re-runs the admin selection only when admin was the last
			// tab, hiding the others and showing it again.
			if(index==1){
				setTabSelection(1);
			}
		}
}
