/*
 * Shows one environmental monitor's details: its current readings, a day chart of four measured
 * series, and how many devices its collector reports online and offline. On start, initview reads
 * the device's pn, sn, code, name and address from the launching intent. It then fires a chain of
 * requests: device info, then current data, then the day's hourly detail, then, on first load
 * only, the collector's device map. Replies come back to the shared handler, which matches
 * msg.what against the hashCode of the URL string that issued the request and starts the next
 * request from there, so each URL field must be assigned before its request is sent and keep that
 * value until the reply arrives. The arrows move the calendar one day and rerun only the detail
 * request, and a settings popup opens rename, delete, debug and control actions.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.CaijiqiBean;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.MLineChart;
import com.calmeto.smartclient.ui.Plantdeviceview;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JianceyiAct extends Activity {

	private RelativeLayout back_lay;
	private TextView sure_tv;
	private ImageView iv_setting;
	private RelativeLayout set_lay;
	private TextView nibainqinametv;
	private TextView pn;
	private TextView pinpai_tv;
	private TextView xinghaotv;
	private TextView huangjintv;
	private TextView beibantv;
	private Button day_btn;
	private Button yue_btn;
	private Button year_btn;
	private Button total_btn;
	private Context context;
	private MLineChart chartlin;
	private TextView caijiqi_name;
	private TextView cajiqipn;
	private TextView ilinetv, unlinetv, totaltv;
	private RelativeLayout left_view, right_view;
	private ImageView img_iv;

	private ImageView right;

	private ImageView left;

	private TextView timetv;
	/**
	 * Position of this device in Utils.jianceyi, read from the deviceindex preference in initview;
	 * setdata and the debug entry read that list at this position, so it must be within the list's
	 * size.
	 */
	int index = 0;

	private EditText name_edt;

	private String devicepn;

	private String devicesn;

	private String devicecode;

	private String deviceaddr;

	/**
	 * Day whose hourly detail is requested; starts at the current time and is moved one day at a
	 * time by toLast and toNext.
	 */
	private Calendar calendar = null;
	/**
	 * Four label/value series, one pair per chart tab: each x list holds hour labels and the
	 * matching y list holds the readings for those hours. The detail reply fills all pairs
	 * together, so each pair keeps equal length. They are only ever appended to there, so
	 * leftClick and rightClick empty them before another day is requested.
	 */
	List<String> x1 = new ArrayList<String>();
	List<Float> y1 = new ArrayList<Float>();
	List<String> x2 = new ArrayList<String>();
	List<Float> y2 = new ArrayList<Float>();
	List<String> x3 = new ArrayList<String>();
	List<Float> y3 = new ArrayList<Float>();
	List<String> x4 = new ArrayList<String>();
	List<Float> y4 = new ArrayList<Float>();

	/**
	 * Hold fields 0, 3, 2 and 4 of the current-data reply as strings.
	 */
	private String fengsuxianshi;

	private String rizhaoxianshi;

	private String huanjingxianshi;

	private String beibanxianshi;

	/**
	 * Chart tab in view: 0 is the m/s series, 1 the W/m² series, 2 and 3 the two ℃ series; set by
	 * the four tab buttons and read whenever the chart is redrawn.
	 */
	private int indexs = 0;

	private List<CaijiqiBean> caijiqi = new ArrayList<CaijiqiBean>();

	CustomProgressDialog dialog;

	/**
	 * False for the first load, so the detail reply goes on to the collector map; toLast and
	 * toNext set it true so later detail replies end the chain with setdata.
	 */
	private boolean issend;

	/**
	 * Request URLs double as reply keys: the handler routes a message by comparing msg.what with
	 * each field's hashCode. All start empty and therefore equal, and the branches are tested in
	 * order, so the first match wins.
	 */
	private String jianceyi = "";
	String jianceyidata = "";

	private String getcaijiqiurl = "";

	private String devicename;

	String pingpai = "";
	String leixing = "";

	private RelativeLayout caijiqi_lay;

	String caijiqiname;

	String caijiqins;

	/**
	 * Device counts shown in the footer; filled by the collector-map reply or by getdevicesums.
	 */
	int onlinesum, unlinesum, allsum;

	/**
	 * Runs the request chain: each branch parses one reply and either starts the next request or
	 * fills the screen. In the first three branches, a desc other than WS_ERR_NONE skips parsing
	 * but the chain still moves on.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == jianceyi.hashCode()) {
				try {
					// Info reply: keeps vendor and devtype of the first entry in dat; an empty
					// array leaves them as they were.
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("WS_ERR_NONE")) {
						JSONArray array = object.optJSONArray("dat");
						JSONObject obj = array.optJSONObject(0);
						if (obj != null) {
							pingpai = obj.optString("vendor");
							leixing = obj.optString("devtype");
						}
					}

					// Current data is requested whether or not the info reply parsed, just as the
					// catch below does.
					getjianceyidatagaikuang();
				} catch (JSONException e) {
					e.printStackTrace();
					getjianceyidatagaikuang();

				}
			} else if (msg.what == getjianceyi.hashCode()) {

				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("WS_ERR_NONE")) {
						JSONObject ob = object.optJSONObject("dat");
						// Current values arrive as one comma-separated string with at least five
						// fields; index 1 is not displayed. Fewer than five fields throws
						// here, and the catch still moves on to the daily series.
						String[] str = ob.optString("val").split(",");
						String fengsu = str[0];
						String huanjing = str[2];
						String rizhao = str[3];
						String beiban = str[4];
						fengsuxianshi = fengsu;
						rizhaoxianshi = rizhao;
						huanjingxianshi = huanjing;
						beibanxianshi = beiban;
						
					}
					getjianceyidata();
				} catch (Exception e) {
					e.printStackTrace();
					getjianceyidata();
				}

			} else if (msg.what == jianceyidata.hashCode()) {
				// Detail reply: each dat entry has a key timestamp reduced to its hour and a
				// comma-separated val, whose fields 0, 3, 2 and 4 go to series 1 to 4. Example: a
				// key ending in 08:00:00 with val 3.5,0,21.0,640,28.2 adds label 08 to all four x
				// lists and 3.5, 640, 21.0 and 28.2 to y1 to y4.
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("WS_ERR_NONE")) {
						JSONArray array = object.optJSONArray("dat");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							String val = obj.optString("val");

							String shijian = Utils.getFormatDate(object
									.optJSONArray("dat").optJSONObject(i)
									.optString("key"), "yyyy-MM-dd HH:mm:ss",
									"HH");

							// A val with fewer than five fields or a non-numeric field throws. The
							// catch then skips the remaining entries and goes to
							// collectorDeviceMap, leaving the lists with the entries added so far.
							float filed1 = Float.parseFloat(val.split(",")[0]);
							float filed3 = Float.parseFloat(val.split(",")[2]);
							float filed4 = Float.parseFloat(val.split(",")[3]);
							float filed5 = Float.parseFloat(val.split(",")[4]);

							x1.add(shijian);
							x2.add(shijian);
							x3.add(shijian);
							x4.add(shijian);
							y1.add(filed1);
							y2.add(filed4);
							y3.add(filed3);
							y4.add(filed5);
						}
						// Draw the series of the tab currently chosen.
						if (indexs == 0) {
							chartlin.initview(x1, y1, "", "m/s");
						} else if (indexs == 1) {
							chartlin.initview(x2, y2, "", "W/m²");
						} else if (indexs == 2) {
							chartlin.initview(x3, y3, "", "℃");
						} else if (indexs == 3) {
							chartlin.initview(x4, y4, "", "℃");
						}
					}
					// After a day change the chain ends here; on first load the collector map is
					// still to come and will call setdata.
					if (issend) {
						setdata();
						dialog.dismiss();
					}else {
						collectorDeviceMap();
					}
				} catch (Exception e) {
					e.printStackTrace();

					// Even after a date change, a failed detail reply goes on to the collector
					// map, which then dismisses the dialog and calls setdata.
					collectorDeviceMap();

				}

			} else if (msg.what == collectorDeviceMapurl.hashCode()) {
				try {
					// Collector map: allsum is the number of devs, and every dev with status 1
					// counts as offline and the rest as online. Example: five devs, two with
					// status 1, give 2 offline and 3 online.
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("WS_ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						JSONArray array = obj.optJSONArray("devs");
						allsum = array.length();
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.optJSONObject(i);
							int status = ob.optInt("status");
							if (status == 1) {
								unlinesum++;
							} 
						}
						onlinesum = allsum - unlinesum;
					}
					dialog.dismiss();

					setdata();
				} catch (Exception e) {
					// A missing dat or devs lands here: the dialog is closed but setdata is not
					// called, so the name, readings and counts keep their layout values.
					e.printStackTrace();

					// dismiss is guarded on its own so a failure while closing the dialog does not
					// escape the handler.
					try {
						dialog.dismiss();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			} else if (msg.what == eddeviceurl.hashCode()) {
				try {
					// Rename reply: on success the typed name replaces the label, and the editor
					// and confirm text give way to the settings icon again. A duration of 1 is
					// Toast.LENGTH_LONG.
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("WS_ERR_NONE")) {
						Toast.makeText(context, "", 1).show();
						nibainqinametv.setVisibility(View.VISIBLE);
						nibainqinametv.setText(name_edt.getText().toString());
						name_edt.setVisibility(View.GONE);
						iv_setting.setVisibility(View.VISIBLE);
						sure_tv.setVisibility(View.GONE);

					} else if (object.optString("desc").equals(
							"WS_ERR_NO_COLLECTOR")) {
						Toast.makeText(context, "meiyoucaijiqi", 1).show();

					} else if (object.optString("desc")
							.equals("WS_ERR_NO_DEVICE")) {
						Toast.makeText(context, "meiyoushebei", 1).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == deleturl.hashCode()){
				try {
					// Delete reply: only success is reported; any other desc shows nothing and the
					// screen stays open.
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("WS_ERR_NONE")) {
						Toast.makeText(context, "删除成功", 1).show();
						

					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	String eddeviceurl = "";

	String deleturl = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jianceyi_main);
		initview();
	}

	/**
	 * Fills the screen from the intent extras, the Utils.jianceyi entry at index, the chart series
	 * and the device counts. It dismisses the dialog first, so callers that dismiss again
	 * afterwards only repeat that call.
	 */
	private void setdata() {
		dialog.dismiss();

		nibainqinametv.setText(devicename);
		name_edt.setText(devicename);
		pn.setText(devicesn);
		// The readings shown come from Utils.jianceyi at index, not from the current-data reply;
		// an index outside that list throws here.
		pinpai_tv.setText(Utils.jianceyi.get(index).getFengsu() + "m/s");
		xinghaotv.setText(Utils.jianceyi.get(index).getRizhao() + "W/m²");
		huangjintv.setText(Utils.jianceyi.get(index).getHuanjin() + "℃");
		beibantv.setText(Utils.jianceyi.get(index).getBanben() + "℃");

		// The first character of the pn chooses the picture: A, B or C; G or W; H or X; or T. Any
		// other letter leaves the image unchanged, and a null or empty pn throws.
		String sx = devicepn.substring(0, 1);
		if (sx.equals("A") || sx.equals("B") || sx.equals("C")) {
			img_iv.setImageResource(R.drawable.caijiqi_abc);
		} else if (sx.equals("G") || sx.equals("W")) {
			img_iv.setImageResource(R.drawable.caijiqi_gw);
		} else if (sx.equals("H") || sx.equals("X")) {
			img_iv.setImageResource(R.drawable.caijiqi_hx);
		} else if (sx.equals("T")) {
			img_iv.setImageResource(R.drawable.caijqi_t);
		}

		// Redraw the chosen tab so that a tab picked while loading still shows its series.
		if (indexs == 0) {
			chartlin.initview(x1, y1, "", "m/s");
		} else if (indexs == 1) {
			chartlin.initview(x2, y2, "", "W/m²");
		} else if (indexs == 2) {
			chartlin.initview(x3, y3, "", "℃");
		} else if (indexs == 3) {
			chartlin.initview(x4, y4, "", "℃");
		}
		
		cajiqipn.setText(devicepn);

		ilinetv.setText(onlinesum + "");
		unlinetv.setText(unlinesum + "");
		totaltv.setText(allsum + "");
	}

	/**
	 * Reads the extras, binds views and listeners, then starts the chain with getjianceyiinfo. The
	 * request is sent before the progress dialog field is set, and the reply branches use that
	 * field, so replies must arrive after this method returns.
	 */
	private void initview() {
		context = this;
		calendar = Calendar.getInstance();
		Intent intent = getIntent();
		devicesn = intent.getStringExtra("devicesn");
		devicepn = intent.getStringExtra("devicepn");
		devicecode = intent.getStringExtra("devicecode");
		devicename = getIntent().getStringExtra("devicename");
		deviceaddr = getIntent().getStringExtra("deviceaddr");
		
		// left_view and left both step back one day; right_view and right both step forward one
		// day.
		left_view = (RelativeLayout) findViewById(R.id.left_view);
		right_view = (RelativeLayout) findViewById(R.id.right_view);

		caijiqi_lay = (RelativeLayout) findViewById(R.id.caijiqi_lay);
		caijiqi_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Opens the collector screen for this device's pn.
				Intent intent = new Intent(context,CaijiqiinfoAct.class);
				intent.putExtra("devicepn", devicepn);
				context.startActivity(intent);
				
			}
		});

		left_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				leftClick();

			}
		});
		right_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				rightClick();
				
			}
		});

		name_edt = (EditText) findViewById(R.id.name_edt);
		huangjintv = (TextView) findViewById(R.id.huangjintv);
		img_iv = (ImageView) findViewById(R.id.img_iv);
		beibantv = (TextView) findViewById(R.id.beibantv);

		index = SharedPreferencesUtils.getsum(context, "deviceindex");

		back_lay = (RelativeLayout) findViewById(R.id.back_lay);
		sure_tv = (TextView) findViewById(R.id.sure_tv);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		set_lay = (RelativeLayout) findViewById(R.id.set_lay);
		nibainqinametv = (TextView) findViewById(R.id.nibainqinametv);
		pn = (TextView) findViewById(R.id.pn);
		pinpai_tv = (TextView) findViewById(R.id.pinpai_tv);
		xinghaotv = (TextView) findViewById(R.id.xinghaotv);
		day_btn = (Button) findViewById(R.id.day_btn);
		yue_btn = (Button) findViewById(R.id.yue_btn);
		year_btn = (Button) findViewById(R.id.year_btn);
		total_btn = (Button) findViewById(R.id.total_btn);

		// Confirm for inline renaming; the eddeviceurl branch of the handler swaps the views back
		// on success.
		sure_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EdDevicename();
			}
		});

		// Each of the four tab buttons draws one series and records it in indexs. It highlights
		// itself with btnhinshapeborder and white text, while the other three get
		// btnlowshapeborder and text_color.
		day_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				chartlin.initview(x1, y1, "", "m/s");
				indexs = 0;
				day_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnhinshapeborder));
				yue_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				year_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				total_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				day_btn.setTextColor(getResources().getColor(
						R.color.white));
				yue_btn.setTextColor(getResources().getColor(
						R.color.text_color));
				year_btn.setTextColor(getResources().getColor(
						R.color.text_color));
				total_btn.setTextColor(getResources().getColor(
						R.color.text_color));

			}
		});

		yue_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				chartlin.initview(x2, y2, "", "W/m²");
				indexs = 1;
				day_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				yue_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnhinshapeborder));
				year_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				total_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				day_btn.setTextColor(getResources().getColor(
						R.color.text_color));
				yue_btn.setTextColor(getResources().getColor(
						R.color.white));
				year_btn.setTextColor(getResources().getColor(
						R.color.text_color));
				total_btn.setTextColor(getResources().getColor(
						R.color.text_color));

			}
		});

		year_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				chartlin.initview(x3, y3, "", "℃");
				indexs = 2;
				day_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				yue_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				year_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnhinshapeborder));
				total_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				day_btn.setTextColor(getResources().getColor(
						R.color.text_color));
				yue_btn.setTextColor(getResources().getColor(
						R.color.text_color));
				year_btn.setTextColor(getResources().getColor(
						R.color.white));
				total_btn.setTextColor(getResources().getColor(
						R.color.text_color));

			}
		});

		total_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chartlin.initview(x4, y4, "", "℃");
				indexs = 3;
				day_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				yue_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				year_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				total_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnhinshapeborder));
				day_btn.setTextColor(getResources().getColor(
						R.color.text_color));
				yue_btn.setTextColor(getResources().getColor(
						R.color.text_color));
				year_btn.setTextColor(getResources().getColor(
						R.color.text_color));
				total_btn.setTextColor(getResources().getColor(
						R.color.white));

			}
		});

		back_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		set_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});

		chartlin = (MLineChart) findViewById(R.id.chartlin);
		caijiqi_name = (TextView) findViewById(R.id.caijiqi_name);
		cajiqipn = (TextView) findViewById(R.id.cajiqipn);
		ilinetv = (TextView) findViewById(R.id.ilinetv);
		unlinetv = (TextView) findViewById(R.id.unlinetv);
		totaltv = (TextView) findViewById(R.id.totaltv);

		left = (ImageView) findViewById(R.id.left);
		right = (ImageView) findViewById(R.id.right);

		timetv = (TextView) findViewById(R.id.timetv);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				leftClick();

			}
		});
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rightClick();
			}
		});

		getjianceyiinfo();
		// Shown over the whole first chain; setdata or the collector-map catch closes it.
		dialog = new CustomProgressDialog(this, getResources().getString(
				R.string.wanming), R.anim.frame);
		dialog.show();
	}

	/**
	 * Requests invertersInfo for the device given as pn, code and sn joined by commas; for
	 * example, pn P1, code 3 and sn S1 give P1,3,S1. jianceyi is assigned before sending so that
	 * the reply can be matched.
	 */
	private void getjianceyiinfo() {
		String pn = devicepn;
		String sn = devicesn;
		String code = devicecode;

		String device = pn + "," + code + "," + sn;

		String action = Misc.printf2Str("&action=invertersInfo&device=%s",
				device);

		jianceyi = Utils.fomaturl(context, action);

		NetWorkUtil
				.getInstance()
				.startOneHttpRequestWithParams(context, handler, jianceyi,
						false, "电站数据加载中...");
	}

	/**
	 * Asks for the 06:00 to 20:00 window of the calendar's current day at precision 60. The dates
	 * are URL-encoded, so "06:00:00" travels as "06%3A00%3A00" and the space as "+". sdate
	 * carries the start and edate the end.
	 */
	private void getjianceyidata() {
		String firstTime = Utils.DateFormat("yyyy-MM-dd 06:00:00",
				calendar.getTime());
		String lastTime = Utils.DateFormat("yyyy-MM-dd 20:00:00",
				calendar.getTime());
		System.out.println("===============firstTime:" + firstTime);
		System.out.println("===============lastTime:" + lastTime);

		String sdate = null;
		String edate = null;
		// UTF-8 is a charset every Java platform supports, so sdate and edate are not left null in
		// practice.
		try {
			sdate = URLEncoder.encode(firstTime, "UTF-8");
			edate = URLEncoder.encode(lastTime, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String action = Misc.printf2Str(
				"&action=envMonitorDataDetail&pn=%s&devcode=%s&sn=%s&precision=60&sdate=%s&edate=%s",
				devicepn, devicecode, devicesn, sdate, edate);
		jianceyidata = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, jianceyidata, false, "电站数据加载中...");
	}

	/**
	 * Requests the collectors of the plant whose id is held in Plantdeviceview.id, keyed by
	 * getcaijiqiurl.
	 */
	private void getallcaijiqi() {

		String action = Misc
				.printf2Str("&action=collectors&pid=%s", Plantdeviceview.id);
		getcaijiqiurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, getcaijiqiurl, false, "电站数据加载中...");
	}
	
	/**
	 * Counts devices in Utils.alldevice whose pn equals caijiqins: each match adds to allsum,
	 * status 0 adds to onlinesum and status 2 to unlinesum, while other statuses count only toward
	 * the total. Counts add to the current values, and a null caijiqins leaves them unchanged.
	 */
	private void getdevicesums(){
		if(caijiqins!=null){
			for (int j = 0; j < Utils.alldevice.size(); j++) {
				if (caijiqins.equals(Utils.alldevice.get(j).getPn())) {
					allsum++;
					if (Utils.alldevice.get(j).getStatus() == 0) {
						onlinesum++;
					} else if (Utils.alldevice.get(j).getStatus() == 2) {
						unlinesum++;
					}
				}
			}
		}
	}

	/**
	 * Steps the day back, shows it as yyyy-MM-dd, and reloads only the detail, with issend set so
	 * the reply calls setdata. The series must already be empty, as leftClick ensures, or the new
	 * hours are appended to the old ones.
	 */
	public void toLast() {
		calendar.add(Calendar.DATE, -1);
		issend = true;
		timetv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
		dialog = new CustomProgressDialog(this, getResources().getString(
				R.string.wanming), R.anim.frame);
		dialog.show();
		getjianceyidata();
	}

	/**
	 * Mirror of toLast moving one day forward; issend is set before the request in the same way.
	 */
	public void toNext() {
		issend = true;
		calendar.add(Calendar.DATE, 1);
		timetv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
		dialog = new CustomProgressDialog(this, getResources().getString(
				R.string.wanming), R.anim.frame);
		dialog.show();
		getjianceyidata();
	}

	/**
	 * Drops a focusable popup below the settings view with four entries; all listeners are
	 * attached to the inflated content before the PopupWindow is built.
	 */
	private void showPopupWindow(View view) {

		// 加载弹出框的布局
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.setting_lay, null);
		LinearLayout xiugailay = (LinearLayout) contentView
				.findViewById(R.id.xiugaimingzi_lay);
		LinearLayout delet_lay = (LinearLayout) contentView
				.findViewById(R.id.delet_lay);
		LinearLayout shujutiaoshi_lay = (LinearLayout) contentView
				.findViewById(R.id.shujutiaoshi_lay);
		LinearLayout shujukongzhi_lay = (LinearLayout) contentView
				.findViewById(R.id.shujukongzhi_lay);

		// 修改名字
		xiugailay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Renaming happens in a separate screen, whose result comes back through
				// onActivityResult with REQUEST_CODE_EDIT_ALIAS.
				Intent intent = new Intent(JianceyiAct.this,EditDeviceAliasAct.class);
				intent.putExtra("com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_PN", devicepn);
				intent.putExtra("com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_DEVICE_CODE", devicecode);
				intent.putExtra("com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_DEVICE_ADDR", deviceaddr);
				intent.putExtra("com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_DEVICE_SN", devicesn);
				
				startActivityForResult(intent, REQUEST_CODE_EDIT_ALIAS);
			}
		});

		
		//删除气象站
		delet_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This local dialog shadows the progress dialog field, so only the confirmation is
				// closed here.
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(true);
				View layout = View.inflate(context, R.layout.makesure, null);
				Button okbtn = (Button) layout.findViewById(R.id.surebtn);
				Button cancel = (Button) layout.findViewById(R.id.cancelbtn);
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
				dialog.setContentView(layout);
				dialog.show();
				
			}
		});
		
		// 数据调试
		shujutiaoshi_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The debug screen takes pn, address and sn from Utils.jianceyi at index, joined
				// by percent signs; for example, P1, 3 and S1 become P1%3%S1.
				String pn = Utils.jianceyi.get(index).getPn();
				int code = Utils.jianceyi.get(index).getDeviceaddr();
				String sn = Utils.jianceyi.get(index).getSn();
				String message = pn + "%" + code + "%" + sn;
				Bundle bundle = new Bundle();
				bundle.putString("message", message);

				Intent intent = new Intent(context, DatatiaoshiAct.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// 数据控制
		shujukongzhi_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opened without extras.
				Intent intent = new Intent(context, DataCoturlAct.class);
				startActivity(intent);
			}
		});

		// The last constructor argument makes the popup focusable.
		PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.set_bg));
		// Anchored below the tapped view.
		popupWindow.showAsDropDown(view);

	}

	/**
	 * Sends the typed alias, URL-encoded, to editDeviceAlias with this device's pn, code and sn;
	 * the eddeviceurl branch of the handler shows the outcome.
	 */
	private void EdDevicename() {

		String name = name_edt.getText().toString();
		try {
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String action = Misc
				.printf2Str(
						"&action=editDeviceAlias&pn=%s&devcode=%s&sn=%s&alias=%s",
						devicepn, devicecode, devicesn, name);
		eddeviceurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, eddeviceurl, false, "数据加载中...");

	}

	// 删除设备
	private void deletdeice() {

		// Asks the collector to remove this device; the deleturl branch of the handler reports
		// success.
		String action = Misc.printf2Str(
				"&action=collectorDelDevice&pn=%s&devcode=%s&sn=%s", devicepn,
				devicecode, devicesn);
		deleturl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, deleturl, false, "数据加载中...");

	}

	// 环境的当前数据
	private String getjianceyi = "";

	private static final int REQUEST_CODE_EDIT_ALIAS = 2;

	/**
	 * Second link in the chain: requests the current readings, whose reply parses them and calls
	 * getjianceyidata.
	 */
	private void getjianceyidatagaikuang() {

		String action = Misc
				.printf2Str(
						"&action=envMonitorCurrentData&pn=%s&sn=%s&devcode=%s",
						devicepn, devicesn, devicecode);

		getjianceyi = Utils.fomaturl(context, action);

		NetWorkUtil
				.getInstance()
				.startOneHttpRequestWithParams(context, handler, getjianceyi,
						false, "电站数据加载中...");


	}
	/**
	 * Last link of the first load: requests the devices under this pn's collector, whose reply
	 * fills the counts and calls setdata.
	 */
	private void collectorDeviceMap(){
		String action = Misc
				.printf2Str("&action=collectorDeviceMap&pn=%s",
						devicepn);
		
		collectorDeviceMapurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(
				context, handler, collectorDeviceMapurl, false, "数据加载中...");
	}
	
	/**
	 * Empties all eight series lists so the previous day's points are not kept, then steps back
	 * one day.
	 */
	private void leftClick(){
		x1.clear();
		x2.clear();
		x3.clear();
		x4.clear();
		y1.clear();
		y2.clear();
		y3.clear();
		y4.clear();
		
		toLast();

	}
	
	/**
	 * Empties all eight series lists before stepping forward one day, for the same reason as
	 * leftClick.
	 */
	private void rightClick(){
		x1.clear();
		x2.clear();
		x3.clear();
		x4.clear();
		y1.clear();
		y2.clear();
		y3.clear();
		y4.clear();
		
		toNext();
	}
	
	/**
	 * Key for the collector-map reply, matched in the handler like the other URL fields.
	 */
	String collectorDeviceMapurl = "";
	
	/**
	 * Only a RESULT_OK reply to the rename request that carries data changes the screen; a missing
	 * alias extra is shown as empty text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((REQUEST_CODE_EDIT_ALIAS != requestCode) || (RESULT_OK != resultCode) || (null == data))
		{
			return;
		}
		String alias = data.getStringExtra("com.calmeto.smartclient.EditDeviceAliasAct.EXTRA_ALIAS");
		if (null == alias)
		{
			alias = "";
		}
		nibainqinametv.setText(alias);
	}
}
