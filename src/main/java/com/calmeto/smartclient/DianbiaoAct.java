/*
 * Shows one device's recorded data for a chosen day, one record per page, fetched from a server,
 * and offers rename, delete, debug and control actions from a settings popup. The day lives in
 * calendar and is mirrored in timetv, and the page index lives in progress. Day arrows reset the
 * page to 0, while the seek bar and the last/next buttons change only the page. Each change leads
 * to getdata. Data, rename and delete requests all reply to the one handler, which tells them
 * apart by comparing msg.what with the hash code of the URL last stored for each kind, so that
 * field must be set before its request starts.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.Dataadapter;
import com.calmeto.smartclient.bean.Databean;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianbiaoAct extends Activity{
	private TextView timetv;
	private ListView lv;
	/**
	 * Shared with the adapter and refilled in place by the handler, so notifyDataSetChanged is
	 * enough to redraw the list.
	 */
	private List<Databean> shujumx = new ArrayList<Databean>();
	private Dataadapter adapter;
	private Calendar calendar = null;
	private ImageView left,right;
	private RelativeLayout back_lay,leftview,rightview,set_lay;
	/**
	 * Read from the "deviceindex" preference and used only to index Utils.dianbiao in
	 * EdDevicename.
	 */
	private int index = 0;
	private TextView no_data;
	private SeekBar seekbar;
	/**
	 * Zero-based page number sent as the page parameter; with pagesize 1, each page is one record.
	 */
	int progress = 0;
	/**
	 * Record count from the last successful data reply, shown as progress/total.
	 */
	int total = 0;
	private ImageView last;
	private ImageView next;
	private TextView datatimetv;
	private EditText name_edt;
	private ImageView iv_setting;
	private TextView sure_tv,pn,nibainqinametv,edpower_tv;
	CustomProgressDialog dialog;
	private Context context;
	/**
	 * These five come from intent extras and are null when an extra is absent.
	 */
	private String deviceaddr;//逆变器地址
	private String devicepn;//pn
	private String devicecode;//devicecode
	private String devicesn;//sn
	private String devicename;//设备别名
	/**
	 * Matched in onActivityResult to recognise the alias editor's result.
	 */
	private static final int REQUEST_CODE_EDIT_ALIAS = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dianbiao_main);
		initv();
	}
	private void initv() {
		context = this;
		calendar = Calendar.getInstance();
		devicesn = getIntent().getStringExtra("devicesn");
		devicepn = getIntent().getStringExtra("devicepn");
		devicecode = getIntent().getStringExtra("devicecode");
		devicename = getIntent().getStringExtra("devicename");
		deviceaddr = getIntent().getStringExtra("deviceaddr");
		
		leftview = (RelativeLayout)findViewById(R.id.leftview);
		rightview = (RelativeLayout)findViewById(R.id.rightview);
		leftview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leftViewClick();
			}
		});
		
		rightview .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rightViewClick();
			}
		});
		
		seekbar = (SeekBar)findViewById(R.id.seekbar_def);
		last = (ImageView)findViewById(R.id.last);
		next = (ImageView)findViewById(R.id.next);
		datatimetv = (TextView)findViewById(R.id.datatimetv);
		name_edt = (EditText)findViewById(R.id.name_edt);
		iv_setting = (ImageView)findViewById(R.id.iv_setting);
		sure_tv = (TextView)findViewById(R.id.sure_tv);
		set_lay  = (RelativeLayout)findViewById(R.id.set_lay);
		
		set_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
		sure_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EdDevicename();
			}
		});
		seekbar .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Fetching only when the drag stops means one request per drag instead of one per
				// step.
				progress = seekBar.getProgress();
				datatimetv.setText(progress+"/"+total);
				// Replaces the field, so the handler's dismiss() acts on this newest dialog.
				dialog = new CustomProgressDialog(DianbiaoAct.this, getResources().getString(R.string.wanming),R.anim.frame);
				dialog.show();
				getdata();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			}
		});
		
		last.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The lower bound keeps the page at 0 or above; next is bounded by the seek bar
				// max, which the handler sets from total.
				if(progress>0){
					progress--;
					seekbar.setProgress(progress);
					getdata();
				}
			
			}
		});
		
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(progress<seekbar.getMax()){
					progress++;
					seekbar.setProgress(progress);
					getdata();
				}
				
			}
		});
		index = SharedPreferencesUtils.getsum(context, "deviceindex");
		back_lay = (RelativeLayout)findViewById(R.id.back_lay);
		no_data = (TextView)findViewById(R.id.nodata);
		nibainqinametv  = (TextView)findViewById(R.id.nibainqinametv);
		pn  = (TextView)findViewById(R.id.pn);
		edpower_tv  = (TextView)findViewById(R.id.edpower_tv);
		timetv  = (TextView)findViewById(R.id.timetv);
		left = (ImageView)findViewById(R.id.left);
		right = (ImageView)findViewById(R.id.right);
		lv = (ListView)findViewById(R.id.lv);
		adapter = new Dataadapter(shujumx, context);
		lv.setAdapter(adapter);
		back_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DianbiaoAct.this.finish();
			}
		});
		// getdata builds its time window from this text, so the date must be shown before the
		// first fetch below.
		timetv.setText(Utils.DateFormat("yyyy-MM-dd",calendar.getTime()));
		nibainqinametv.setText(devicename);
		name_edt.setText(devicename);
		pn.setText(devicepn);
		// Concatenation turns a null address into the text "null" instead of failing.
		edpower_tv.setText(deviceaddr+"");
		getdata();
		dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming),R.anim.frame);
		dialog.show();


		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rightViewClick();
			}
		});
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leftViewClick();
			}
			});
	
	}
	/**
	 * The URL of the latest data request; each getdata replaces it, so a reply whose what matches
	 * an earlier URL's hash is no longer routed to the data branch.
	 */
	String dataurl = "";
	
	private void getdata() {
		String time = this.timetv.getText().toString();
		// The query covers 06:00:00 to 22:00:00 of the shown day, e.g. "yyyy-MM-dd 06:00:00" up to
		// "yyyy-MM-dd 22:00:00".
		String stime = time+" 06:00:00";
		String etime = time+" 22:00:00";
		try {
			// The space and colons must be encoded for the query string; URLEncoder turns the
			// space into "+" and each colon into "%3A".
			stime = URLEncoder.encode(stime, "UTF-8");//URL 编码
			etime = URLEncoder.encode(etime, "UTF-8");//URL 编码
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Only the language is checked, so any Chinese region asks for zh_CN and every other
		// language gets en_US.
		String curLocale = Locale.getDefault().getLanguage();
		String action;
		if (curLocale.equals("zh"))
			action = Misc.printf2Str("&action=deviceDataDetail&pn=%s&devcode=%s&sn=%s&sdate=%s&edate=%s&lang=%s&page=%s&pagesize=%s", devicepn, devicecode, devicesn, stime, etime,"zh_CN", progress, 1);
		else 
			action = Misc.printf2Str("&action=deviceDataDetail&pn=%s&devcode=%s&sn=%s&sdate=%s&edate=%s&lang=%s&page=%s&pagesize=%s", devicepn, devicecode, devicesn, stime, etime, "en_US", progress, 1);

		dataurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, dataurl,
				false , "数据加载中...");
	
	
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == dataurl.hashCode()) {
				// Cleared before parsing so that a failed reply leaves an empty list for the
				// no-data view.
				shujumx.clear();
				JSONObject obj;
				JSONObject object;
				try {
					object = new JSONObject(msg.obj.toString());
					if(object.optString("desc").equals("WS_ERR_NONE")){
						obj = object.optJSONObject("dat");
						JSONArray title = obj.optJSONArray("title");
						total = Integer.parseInt(obj.optString("total"));
						// Pages run from 0 to total - 1, so next and the drag stop at the last one.
						seekbar.setMax(total - 1);
							// One bean per title, in title order; later arrays fill these beans by
							// the same index.
							for (int i = 0; i < title.length(); i++) {
								Databean bean  = new Databean();
								bean.setTitle(title.getString(i));
								shujumx.add(bean);
							}
							JSONArray unitarray = obj.optJSONArray("unit");
							// Units are matched to titles by position, and a null or "null" unit
							// adds nothing, e.g. title "Voltage" with unit "V" becomes
							// "Voltage(V)". The unit array must not be longer than the titles, or
							// get(j) throws.
							for (int j = 0; j < unitarray.length(); j++) {
								if (unitarray.getString(j) != null && !unitarray.getString(j).equals("null"))
									shujumx.get(j).setTitle(shujumx.get(j).getTitle() + "(" + unitarray.getString(j) + ")");
							}
							// Only the first row is read; with pagesize 1, a reply carries a
							// single record.
							JSONArray arry = obj.optJSONArray("row").getJSONArray(0);
							for (int k = 0; k < arry.length(); k++) {
								shujumx.get(k).setMessage(arry.optString(k));
							}
							if(shujumx.size()!=0){
								// The last bean is always dropped, so 5 titles show as 4 rows.
								shujumx.remove(shujumx.size()-1);
							
								adapter.notifyDataSetChanged();
								datatimetv.setText(progress+"/"+total);
								dialog.dismiss();
							}
							no_data.setVisibility(View.GONE);
					}else{
						dialog.dismiss();
						adapter.notifyDataSetChanged();
						no_data.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == eddeviceurl.hashCode()){
				//收到修改别名返回结果
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if(object.optString("desc").equals("WS_ERR_NONE")){
						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
						nibainqinametv.setVisibility(View.VISIBLE);
						nibainqinametv.setText(name_edt.getText().toString());
						name_edt.setVisibility(View.GONE);
						iv_setting .setVisibility(View.VISIBLE);
						sure_tv .setVisibility(View.GONE);
					}else if(object.optString("desc").equals("WS_ERR_NO_COLLECTOR")){
						Toast.makeText(context, getResources().getString(R.string.no_collect), Toast.LENGTH_LONG).show();
					}else if(object.optString("desc").equals("WS_ERR_NO_DEVICE")){
						Toast.makeText(context, getResources().getString(R.string.no_device), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == deleturl.hashCode()){
				//收到删除的返回结果
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if(object.optString("desc").equals("WS_ERR_NONE")){
						Toast.makeText(context, getResources().getString(R.string.success), Toast.LENGTH_LONG).show();
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	private void showPopupWindow(View view) {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.setting_lay, null);
		// The last argument makes the popup focusable, so it takes input while it is shown.
		final  PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		LinearLayout  xiugailay = (LinearLayout)contentView.findViewById(R.id.xiugaimingzi_lay);
		LinearLayout   delet_lay= (LinearLayout) contentView.findViewById(R.id.delet_lay);
		LinearLayout   shujutiaoshi_lay= (LinearLayout) contentView.findViewById(R.id.shujutiaoshi_lay);
		LinearLayout   shujukongzhi_lay= (LinearLayout) contentView.findViewById(R.id.shujukongzhi_lay);
		// Rename opens the alias editor for a result; the new alias comes back through
		// onActivityResult.
		xiugailay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(DianbiaoAct.this,
						EditDeviceAliasAct.class);
				intent.putExtra("com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_PN", devicepn);
				intent.putExtra("com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_DEVICE_CODE", devicecode);
				intent.putExtra("com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_DEVICE_ADDR", deviceaddr);
				intent.putExtra("com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_DEVICE_SN", devicesn);
				startActivityForResult(intent, REQUEST_CODE_EDIT_ALIAS);
				
		}
			});
		// Deletion first asks for confirmation; this local dialog shadows the progress dialog
		// field.
		delet_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(true);
				View view = View.inflate(context, R.layout.makesure, null);
				Button okbtn = (Button)view.findViewById(R.id.surebtn);
				Button cancel = (Button)view.findViewById(R.id.cancelbtn);
				okbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						deletdeice();
					}
				});
				cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(view);
				dialog.show();
		}
				});
		shujutiaoshi_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Device fields joined with "%", e.g. pn "P1", address "3" and sn "S9" give
				// "P1%3%S9".
				String message = devicepn+"%"+deviceaddr+"%"+devicesn;
				Bundle bundle = new Bundle();       
				bundle.putString("message", message);   
				Intent intent = new Intent(context,DatatiaoshiAct.class);
				intent.putExtras(bundle);
				startActivity(intent);
		}
			});
		shujukongzhi_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The control screen is started with no extras.
				Intent intent = new Intent(context,DataCoturlAct.class);
				startActivity(intent);
		}
			});
		
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// Setting a background drawable is what lets a touch outside dismiss the popup.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.set_bg));
		// The popup opens just below the view that was clicked.
		popupWindow.showAsDropDown(view);
	}
	String eddeviceurl = "";
	/**
	 * Sends the text in name_edt as the device's new alias; the reply is handled in the handler's
	 * rename branch.
	 */
	private void EdDevicename(){
		Utils.dianbiao.get(index).getPn();
		Utils.dianbiao.get(index).getDevicecode();
		Utils.dianbiao.get(index).getSn();
		String name = name_edt.getText().toString();
		try {
			// Encoded so that spaces and non-ASCII characters in the name survive in the query
			// string.
			name = URLEncoder.encode(name,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String action = Misc.printf2Str("&action=editDeviceAlias&pn=%s&devcode=%s&sn=%s&alias=%s", devicepn, devicecode, devicesn, name);
		// Stored before the request so that the handler can recognise the reply by its hash.
		eddeviceurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, eddeviceurl, false,
				"数据加载中...");
	}
	String deleturl = "";
	/**
	 * Asks the server to remove this device from its collector; deleturl identifies the reply in
	 * the handler.
	 */
	private void deletdeice(){

		String action = Misc.printf2Str("&action=collectorDelDevice&pn=%s&devcode=%s&sn=%s", devicepn, devicecode, devicesn);
		deleturl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, deleturl, false,
				"数据加载中...");
	}
	/**
	 * Moves one day forward; Calendar.add rolls over month and year ends, so the last day of a
	 * month becomes the first of the next.
	 */
	private void rightViewClick() {
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		timetv.setText(Utils.DateFormat("yyyy-MM-dd",calendar.getTime()));
		// Another day starts at its first record.
		progress = 0;
		seekbar.setProgress(progress);
		getdata();
		// The dialog is created after the request starts; the handler dismisses it when the data
		// reply arrives.
		dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming),R.anim.frame);
		dialog.show();
	}
	/**
	 * Mirror of rightViewClick: one day back, then reload from page 0.
	 */
	private void leftViewClick() {
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		timetv.setText(Utils.DateFormat("yyyy-MM-dd",calendar.getTime()));
		progress = 0;
		seekbar.setProgress(progress);
		getdata();
		dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming),R.anim.frame);
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_EDIT_ALIAS) {
			// A cancelled edit or missing data leaves the label unchanged, and a null alias is
			// shown as empty text.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String newAlias = data.getStringExtra("com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_ALIAS");
				if (newAlias == null){
					newAlias = "";
				}
				// Only the label is updated; name_edt and devicename keep the old name.
				nibainqinametv.setText(newAlias);
			}
		}
	}
}
