/*
 * Shows one plant's details in a custom layout: initview binds the inflated views, wires click
 * listeners, stores the plant id and starts the plant query behind a progress dialog. Replies come
 * to handler, which routes them by comparing msg.what with the hash codes of the stored request
 * URLs. The plant reply fills the text rows, starts an image download and requests the weather,
 * whose reply goes to serverHandler instead. A picture change runs in two chained steps, uploadImg
 * then changeimage. Row taps open EdplantinfoAct with a field index and the plant id, while the
 * back controls and picture choices go out as "ACTION" broadcasts.
 */
package com.calmeto.smartclient.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.EdplantinfoAct;
import com.calmeto.smartclient.VideoPlayMainActivity;
import com.calmeto.smartclient.bean.Plant;
import com.calmeto.smartclient.utils.ImageDownloadTask;
import com.calmeto.smartclient.utils.LocationCode;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plantinfoview extends LinearLayout implements View.OnClickListener{
	private ImageView topleftview;
	private ImageView toprightview;
	Activity activity;
	private Context context;
	private ImageView plantiv;
	private RelativeLayout back_lay;
	private RelativeLayout video_lay;
	private ImageView weatheriv;
	private TextView temp_tv;
	private TextView plantname,zhuangjirl,maker ,time,country,shenfen,city,timezone,address;
	private EditText plantname_edt,room_edt,maker_edt ,time_edt,counter_edt,shenfen_edt,city_edt,timezone_edt,address_edt;
	private TextView moneyshouyi,jieyuemei,quyu,co2,so2;
	private EditText moneyshouyi_edt,jieyuemei_edt,co2_edt,so2_edt;
	private RelativeLayout re1,re2,re3,re4,re6,re7,re8,re10,re11,re12,re13,re14,re15;
	CustomProgressDialog dialog;
	/**
	 * Base of the weather request; the plant reply appends the city code that LocationCode gives
	 * for the plant's city.
	 */
	private String getweatherurl = "http://wthrcdn.etouch.cn/weather_mini?citykey=";
	/**
	 * Field index set by onClick; a click that matches no case leaves the previous value, which is
	 * then sent again.
	 */
	private int typle = 0;
	Plant plant = new Plant();
	/**
	 * Both constructors only inflate the layout; the child views and context stay unset until
	 * initview runs, so initview must come before any other public method.
	 */
	public Plantinfoview( Context context,AttributeSet attrs) {
		super(context,attrs);
		setContentView();
	}
	public Plantinfoview(Context context) {
		super(context);
		setContentView();
	}
	
	/**
	 * Passing this as the parent attaches the inflated children here, which is what lets the later
	 * findViewById calls find them.
	 */
	void setContentView(){
		View.inflate(getContext(), R.layout.plantinfoact_main, this);
	}
	/**
	 * Depends on initview having run, since plantiv is null until then.
	 */
	public void setimagev(Drawable image){
		plantiv.setBackgroundDrawable(image);
	}
	/**
	 * Kept in a field so handler can recognise the upload reply by this URL's hash code.
	 */
	String uploadimg = "";
	/**
	 * First step of a picture change: the file at path is posted to the img action with
	 * thumbnail=1. On success handler passes the returned server path to changeimage. Uses the
	 * context set by initview.
	 */
	public void uploadImg(String path){
		String action = "&action=img&thumbnail=1";
		uploadimg = Utils.fomaturl(context,action);
		NetWorkUtil.getInstance().uploadFile(context,uploadimg,handler,path, true, "");
	}
	/**
	 * Plant id from initview; the plant query, the picture edit, the edit screen and the video
	 * screen all use it.
	 */
	String qid = "";
	/**
	 * Binds every view, registers the listeners, keeps id as qid, then sends the plant query and
	 * shows the progress dialog that the plant reply closes.
	 */
	public void initview(final String id,Context context){
		this.context = context;
		back_lay = (RelativeLayout)findViewById(R.id.back_lay);
		video_lay = (RelativeLayout)findViewById(R.id.video_lay);
		plantiv = (ImageView)findViewById(R.id.plantiv);
		weatheriv = (ImageView)findViewById(R.id.weather_iv);
		temp_tv = (TextView)findViewById(R.id.temptv);
		plantname = (TextView)findViewById(R.id.plant_nametv);
		zhuangjirl = (TextView)findViewById(R.id.roomtv);
		maker = (TextView)findViewById(R.id.maker_tv);
		time = (TextView)findViewById(R.id.timetv);
		country = (TextView)findViewById(R.id.counter_tv);
		shenfen = (TextView)findViewById(R.id.shenfentv);
		city = (TextView)findViewById(R.id.citytv);
		timezone = (TextView)findViewById(R.id.timezonetv);
		address = (TextView)findViewById(R.id.addresstv);
		moneyshouyi = (TextView)findViewById(R.id.moneyshouyitv);
		jieyuemei = (TextView)findViewById(R.id.jieyuemeitv);
		co2 = (TextView)findViewById(R.id.co2tv);
		so2 = (TextView)findViewById(R.id.so2tv);
		topleftview = (ImageView)findViewById(R.id.back);
		plantname_edt = (EditText)findViewById(R.id.plantname_edt);
		room_edt = (EditText)findViewById(R.id.room_edt);
		maker_edt = (EditText)findViewById(R.id.maker_edt);
		time_edt = (EditText)findViewById(R.id.time_edt);
		counter_edt = (EditText)findViewById(R.id.counter_edt);
		shenfen_edt = (EditText)findViewById(R.id.shenfen_edt);
		city_edt = (EditText)findViewById(R.id.city_edt);
		timezone_edt = (EditText)findViewById(R.id.timezone_edt);
		address_edt = (EditText)findViewById(R.id.address_edt);
		moneyshouyi_edt = (EditText)findViewById(R.id.moneyshouyi_edt);
		jieyuemei_edt = (EditText)findViewById(R.id.jieyuemei_edt);
		co2_edt = (EditText)findViewById(R.id.co2_edt);
		so2_edt = (EditText)findViewById(R.id.so2_edt);
		qid = id;
		// The video screen receives the plant id under the key "pid".
		video_lay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intnet = new Intent(context,
						VideoPlayMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("pid", id);
				intnet.putExtras(bundle);
				context.startActivity(intnet);
			}
			
		});
		// The back area and the back icon both run topLeftViewClick, so they send the same
		// broadcast.
		back_lay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				topLeftViewClick(context);
			}
			
		});
		topleftview.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				topLeftViewClick(context);
			}
		});
		// Tapping the picture opens a title-less dialog that closes on an outside touch. The pick
		// and photo choices close it and broadcast "ACTION" with message "xunze" or "paizhao";
		// this view does no picture work itself at that point.
		plantiv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		        dialog.setCanceledOnTouchOutside(true);
		        View layout = View.inflate(context, R.layout.butoompop, null);
		        TextView select = (TextView) layout.findViewById(R.id.selecttv);
		        TextView paizhao = (TextView) layout.findViewById(R.id.paizhaotv);
		        TextView cancel = (TextView) layout.findViewById(R.id.canceltv);
		        select.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						Intent i = new Intent("ACTION");
		        		i.putExtra("message", "xunze");
		        		context.sendBroadcast(i);
					}
		        	
		        });
		        cancel.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
		        	
		        });
		        paizhao.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						Intent i = new Intent("ACTION");
		        		i.putExtra("message", "paizhao");
		        		context.sendBroadcast(i);
					}
		        	
		        });
		        dialog.setContentView(layout);
		        dialog.show();
			}
			
		});
		re1 = (RelativeLayout)findViewById(R.id.linlay1);
		re2 = (RelativeLayout)findViewById(R.id.linlay2);
		re3 = (RelativeLayout)findViewById(R.id.linlay3);
		re4 = (RelativeLayout)findViewById(R.id.linlay4);
		re6 = (RelativeLayout)findViewById(R.id.linlay6);
		re7 = (RelativeLayout)findViewById(R.id.linlay7);
		re8 = (RelativeLayout)findViewById(R.id.linlay8);
		re10 = (RelativeLayout)findViewById(R.id.linlay10);
		re11 = (RelativeLayout)findViewById(R.id.linlay11);
		re12 = (RelativeLayout)findViewById(R.id.linlay12);
		re13 = (RelativeLayout)findViewById(R.id.linlay13);
		re14 = (RelativeLayout)findViewById(R.id.linlay14);
		re15 = (RelativeLayout)findViewById(R.id.linlay15);
		re1.setOnClickListener(this);
		re2.setOnClickListener(this);
		re3.setOnClickListener(this);
		re4.setOnClickListener(this);
		re6.setOnClickListener(this);
		re7.setOnClickListener(this);
		re8.setOnClickListener(this);
		re11.setOnClickListener(this);
		re12.setOnClickListener(this);
		re13.setOnClickListener(this);
		re14.setOnClickListener(this);
		re15.setOnClickListener(this);
		// The query goes out before the dialog is created; the plant branch of handler checks the
		// dialog for null because of this order.
		getinplantinfo();
		dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.anim.frame);//实例化自己的对话框 
        dialog.show();
	}
	/**
	 * Handles only the weather reply. When desc is "OK" it reads the first forecast day, shows its
	 * low and high temperatures and picks the icon from its condition text. A JSON error is
	 * printed and the display is left unchanged.
	 */
	Handler serverHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject object = new JSONObject(msg.obj.toString());
				if (object.optString("desc").equals("OK")) {
					JSONObject weaobj = object.getJSONObject("data");
					JSONArray array = weaobj.optJSONArray("forecast");
					JSONObject obj = array.optJSONObject(0);
					String hight = obj.getString("high");
					String Low = obj.getString("low");
					String type = obj.getString("type");
					// Each temperature value is split on spaces and its second token is kept, e.g.
					// "A 27" gives "27". A value with no space has no second token and throws an
					// exception that this catch block does not handle.
					String temp1 = hight.split(" ")[1];
					String temp2 = Low.split(" ")[1];
					// Shown low first, e.g. 18 and 27 give "18~27".
					temp_tv.setText(String.format("%s~%s", temp2,temp1));
					Log.e("dwb", "保存成功！");
					setWeatheriv(type);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Maps the condition text to an icon. Exact matches and substring tests are mixed, so branch
	 * order decides the icon: a text matching an earlier branch never reaches the later ones. A
	 * text that matches no branch leaves the current icon unchanged.
	 */
	public void setWeatheriv(String weather){
		if(weather.equals("晴")){
			weatheriv.setImageResource(R.drawable.weathy_01);
		}else if(weather.equals("晴转多云")||weather.equals("多云转晴")){
			weatheriv.setImageResource(R.drawable.weathy_04);
		}else if(weather.equals("多云")){
			weatheriv.setImageResource(R.drawable.weathy_04);
		}else if(weather.equals("雷阵雨")){
			weatheriv.setImageResource(R.drawable.weathy_10);
		}else if(weather.contains("雨")){
			weatheriv.setImageResource(R.drawable.weathy_08);
		}else if(weather.equals("雨夹雪")||weather.equals("雨加雪")){
			weatheriv.setImageResource(R.drawable.weathy_15);
		}else if(weather.contains("雪")){
			weatheriv.setImageResource(R.drawable.weathy_16);
		}else if(weather.equals("阴")){
			weatheriv.setImageResource(R.drawable.weathy_06);
		}else if(weather.contains("风")){
			weatheriv.setImageResource(R.drawable.weathy_24);
		}
	}
	String url = "";
	String upimageurl = "";
	/**
	 * Second step of a picture change: sends editPlant with the plant id and the uploaded server
	 * path. The reply is matched by upimageurl's hash code.
	 */
	private void changeimage(String path){
		String action = Misc.printf2Str("&action=editPlant&id=%s&img=%s", qid,path);
		upimageurl = Utils.fomaturl(context,action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,handler,upimageurl, false, "数据加载中...");
	}
	/**
	 * Each branch parses msg.obj as JSON and shows a success or failure toast. Any exception,
	 * including a missing object in the reply, is caught and printed, so what is already on screen
	 * stays as it was.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == url.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						Toast.makeText(context, getResources().getString(R.string.success),Toast.LENGTH_LONG).show();
						getinplantinfo();
					}else{
						Toast.makeText(context, getResources().getString(R.string.defailt),Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (msg.what == upimageurl.hashCode()){
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// The picture edit and the upload count as success on "WS_ERR_NONE", while the
					// plant query expects "ERR_NONE".
					if (object.optString("desc").equals("WS_ERR_NONE")) {
						Toast.makeText(context, getResources().getString(R.string.success),Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(context, getResources().getString(R.string.defailt),Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (msg.what == uploadimg.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("WS_ERR_NONE")) {
						Toast.makeText(context, getResources().getString(R.string.success),Toast.LENGTH_LONG).show();
						// The server path is the first entry of the "dat" array; passing it to
						// changeimage starts the second step of the picture change.
						JSONArray array = object.optJSONArray("dat");
						String path = array.getString(0);
						changeimage(path);
					}else{
						Toast.makeText(context, getResources().getString(R.string.defailt),Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(msg.what == getinfoplanturl.hashCode()){
				// The progress dialog is closed by any plant query reply, also an error or an
				// unreadable one. The null check covers a reply handled before initview assigns
				// the dialog.
				if(dialog!=null)
					dialog.dismiss();
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// Any other desc leaves the rows empty or showing earlier values; only the
					// dialog is closed.
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						String name = obj.optString("name");
						String nominalPower = obj.optString("nominalPower");
						String designCompany = obj.optString("designCompany");
						String install = obj.optString("install");
						JSONObject adreobj = obj.optJSONObject("address");
						String countrys = adreobj.optString("country");
						String province = adreobj.optString("province");
						String citys = adreobj.optString("city");
						// The weather request is sent before the rows are filled, and
						// serverHandler receives its reply instead of this handler.
						NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,serverHandler,getweatherurl+LocationCode.getCityCode(citys),false,"");
						
						// optInt yields 0 when the timezone is missing, so the row then shows "0".
						int timezones = adreobj.optInt("timezone");
						String address1 = adreobj.optString("address");
						JSONObject moneyobj = obj.optJSONObject("profit");
						String unitProfit = moneyobj.optString("unitProfit");
						String coal = moneyobj.optString("coal");
						String co2s = moneyobj.optString("co2");
						String so2s = moneyobj.optString("so2");
						String imageurl = obj.optString("picBig");
						plantname.setText(name);
						zhuangjirl.setText(nominalPower);
						maker.setText(designCompany);
						time.setText(install);
						country.setText(countrys);
						city.setText(citys);
						shenfen.setText(province);
						// The offset is in seconds and is shown in whole hours by integer
						// division: 28800 gives "8", -18000 gives "-5", and 19800 is cut down to
						// "5".
						timezone.setText(timezones/3600+"");
						address.setText(address1);
						moneyshouyi.setText(unitProfit);
						jieyuemei.setText(coal);
						co2.setText(co2s);
						so2.setText(so2s);
						// The image URL is set as the view's tag before the download task starts.
						// plant_img1 is passed to the task together with the URL and the view.
						plantiv.setTag(imageurl);
						ImageDownloadTask imageDownloadTask = new ImageDownloadTask(context);
						imageDownloadTask.execute(imageurl,plantiv,R.drawable.plant_img1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};
	@Override
	public void onClick(View arg0) {
		// Each editable row maps to an index from 0 to 11 that tells EdplantinfoAct which field to
		// edit. The timezone row (linlay10) has no field there, so it gets no listener.
		switch (arg0.getId()) {
		case R.id.linlay1:
			typle = 0;
			break;
		case R.id.linlay2:
			typle = 1;
			break;
		case R.id.linlay3:
			typle = 2;
			break;
		case R.id.linlay4:
			typle = 3;
			break;
		case R.id.linlay6:
			typle = 4;
			break;
		case R.id.linlay7:
			typle = 5;
			break;
		case R.id.linlay8:
			typle = 6;
			break;
		case R.id.linlay11:
			typle = 7;
			break;
		case R.id.linlay12:
			typle = 8;
			break;
		case R.id.linlay13:
			typle = 9;
			break;
		case R.id.linlay14:
			typle = 10;
			break;
		case R.id.linlay15:
			typle = 11;
			break;
		default:
			break;
		}
		// The edit screen gets the field index under "typle" and the plant id under "qid".
		Intent intent = new Intent(context, EdplantinfoAct.class);
		Bundle bundle = new Bundle();
		bundle.putInt("typle", typle);
		bundle.putString("qid", qid);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	String getinfoplanturl = "";
	/**
	 * Rebuilds the query URL from qid on every call and stores it in getinfoplanturl, so handler
	 * recognises the newest query's reply. Must run after initview has set context and qid.
	 */
	public void getinplantinfo(){
		String action = Misc.printf2Str("&action=queryPlantInfo&plantid=%s",qid);
		getinfoplanturl = Utils.ownervenderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,handler,getinfoplanturl, false, "数据加载中...");
	}
	/**
	 * Back is not handled here; an "ACTION" broadcast with message "message" is sent.
	 */
	private void topLeftViewClick(Context context) {
		Intent i = new Intent("ACTION");
		i.putExtra("message", "message");
		context.sendBroadcast(i);
	}
}
