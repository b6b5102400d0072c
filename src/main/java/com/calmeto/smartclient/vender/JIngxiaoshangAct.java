/*
 * Shows a vendor dashboard for the account whose id arrives in the "uid" intent extra: live output
 * power, today's and total energy, counts of plants, devices, owners and warning devices, and bar
 * or line charts of energy. The data comes from nine server actions fetched one after another.
 * Each request method stores its URL in a field and sends the reply to the shared handler. The
 * handler's branch for that URL fills the views and starts the next request. The last reply
 * selects the month tab and schedules the whole chain again after 60 seconds, while the chart tabs
 * redraw from the lists and unit codes the handler left in fields.
 */
package com.calmeto.smartclient.vender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.AboutVenderadmininfoAct;
import com.calmeto.smartclient.bean.Kv;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.MLineChart;
import com.calmeto.smartclient.ui.PlantBarChartLayout;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the four chart tabs and the admin row share one onClick
 * that switches on the view id; the back row has its own listener that only finishes the activity.
 */
public class JIngxiaoshangAct extends Activity implements View.OnClickListener {
	private RelativeLayout backlay;
	private TextView simple_sum;// 实时功率
	private RelativeLayout admin_lay;// 管理员
	private TextView dayfdl;// 当日发电量
	private TextView leijifdl;// 累计发电量
	private TextView plant_sums;// 电站总数
	private TextView device_sums;// 设备数量
	private TextView admin_sums;// 设备管理员总数
	private TextView alarm_sums;// 告警设备数量
	private PlantBarChartLayout chartbar;
	private Button day_btn, mouth_btn, year_btn, total_btn;
 	private MLineChart chartlin;
	private Context context;
	private Calendar calendar = null;
	/**
	 * Bar chart series, one Kv per point with a date key (day of month, month or year) and a value
	 * already scaled to the unit kept in the matching unit field; the handler clears and refills
	 * each list when its reply arrives, so a tab tapped earlier draws whatever the list holds
	 * then.
	 */
	private List<Kv> monthdata = new ArrayList<Kv>();
	private List<String> xlist = new ArrayList<String>();
	private List<Float> ylist = new ArrayList<Float>();
	private List<Kv> yeardata = new ArrayList<Kv>();
	private List<Kv> totaldata = new ArrayList<Kv>();
	private int uid;
	/**
	 * In monthunit, yearunit and totalunit the codes 1, 2 and 3 map to MWh, GWh and TWh, and any
	 * other value to kWh, whenever a tab redraws its chart.
	 */
	private int dayuint = 0;
	private int monthunit = 0;
	private int yearunit = 0;
	private int totalunit = 0;
	/**
	 * Each holds the last URL built for its action. The handler tells replies apart by comparing
	 * msg.what with these strings' hash codes, so a field must be set before its request starts;
	 * every refresh overwrites it.
	 */
	private String queryPlantsActiveOuputPowerCurrenturl = "";
	String queryPlantsEnergyQuintetOneDaurl = "";
	String queryplanturl = "";
	String queryDeviceCounturl = "";
	String queryPlantOwnerCounturl = "";
	String montheverydayurl = "";
	String yeareverymonthurl = "";
	String queryPlantsWarningCountUrl = "";
	String queryPlantsEnergyTotalPerYearurl = "";
	/**
	 * Shown once in initview and dismissed when the plant count, year and all-years replies
	 * arrive.
	 */
	CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vendermain);
		// Must follow setContentView, since initview looks up views from the vendermain layout and
		// then starts the first request.
		initview();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the 60-second refresh and drops queued replies once the screen is gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 初始化
	 */
	private void initview() {
		// Set first because the dialog and every request method take it.
		context = this;
		backlay = (RelativeLayout) findViewById(R.id.backlay);
		backlay.setVisibility(View.VISIBLE);
		simple_sum = (TextView) findViewById(R.id.simple_sum);// 实时功率
		admin_lay = (RelativeLayout) findViewById(R.id.admin_lay);// 管理员
		dayfdl = (TextView) findViewById(R.id.dayfdl);// 当日发电量
		leijifdl = (TextView) findViewById(R.id.leijifdl);// 累计发电量
		plant_sums = (TextView) findViewById(R.id.plant_sums);// 电站总数
		device_sums = (TextView) findViewById(R.id.device_sums);// 设备数量
		admin_sums = (TextView) findViewById(R.id.admin_sums);// 设备管理员总数
		alarm_sums = (TextView) findViewById(R.id.tv_alarm_sum);// 告警设备数量

		chartbar = (PlantBarChartLayout) findViewById(R.id.chartbar);
		day_btn = (Button) findViewById(R.id.day_btn);
		mouth_btn = (Button) findViewById(R.id.mouth_btn);
		year_btn = (Button) findViewById(R.id.year_btn);
		total_btn = (Button) findViewById(R.id.total_btn);
		chartlin = (MLineChart) findViewById(R.id.chartlin);
		backlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				JIngxiaoshangAct.this.finish();
			}
		});

		day_btn.setOnClickListener(this);
		mouth_btn.setOnClickListener(this);
		year_btn.setOnClickListener(this);
		total_btn.setOnClickListener(this);
		admin_lay.setOnClickListener(this);
		calendar = Calendar.getInstance();
		// A missing extra gives 0, which is still sent as browseuid in every request.
		uid = getIntent().getIntExtra("uid", 0);
		Log.e("dwb", "uid:" + uid);
		// The request starts before the dialog is shown. The handler belongs to the main thread,
		// which is still inside onCreate here, so no reply can be handled, and so nothing can
		// dismiss the dialog, before show runs.
		QueryPlantsActiveOuputPowerCurrent(uid);// 获得实时功率
		dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.anim.frame);
		dialog.show();

	}



	/**
	 * Each branch parses msg.obj as JSON, acts on the data only when desc is "ERR_NONE", and then
	 * starts the next request. A reply with another desc leaves the views as they were, except
	 * that the power branch writes 0.0kW, and the chain still moves on. An exception caught in a
	 * branch skips that call, which ends the chain and the 60-second refresh with it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == queryPlantsActiveOuputPowerCurrenturl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());

					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject ob = object.optJSONObject("dat");
						String outputPower = ob.optString("outputPower");
						// Keeps two digits after the point, e.g. "12.3456" becomes "12.34"; "12.5"
						// stays as it is.
						if (outputPower.indexOf(".") != -1) {
							outputPower = Utils.cutDecimals(outputPower, 2);
						}
						simple_sum.setText(outputPower + "kW");
					} else {
						simple_sum.setText("0.0" + "kW");
					}
					// Chain order from here: device count, owner count, warning count, today's and
					// total energy, plant count, month series, year series, all-years series.
					queryDeviceCount(uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (queryDeviceCounturl.hashCode() == msg.what) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());

					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						int count = obj.optInt("count");//count 设备数量
						
						device_sums.setText(count+"");
						// Counts are also saved in shared preferences under DeviceCount,
						// PlantOwnerCount and PlantWarnCount; the plant total is saved as a string
						// under plantsums.
						SharedPreferencesUtils.setsum(context, "DeviceCount",
								count);
					}
					queryPlantOwnerCount(uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (queryPlantOwnerCounturl.hashCode() == msg.what) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());

					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						int count = obj.optInt("count");
						
						admin_sums.setText(count+"");
						SharedPreferencesUtils.setsum(context,
								"PlantOwnerCount", count);
					}
					queryPlantsWarningCount(uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (queryPlantsWarningCountUrl.hashCode() == msg.what) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());

					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						int count = obj.optInt("count");
						
						alarm_sums.setText(count+"");
						SharedPreferencesUtils.setsum(context, "PlantWarnCount",
								count);
					}
					queryPlantsEnergyQuintetOneDay(uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (queryPlantsEnergyQuintetOneDaurl.hashCode() == msg.what) {
				try {
					JSONObject object;
					object = new JSONObject(msg.obj.toString());

					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject ob = object.optJSONObject("dat");
						String energyToday = ob.optString("energyToday");
						String energyTotal = ob.optString("energyTotal");
						// Keeps one digit after the point, e.g. "123.456" becomes "123.4"; a value
						// with no point is shown unchanged.
						if (energyToday.indexOf(".") != -1) {
							energyToday = energyToday.substring(0, energyToday
									.indexOf(".") + 2);
						}
						if (energyTotal.indexOf(".") != -1) {
							energyTotal = energyTotal.substring(0, energyTotal
									.indexOf(".") + 2);
						}
						dayfdl.setText(energyToday);
						leijifdl.setText(energyTotal);
					}

					// Next link of the chain that starts with the live power query. The
					// plant-count response below dismisses the dialog and starts the charts.
					Queryplantcount(uid);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == queryplanturl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());

					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						int allcount = obj.optInt("count");
						plant_sums.setText(allcount+"");
						SharedPreferencesUtils.setData(context, "plantsums",allcount+"");
					}
					// The first pass ends its wait here once counts and today's figures are on
					// screen; the three chart series load after the dialog has closed.
					if(dialog != null) {
						dialog.dismiss();
					}
					queryPlantsEnergyMonthPerDay(uid);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (msg.what == montheverydayurl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// Cleared before the desc check, so a failed reply leaves the month series
					// empty.
					monthdata.clear();
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						JSONArray array = obj.optJSONArray("perday");
						for (int i = 0; i < array.length(); i++) {
							Kv kv = new Kv();
							JSONObject ob = array.optJSONObject(i);
							String va = ob.optString("val");
							// The key keeps only the two-digit day of month taken from the ts
							// timestamp.
							String key = Utils.getFormatDate(ob
									.optString("ts"), "yyyy-MM-dd HH:mm:ss",
									"dd");
							kv.setVal(va);
							kv.setKey(key);
							monthdata.add(kv);
						}

						// Three passes pick the unit. A later pass overrides an earlier one, so
						// the largest threshold that any value exceeds wins. With values 500 and
						// 2500000, the first pass sets MWh and the second sets GWh. Both values
						// are then divided by 1000000, giving 0.0005 and 2.5, and the chart is
						// labelled GWh.
						boolean mwh = false;
						boolean gwh = false;
						boolean twh = false;
						for (int i = 0; i < monthdata.size(); i++) {
							if (Float.parseFloat(monthdata.get(i).getVal()) > 1000) {
								mwh = true;
								twh = false;
								gwh = false;
								// The same choice is kept in monthunit, so monthBtnClick uses the
								// matching label when it redraws this series later.
								monthunit = 1;
							}
						}
						for (int i = 0; i < monthdata.size(); i++) {
							if (Float.parseFloat(monthdata.get(i).getVal()) > 1000 * 1000) {
								mwh = false;
								twh = false;
								gwh = true;
								monthunit = 2;

							}
						}
						for (int i = 0; i < monthdata.size(); i++) {
							if (Float.parseFloat(monthdata.get(i).getVal()) > 1000 * 1000 * 1000) {
								mwh = false;
								twh = true;
								gwh = false;
								monthunit = 3;

							}
						}
						// Scales in place: each Kv's value string is replaced by the divided float
						// turned back into text.
						for (int i = 0; i < monthdata.size(); i++) {
							float val = Float.parseFloat(monthdata.get(i)
									.getVal());
							if (mwh) {
								val = val / 1000;
							} else if (gwh) {
								val = val / (1000 * 1000);
							} else if (twh) {
								val = val / (1000 * 1000 * 1000);
							}
							monthdata.get(i).setVal(val + "");
						}
						// Drawn now with the fresh month series; monthBtnClick draws it again
						// after the all-years reply.
						if (twh) {
							chartbar.initView(monthdata, false, false, "TWh");
						} else if (gwh) {
							chartbar.initView(monthdata, false, false, "GWh");
						} else if (mwh) {

							chartbar.initView(monthdata, false, false, "MWh");
						} else {
							chartbar.initView(monthdata, false, false, "kWh");
						}

					}
					queryPlantsEnergyYearPerMonth(uid);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (yeareverymonthurl.hashCode() == msg.what) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// Same parsing and scaling as the month branch, applied to permonth with
					// two-digit month keys and the choice kept in yearunit. This series is drawn
					// only when the year tab is tapped.
					yeardata.clear();
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						JSONArray array = obj.optJSONArray("permonth");
						for (int i = 0; i < array.length(); i++) {
							Kv kv = new Kv();
							JSONObject ob = array.optJSONObject(i);
							String va = ob.optString("val");
							String key = Utils.getFormatDate(ob
									.optString("ts"), "yyyy-MM-dd HH:mm:ss",
									"MM");
							kv.setVal(va);
							kv.setKey(key);
							yeardata.add(kv);
						}
						boolean mwh = false;
						boolean gwh = false;
						boolean twh = false;
						for (int i = 0; i < yeardata.size(); i++) {
							if (Float.parseFloat(yeardata.get(i).getVal()) > 1000) {
								mwh = true;
								twh = false;
								gwh = false;
								yearunit = 1;
							}
						}
						for (int i = 0; i < yeardata.size(); i++) {
							if (Float.parseFloat(yeardata.get(i).getVal()) > 1000 * 1000) {
								mwh = false;
								twh = false;
								gwh = true;
								yearunit = 2;

							}
						}
						for (int i = 0; i < yeardata.size(); i++) {
							if (Float.parseFloat(yeardata.get(i).getVal()) > 1000 * 1000 * 1000) {
								mwh = false;
								twh = true;
								gwh = false;
								yearunit = 3;

							}
						}
						for (int i = 0; i < yeardata.size(); i++) {
							float val = Float.parseFloat(yeardata.get(i)
									.getVal());
							if (mwh) {
								val = val / 1000;
							} else if (gwh) {
								val = val / (1000 * 1000);
							} else if (twh) {
								val = val / (1000 * 1000 * 1000);
							}
							yeardata.get(i).setVal(val + "");
						}

					}
					if(dialog != null) {
						dialog.dismiss();
					}
					queryPlantsEnergyTotalPerYear(uid);
				} catch (Exception e) {

				}
			} else if (queryPlantsEnergyTotalPerYearurl.hashCode() == msg.what) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// Same parsing and scaling over peryear, with four-digit year keys and the
					// choice kept in totalunit.
					totaldata.clear();
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						JSONArray array = obj.optJSONArray("peryear");
						for (int i = 0; i < array.length(); i++) {
							Kv kv = new Kv();
							JSONObject ob = array.optJSONObject(i);
							String va = ob.optString("val");
							String key = Utils.getFormatDate(ob
									.optString("ts"), "yyyy-MM-dd HH:mm:ss",
									"yyyy");
							kv.setVal(va);
							kv.setKey(key);
							totaldata.add(kv);
						}
						boolean mwh = false;
						boolean gwh = false;
						boolean twh = false;
						for (int i = 0; i < totaldata.size(); i++) {
							if (Float.parseFloat(totaldata.get(i).getVal()) > 1000) {
								mwh = true;
								twh = false;
								gwh = false;
								totalunit = 1;
							}
						}
						for (int i = 0; i < totaldata.size(); i++) {
							if (Float.parseFloat(totaldata.get(i).getVal()) > 1000 * 1000) {
								mwh = false;
								twh = false;
								gwh = true;
								totalunit = 2;

							}
						}
						for (int i = 0; i < totaldata.size(); i++) {
							if (Float.parseFloat(totaldata.get(i).getVal()) > 1000 * 1000 * 1000) {
								mwh = false;
								twh = true;
								gwh = false;
								totalunit = 3;

							}
						}
						for (int i = 0; i < totaldata.size(); i++) {
							float val = Float.parseFloat(totaldata.get(i)
									.getVal());
							if (mwh) {
								val = val / 1000;
							} else if (gwh) {
								val = val / (1000 * 1000);
							} else if (twh) {
								val = val / (1000 * 1000 * 1000);
							}
							totaldata.get(i).setVal(val + "");
						}
						// Pads a short series to five bars by putting zero-valued entries with
						// fixed year keys in front. One returned year gets 2013, 2014, 2015 and
						// 2016 before it in that order, because each add at index 0 goes ahead of
						// the one added before it. An empty series, or one with five or more
						// entries, is left as is.
						if (totaldata.size() == 1) {
							Kv kv = new Kv();
							kv.setKey("2016");
							kv.setVal("0.0");
							totaldata.add(0, kv);
							Kv kv1 = new Kv();
							kv1.setKey("2015");
							kv1.setVal("0.0");
							totaldata.add(0, kv1);
							Kv kv2 = new Kv();
							kv2.setKey("2014");
							kv2.setVal("0.0");
							totaldata.add(0, kv2);
							Kv kv3 = new Kv();
							kv3.setKey("2013");
							kv3.setVal("0.0");
							totaldata.add(0, kv3);
						} else if (totaldata.size() == 2) {
							Kv kv1 = new Kv();
							kv1.setKey("2015");
							kv1.setVal("0.0");
							totaldata.add(0, kv1);
							Kv kv2 = new Kv();
							kv2.setKey("2014");
							kv2.setVal("0.0");
							totaldata.add(0, kv2);
							Kv kv3 = new Kv();
							kv3.setKey("2013");
							kv3.setVal("0.0");
							totaldata.add(0, kv3);
						} else if (totaldata.size() == 3) {
							Kv kv2 = new Kv();
							kv2.setKey("2014");
							kv2.setVal("0.0");
							totaldata.add(0, kv2);
							Kv kv3 = new Kv();
							kv3.setKey("2013");
							kv3.setVal("0.0");
							totaldata.add(0, kv3);
						} else if (totaldata.size() == 4) {
							Kv kv3 = new Kv();
							kv3.setKey("2013");
							kv3.setVal("0.0");
							totaldata.add(0, kv3);
						}
					}
					if(dialog != null) {
						dialog.dismiss();
					}
					// Selects the month tab and redraws its chart, so each pass, refreshes
					// included, ends on the month view even if another tab was chosen.
					monthBtnClick();
					// The refresh is posted only from this branch. It reruns the chain from the
					// live power query through the charts back to this branch, so each
					// total-per-year response schedules one refresh.
					handler.postDelayed(refreshRun, 60 * 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Every request method follows this pattern. It builds the action query with uid as browseuid,
	 * turns it into a full URL with venderfomaturl, stores that URL in its field, and starts the
	 * request with the shared handler. This one opens each pass and is also what refreshRun calls.
	 */
	private void QueryPlantsActiveOuputPowerCurrent(int uid) {// 获得实时功率
		String action = Misc.printf2Str(
				"&action=queryPlantsActiveOuputPowerCurrent&browseuid=%s", uid);
		queryPlantsActiveOuputPowerCurrenturl = Utils.venderfomaturl(context,
				action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryPlantsActiveOuputPowerCurrenturl, false,
				"电站数据加载中...");
	}

	private void queryPlantsEnergyQuintetOneDay(int uid) {// 电站当日发电量累计发电
		String action = Misc.printf2Str(
				"&action=queryPlantsEnergyQuintetOneDay&browseuid=%s", uid);
		queryPlantsEnergyQuintetOneDaurl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryPlantsEnergyQuintetOneDaurl, false, "电站数据加载中...");
	}

	/**
	 * Its reply dismisses the dialog and moves on to the month series.
	 */
	private void Queryplantcount(int uid) {// 电站总数
		String action = Misc.printf2Str(
				"&action=queryPlantCount&browseuid=%s", uid);
		queryplanturl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryplanturl, false, "电站数据加载中...");
	}

	private void queryDeviceCount(int uid) {// 设备数量
		String action = Misc
				.printf2Str("&action=queryDeviceCount&browseuid=%s", uid);
		queryDeviceCounturl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryDeviceCounturl, false, "电站数据加载中...");
	}

	private void queryPlantOwnerCount(int uid) {// 设备管理员总数
		String action = Misc.printf2Str(
				"&action=queryPlantOwnerCount&browseuid=%s", uid);
		queryPlantOwnerCounturl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryPlantOwnerCounturl, false, "电站数据加载中...");
	}

	private void queryPlantsEnergyMonthPerDay(int uid) {// 月每天发电量
		// The month comes from calendar, taken once in initview and formatted as yyyy-MM.
		String date = Utils.DateFormat("yyyy-MM", calendar.getTime());
		String action = Misc
				.printf2Str(
						"&action=queryPlantsEnergyMonthPerDay&date=%s&browseuid=%s",
						date, uid);
		montheverydayurl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, montheverydayurl, false, "电站数据加载中...");
	}

	private void queryPlantsEnergyYearPerMonth(int uid) {// 年度每个月的电量
		// Year formatted as yyyy from the same calendar.
		String date = Utils.DateFormat("yyyy", calendar.getTime());
		String action = Misc
				.printf2Str(
						"&action=queryPlantsEnergyYearPerMonth&date=%s&browseuid=%s",
						date, uid);
		yeareverymonthurl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, yeareverymonthurl, false, "电站数据加载中...");
	}

	private void queryPlantsWarningCount(int uid) {// 告警设备数量
		String action = Misc.printf2Str(
				"&action=queryPlantsWarningCount&browseuid=%s", uid);
		queryPlantsWarningCountUrl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryPlantsWarningCountUrl, false, "电站数据加载中...");
	}

	/**
	 * Last request of a pass; its reply draws the month tab and schedules the next pass.
	 */
	private void queryPlantsEnergyTotalPerYear(int uid) {// 历年发电量
		String action = Misc.printf2Str(
				"&action=queryPlantsEnergyTotalPerYear&browseuid=%s", uid);
		queryPlantsEnergyTotalPerYearurl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryPlantsEnergyTotalPerYearurl, false, "电站数据加载中...");
	}

	@Override
	public void onClick(View arg0) {
		// Each tab gives its own button white text and the littleshapeborder background, and
		// resets the other three.
		switch (arg0.getId()) {
		case R.id.day_btn:
			day_btn.setTextColor(getResources().getColor(R.color.white));
			mouth_btn.setTextColor(getResources().getColor(R.color.text_color));
			year_btn.setTextColor(getResources().getColor(R.color.text_color));
			total_btn.setTextColor(getResources().getColor(R.color.text_color));
			day_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.littleshapeborder));
			mouth_btn.setBackgroundDrawable(null);
			year_btn.setBackgroundDrawable(null);
			total_btn.setBackgroundDrawable(null);

			// Only the day tab uses the line chart, with kW as its unit, and it hides the bar
			// chart.
			chartlin.initview(xlist, ylist, "", "kW");
			chartlin.setVisibility(View.VISIBLE);
			chartbar.setVisibility(View.INVISIBLE);
			break;

		case R.id.mouth_btn:// 月每天电量
			monthBtnClick();

			break;
		case R.id.year_btn:// 年每个月电量
			day_btn.setTextColor(getResources().getColor(R.color.text_color));
			mouth_btn.setTextColor(getResources().getColor(R.color.text_color));
			year_btn.setTextColor(getResources().getColor(R.color.white));
			total_btn.setTextColor(getResources().getColor(R.color.text_color));
			day_btn.setBackgroundDrawable(null);
			mouth_btn.setBackgroundDrawable(null);
			year_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.littleshapeborder));
			total_btn.setBackgroundDrawable(null);

			chartlin.setVisibility(View.INVISIBLE);
			// yearunit is set by the year reply. Until that arrives it is 0 and yeardata is empty,
			// so the chart gets the kWh label.
			if (yearunit == 3) {
				chartbar.initView(yeardata, true, true, "TWh");
			} else if (yearunit == 2) {
				chartbar.initView(yeardata, true, true, "GWh");
			} else if (yearunit == 1) {
				chartbar.initView(yeardata, true, true, "MWh");
			} else {
				chartbar.initView(yeardata, true, true, "kWh");
			}
			chartbar.setVisibility(View.VISIBLE);
			break;
		case R.id.total_btn:// 历年电量
			day_btn.setTextColor(getResources().getColor(R.color.text_color));
			mouth_btn.setTextColor(getResources().getColor(R.color.text_color));
			year_btn.setTextColor(getResources().getColor(R.color.text_color));
			total_btn.setTextColor(getResources().getColor(R.color.white));
			day_btn.setBackgroundDrawable(null);
			mouth_btn.setBackgroundDrawable(null);
			year_btn.setBackgroundDrawable(null);
			total_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.littleshapeborder));
			chartlin.setVisibility(View.INVISIBLE);
			// Same label choice from totalunit, set by the all-years reply.
			if (totalunit == 3) {
				chartbar.initView(totaldata, true, true, "TWh");
			} else if (totalunit == 2) {
				chartbar.initView(totaldata, true, true, "GWh");
			} else if (totalunit == 1) {
				chartbar.initView(totaldata, true, true, "MWh");
			} else {
				chartbar.initView(totaldata, true, true, "kWh");
			}
			chartbar.setVisibility(View.VISIBLE);

			break;

		case R.id.admin_lay:// 管理员
			// Opens the admin info screen without passing any extras.
			Intent intent = new Intent(context, AboutVenderadmininfoAct.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	/**
	 * Shared by the month tab and the end of each data pass; the label follows monthunit, set by
	 * the month reply.
	 */
	private void monthBtnClick(){
		day_btn.setTextColor(getResources().getColor(R.color.text_color));
		mouth_btn.setTextColor(getResources().getColor(R.color.white));
		year_btn.setTextColor(getResources().getColor(R.color.text_color));
		total_btn.setTextColor(getResources().getColor(R.color.text_color));
		day_btn.setBackgroundDrawable(null);
		mouth_btn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.littleshapeborder));
		year_btn.setBackgroundDrawable(null);
		total_btn.setBackgroundDrawable(null);
		chartlin.setVisibility(View.INVISIBLE);
		if (monthunit == 3) {
			chartbar.initView(monthdata, false, false, "TWh");
		} else if (monthunit == 2) {
			chartbar.initView(monthdata, false, false, "GWh");
		} else if (monthunit == 1) {
			chartbar.initView(monthdata, false, false, "MWh");
		} else {
			chartbar.initView(monthdata, false, false, "kWh");
		}
		chartbar.setVisibility(View.VISIBLE);
	}
	/**
	 * Posted only from the all-years branch and removed in onDestroy. It restarts the chain
	 * without showing the dialog again.
	 */
	Runnable refreshRun = new Runnable() {

		@Override
		public void run() {
			QueryPlantsActiveOuputPowerCurrent(uid);
		}
	};

}
