/*
 * Shows one plant's generation data: a dial comparing current power with rated power, a line chart
 * of the day's power curve, bar charts for the chosen month, year and a total view, and energy and
 * income labels for the selected period. initview wires the views and sends the first requests.
 * The tab buttons and arrows change the shared index and calendar, then send new requests. Current
 * power returns on handler3; every other reply goes to handler, which matches msg.what against the
 * hashCode of the URL last stored for each query. A progress dialog is shown before most requests
 * and dismissed by the reply branches.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Kv;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructors only inflate the layout; initview must run before any other method, because it
 * looks up the child views and creates calendar, which toLast, toNext and every query read.
 */
public class Plantdataview extends LinearLayout {

	private Context context;

	private MLineChart plantline;
	private PlantBarChartLayout plantbar;
	/**
	 * X labels (HH:mm) and y values of the day curve; the day reply branch only appends, so
	 * callers clear both lists before each day query.
	 */
	private List<String> xlist = new ArrayList<String>();
	private List<Float> ylist = new ArrayList<Float>();
	private TextView tv, tv1;
	private DialChart05View chartview1;

	private TextView simplepower_tv, edpower_tv;
	// 设备当日用电量与收入
	private TextView daysum, dayshouyi;
	/** 天 */
	private static final int INDEX_DAY = 0;
	/** 月 */
	private static final int INDEX_MONTH = 1;
	/** 年 */
	private static final int INDEX_YEAR = 2;
	/** 总 */
	private static final int INDEX_TOTAL = 3;

	/**
	 * Bar data for the month, year and total tabs; each reply branch clears its own list before
	 * refilling it.
	 */
	private List<Kv> mounthdata = new ArrayList<Kv>();
	private List<Kv> yeardata = new ArrayList<Kv>();
	private List<Kv> totaldata = new ArrayList<Kv>();

	/**
	 * Selected tab, one of the INDEX_ constants; set by the tab clicks and read by toLast, toNext
	 * and the reply handler to ignore chart replies for a tab no longer shown.
	 */
	private int index = 0;

	// 电站ID
	public static String id = "";
	private TextView timetv;
	private ImageButton topleftview;
	private RelativeLayout leftview;
	private ImageView rightview;
	private TextView top_plantname;
	private RelativeLayout rightviews;

	/**
	 * Date being browsed; created in initview and shifted by a day, month or year in toLast and
	 * toNext, so switching tabs keeps the date reached so far.
	 */
	private Calendar calendar = null;
	private String val = "0";

	/**
	 * Price multiplied by energy in updateEneryLabel to get income; initview falls back to "1.02"
	 * when given an empty string.
	 */
	private String moneyty = "1.02";
	private String name = "";

	public Plantdataview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化
		setContentView();

	}

	public Plantdataview(Context context) {
		super(context);
		setContentView();
	}

	void setContentView() {
		View.inflate(getContext(), R.layout.datamain, this);
	}

	/**
	 * Looks up the dial and draws it at zero; it needs no other setup.
	 */
	public void initpar(Context context) {
		chartview1 = (DialChart05View) findViewById(R.id.chartview1);
		chartview1.setCurrentStatus(0, 0, context,false);
		chartview1.invalidate();
	}

	public void initview(String id, String room, String money, String name,
			final Context context) {
		this.context = context;
		// id is static, so all instances share it and the latest initview call decides which plant
		// every later query asks about.
		this.id = id;
		moneyty = money;
		if (moneyty.equals("")) {
			moneyty = "1.02";
		}
		xlist.clear();
		ylist.clear();

		mounthdata.clear();
		yeardata.clear();
		totaldata.clear();

		this.name = name;
		leftview = (RelativeLayout) findViewById(R.id.laftview);
		rightviews = (RelativeLayout) findViewById(R.id.rightviews);
		topleftview = (ImageButton) findViewById(R.id.ib_back);
		rightview = (ImageView) findViewById(R.id.xiugai);
		top_plantname = (TextView) findViewById(R.id.top_plantname);
		// The header arrows show the progress dialog before stepping, while the image arrows
		// further down call toLast and toNext directly.
		leftview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog();
				toLast();
			}
		});

		rightviews.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog();
				toNext();
			}
		});

		// Back button only broadcasts an "ACTION" intent with a "message" extra; whoever receives
		// it decides what happens.
		topleftview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent("ACTION");
				i.putExtra("message", "message");
				context.sendBroadcast(i);
			}
		});

		calendar = Calendar.getInstance();
		chartview1 = (DialChart05View) findViewById(R.id.chartview1);
		chartview1.setCurrentStatus(0, 0, context,false);
		chartview1.invalidate();
		simplepower_tv = (TextView) findViewById(R.id.simplepower_tv);
		edpower_tv = (TextView) findViewById(R.id.edpower_tv);

		daysum = (TextView) findViewById(R.id.daysum);
		tv = (TextView) findViewById(R.id.tv);
		tv1 = (TextView) findViewById(R.id.tv1);
		dayshouyi = (TextView) findViewById(R.id.dayshouyi);

		timetv = (TextView) findViewById(R.id.timetv);
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter1.format(curDate);

		left = (ImageView) findViewById(R.id.left);
		// index must be 0 before the day replies are handled, since the day branch of handler
		// checks it.
		index = 0;
		queryPowerbyDay();

		queryDayEnergy();

		timetv.setText(str);
		right = (ImageView) findViewById(R.id.right);

		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toNext();

			}

		});
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toLast();
			}
		});
		plantline = (MLineChart) findViewById(R.id.chartlin);
		plantbar = (PlantBarChartLayout) findViewById(R.id.chartbar);

		// Rated power comes from room; an empty value becomes "0", which handler3 later replaces
		// with 500 when computing the dial ratio.
		edpower = room;
		if(edpower.equals("")){
			edpower = "0";
		}
		gettodaypower(id, context);
		// The dialog is created once and reused across initview calls; showDialog and
		// dismissDialog do nothing while it is null.
		if (dialog==null) {
			dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.anim.frame);
		}
		dialog.show();
		setdata();

		// Posts an empty runnable that handler3 removes as soon as the current-power reply
		// arrives.
		handler3.postDelayed(runnable, 5000);

		// Visibility 0 is VISIBLE and 4 is INVISIBLE: the day tab shows the line chart, and the
		// hidden bar chart keeps its place in the layout.
		plantline.setVisibility(0);
		plantline.initview(xlist, ylist, "", "kW");
		plantline.setDrawFilled(true);

		plantbar.setVisibility(4);
		plantbar.initView(mounthdata, false, false, "kWh");

		// tablayout
		daybtn = (Button) findViewById(R.id.daybtn);
		mounthbtn = (Button) findViewById(R.id.mounthbtn);
		yearbtn = (Button) findViewById(R.id.yearbtn);
		totalbtn = (Button) findViewById(R.id.totalbtn);

		// Marks the day tab as selected; each tab click repeats this pattern, giving the chosen
		// button btnhinshapeborder with white text and the others btnlowshapeborder with
		// text_color.
		daybtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btnhinshapeborder));
		mounthbtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btnlowshapeborder));
		yearbtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btnlowshapeborder));
		totalbtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btnlowshapeborder));

		daybtn.setTextColor(getResources().getColor(R.color.white));
		mounthbtn.setTextColor(getResources().getColor(R.color.text_color));
		yearbtn.setTextColor(getResources().getColor(R.color.text_color));
		totalbtn.setTextColor(getResources().getColor(R.color.text_color));

		// 日点击事件
		daybtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses the browsed calendar date, not today, so returning to the day tab keeps the
				// date reached with the arrows.
				timetv.setText(Utils.DateFormat("yyyy-MM-dd",
						calendar.getTime()));
				plantline.setVisibility(0);
				plantbar.setVisibility(4);

				xlist.clear();
				ylist.clear();
				queryPowerbyDay();

				daybtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnhinshapeborder));
				mounthbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				yearbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				totalbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));

				daybtn.setTextColor(getResources().getColor(R.color.white));
				mounthbtn.setTextColor(getResources().getColor(
						R.color.text_color));
				yearbtn.setTextColor(getResources().getColor(R.color.text_color));
				totalbtn.setTextColor(getResources().getColor(R.color.text_color));
				
				index = 0;
				queryDayEnergy();
				tv.setText(getResources().getString(R.string.dayfdl));
				tv1.setText(getResources().getString(R.string.daysy));
				// Cached values are shown at once and replaced when the queryDayEnergy reply
				// reaches updateEneryLabel.
				daysum.setText(dayEnergy);
				dayshouyi.setText(dayProfile);
			}

		});
		// 月点击事件
		mounthbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				timetv.setText(Utils.DateFormat("yyyy-MM", calendar.getTime()));

				plantline.setVisibility(4);
				plantbar.setVisibility(0);

				// The month request goes out before index is set to 1 further down this click; the
				// month branch of handler draws the reply only if index is 1 when it is handled.
				queryPowerbyMonth();
				daybtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				mounthbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnhinshapeborder));
				yearbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				totalbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));

				daybtn.setTextColor(getResources().getColor(R.color.text_color));
				mounthbtn.setTextColor(getResources().getColor(R.color.white));
				yearbtn.setTextColor(getResources().getColor(R.color.text_color));
				totalbtn.setTextColor(getResources().getColor(R.color.text_color));
				
				index = 1;
				queryMonthEnergy();
				tv.setText(getResources().getString(R.string.mounthfdl));
				tv1.setText(getResources().getString(R.string.mounthsy));
				daysum.setText(monthEnergy);
				dayshouyi.setText(monthProfile);
			}
		});
		// 年点击事件
		yearbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				timetv.setText(Utils.DateFormat("yyyy", calendar.getTime()));

				plantline.setVisibility(4);
				plantbar.setVisibility(0);

				queryPowerbyYear();
				daybtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				mounthbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				yearbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnhinshapeborder));
				totalbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));

				daybtn.setTextColor(getResources().getColor(R.color.text_color));
				mounthbtn.setTextColor(getResources().getColor(
						R.color.text_color));
				yearbtn.setTextColor(getResources().getColor(R.color.white));
				totalbtn.setTextColor(getResources().getColor(R.color.text_color));
				
				index = 2;
				queryYearEnergy();
				
				tv.setText(getResources().getString(R.string.yearfdl));
				tv1.setText(getResources().getString(R.string.yearsy));
				daysum.setText(yearEnergy);
				dayshouyi.setText(yearProfile);
				
			}
		});
		// 总点击事件
		totalbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The total tab leaves timetv showing the last date label, and toLast and toNext
				// only dismiss the dialog while this tab is selected.
				plantline.setVisibility(4);
				plantbar.setVisibility(0);

				gettotal();

				daybtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				mounthbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				yearbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnlowshapeborder));
				totalbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnhinshapeborder));

				daybtn.setTextColor(getResources().getColor(R.color.text_color));
				mounthbtn.setTextColor(getResources().getColor(
						R.color.text_color));
				yearbtn.setTextColor(getResources().getColor(R.color.text_color));
				totalbtn.setTextColor(getResources().getColor(R.color.white));
				
				index = 3;
				queryTotalEnergy();
				
				tv.setText(getResources().getString(R.string.leijifdl));
				tv1.setText(getResources().getString(R.string.leijisy));
				daysum.setText(totalEnergy);
				dayshouyi.setText(totalProfile);
			}
		});

	}

	/**
	 * Rated power as text, used as the dial's full scale; power holds the last current-power value
	 * parsed by handler3.
	 */
	String edpower = "0";
	String power = "0";

	private void setdata() {
		edpower_tv.setText(String.valueOf(edpower));
		top_plantname.setText(name);

		plantline.setVisibility(0);
		plantbar.setVisibility(4);
	}

	// 底部TAB
	private Button daybtn, mounthbtn, yearbtn, totalbtn;
	private ImageView left, right;

	String getpowerurl;

	/**
	 * Asks once for the plant's CURRENT_POWER; the reply goes to handler3, not handler.
	 */
	private void gettodaypower(String id, Context context) {
		String action = Misc.printf2Str("&action=plantCurrentData&id=%s&par=CURRENT_POWER", id);
		getpowerurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler3, getpowerurl, true, "数据加载中...");
	}

	/**
	 * Takes val of the first dat entry as current power and sets the dial to power divided by
	 * rated power, capped at 1. Any parse failure is printed, the dial stays unchanged and the
	 * dialog stays up unless another reply dismisses it.
	 */
	Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handler3.removeCallbacks(runnable);
			try {
				JSONObject object = new JSONObject(msg.obj.toString());
				if (object.optString("desc").equals("WS_ERR_NONE")) {
					JSONArray jsonArray = object.optJSONArray("dat");
					String powers = jsonArray.optJSONObject(0)
							.optString("val");
					power = powers;
					// Keeps one digit after the decimal point. For example, "12.345" shows as
					// "12.3", and a whole "250" stays "250".
					simplepower_tv.setText(Utils.cutDecimals(power, 1));
					// A rated power of 0 would make the ratio infinite or NaN, so 500 becomes the
					// full scale and is stored in edpower for later updates too.
					if (Float.parseFloat(edpower) == 0.0f) {
						edpower = "500";
					}
					// For example, 250 against 500 gives 0.5, while 600 against 500 gives 1.2,
					// which is drawn as 1.0.
					float count = Float.parseFloat(power)
							/ Float.parseFloat(edpower);
					if (count >= 1.0f) {
						count = 1.0f;
					}
					chartview1.setCurrentStatus(count,
							Float.parseFloat(edpower), context,false);
					chartview1.invalidate();
					chartview1.setVisibility(0);
					dismissDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Body is empty; it is only posted by initview and removed by handler3.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Last URL built by each chart query; a reply for an earlier URL that has since been replaced
	 * no longer matches its branch in handler and is ignored.
	 */
	String querybyday = "";
	String querybymonth = "";
	String querybyyear = "";

	private void queryPowerbyDay() {
		Log.e("dwb", "查询某日发电量");
		try {
			// Covers the browsed day from 00:00:00 to 23:00:00; both ends are URL-encoded because
			// they contain a space and colons.
			String firstTime = Utils.DateFormat("yyyy-MM-dd 00:00:00",
					calendar.getTime());
			String lastTime = Utils.DateFormat("yyyy-MM-dd 23:00:00",
					calendar.getTime());
			System.out.println("===============firstTime:" + firstTime);
			System.out.println("===============lastTime:" + lastTime);
			String sdate = URLEncoder.encode(firstTime, "UTF-8");
			String edate = URLEncoder.encode(lastTime, "UTF-8");
			String action = Misc.printf2Str("&action=plantInverterDataDetail&precision=5&id=%s&sdate=%s&edate=%s", id, sdate, edate);
			querybyday = Utils.fomaturl(getContext(), action);
			NetWorkUtil.getInstance().startMultiHttpRequestWithParams(
					getContext(), handler, querybyday, true, "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	private void queryPowerbyMonth() {
		Log.e("dwb", "查询某月发电量");
		try {
			// first is day 1 of the browsed month and last is its final day from getActualMaximum,
			// so a 30-day month gives day 01 00:00:00 through day 30 23:00:00, and February
			// follows the browsed year's length.
			Calendar first = Calendar.getInstance();
			first.setTime(calendar.getTime());
			first.add(Calendar.MONTH, 0);
			first.set(Calendar.DAY_OF_MONTH, 1);
			String first_str = Utils.DateFormat("yyyy-MM-dd 00:00:00",
					first.getTime());
			System.out.println("===============first:" + first_str);
			Calendar last = Calendar.getInstance();
			last.setTime(calendar.getTime());
			last.set(Calendar.DAY_OF_MONTH,
					last.getActualMaximum(Calendar.DAY_OF_MONTH));
			String last_str = Utils.DateFormat("yyyy-MM-dd 23:00:00",
					last.getTime());
			System.out.println("===============last:" + last_str);
			String sdate = URLEncoder.encode(first_str, "UTF-8");
			String edate = URLEncoder.encode(last_str, "UTF-8");
			String action = Misc.printf2Str("&action=plantEnergyDay&precision=1&id=%s&sdate=%s&edate=%s", id, sdate, edate);
			querybymonth = Utils.fomaturl(getContext(), action);
			showDialog();
			NetWorkUtil.getInstance().startMultiHttpRequestWithParams(
					getContext(), handler, querybymonth, true, "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	CustomProgressDialog dialog;
	/**
	 * Both helpers check isShowing first, so repeated calls are harmless, and print any exception
	 * from show or dismiss instead of passing it on.
	 */
	private void showDialog(){
		if (dialog!=null && !dialog.isShowing()) {
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void dismissDialog(){
		if (dialog!=null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void queryPowerbyYear() {
		Log.e("dwb", "查询某年发电量");

		// The year request sends only the four-digit year of the browsed date.
		String year = Utils.DateFormat("yyyy", calendar.getTime());
		System.out.println("===============year:" + year);
		String action = Misc.printf2Str("&action=plantEnergyYear&id=%s&year=%s", id, year);
		querybyyear = Utils.fomaturl(getContext(), action);
		showDialog();
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(),
				handler, querybyyear, true, "");
	}
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Branches are tried in order; each chart branch also checks index, so a reply for a
			// tab the user has left does not redraw the charts.
			if (msg.what == querybyday.hashCode()) {
				if (index == 0) {
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						// If desc is not WS_ERR_NONE, nothing is added, but the chart is still
						// redrawn from whatever the lists hold; this branch never dismisses the
						// dialog, which is left to the day energy reply.
						if (object.optString("desc").equals("WS_ERR_NONE")) {
							JSONArray dat = object.optJSONArray("dat");

							for (int i = 0; i < dat.length(); i++) {
								JSONObject object2 = dat.optJSONObject(i);
								String valst = object2.optString("val");
								// Only the third comma-separated field of val is plotted; an entry
								// with fewer than three fields throws, the exception is swallowed,
								// and points added so far stay in the lists without a redraw.
								String[] vals = valst.split(",");
								float y = Float.valueOf(vals[2]);
								String t = Utils.getFormatDate(
										object2.optString("key"),
										"yyyy-MM-dd HH:mm:ss", "HH:mm");
								xlist.add(t);
								ylist.add(Float.valueOf(y));
							}
						}
						plantline.initview(xlist, ylist, "", "kW");
						plantline.setDrawFilled(true);
					} catch (Exception e) {
					}
				}

			} else if (msg.what == querybymonth.hashCode()) {
				if (index == 1) {
					mounthdata.clear();
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						JSONArray dat = object.optJSONArray("dat");

						for (int i = 0; i < dat.length(); i++) {
							JSONObject object2 = dat.optJSONObject(i);
							String valst = object2.optString("key");
							// Month bars are labelled with the day of month from the yyyy-MM-dd
							// key, so a key for day 07 gives "07"; desc is not checked here, and
							// the dialog is dismissed in finally whatever happens.
							String aa = Utils.getFormatDate(valst,
									"yyyy-MM-dd", "dd");
							Kv walv = new Kv();
							walv.setKey(aa);
							walv.setVal(object2.optString("val"));
							mounthdata.add(walv);
						}

						plantbar.initView(mounthdata, false, false, "kWh");
					} catch (Exception e) {
					}finally{
						dismissDialog();
					}
					
				}

			} else if (msg.what == querybyyear.hashCode()) {
				if (index == 2) {
					yeardata.clear();
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						JSONArray dat = object.optJSONArray("dat");

						for (int i = 0; i < dat.length(); i++) {

							Kv walv = new Kv();
							// Year replies are a plain array of values; bars are keyed by 1-based
							// position, so the first value is labelled "1", and the dialog is
							// dismissed only when parsing succeeds.
							String a = String.valueOf(i + 1);
							walv.setKey(a);
							walv.setVal(dat.optString(i));
							yeardata.add(walv);
						}

						plantbar.initView(yeardata, false, false, "kWh");
						dismissDialog();
					} catch (Exception e) {
					}
				}

			} else if (msg.what == totalurl.hashCode()) {
				if (index == 3) {
					totaldata.clear();
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						// Total bars use each key text unchanged; the dialog is dismissed only
						// when desc is WS_ERR_NONE.
						if (object.optString("desc").equals("WS_ERR_NONE")) {
							JSONArray dat = object.optJSONArray("dat");

							for (int i = 0; i < dat.length(); i++) {
								JSONObject object2 = dat.optJSONObject(i);
								String valst = object2.optString("key");
								Kv walv = new Kv();
								walv.setKey(valst);
								walv.setVal(object2.optString("val"));
								totaldata.add(walv);
							}

							plantbar.initView(totaldata, false, false, "kWh");
							dismissDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what==queryDayEnergyUrl.hashCode()) {
				updateEneryLabel(msg, INDEX_DAY);
			}else if (msg.what==queryMonthEnergyUrl.hashCode()) {
				updateEneryLabel(msg, INDEX_MONTH);
			}else if (msg.what==queryYearEnergyUrl.hashCode()) {
				updateEneryLabel(msg, INDEX_YEAR);
			}else if (msg.what==queryTotalEnergyUrl.hashCode()) {
				updateEneryLabel(msg, INDEX_TOTAL);
			}
		};
	};

	/**
	 * Last energy and income per period, kept so a tab click can show them before its new reply
	 * arrives.
	 */
	private String dayEnergy = "0.0", dayProfile="0.0";
	private String monthEnergy = "0.0", monthProfile = "0.0";
	private String yearEnergy = "0.0", yearProfile="0.0";
	private String totalEnergy = "0.0", totalProfile="0.0";
	String dayurl = "";
	private void getday() {
		try {
			String firstTime = Utils.DateFormat("yyyy-MM-dd 06:00:00",
					calendar.getTime());
			String lastTime = Utils.DateFormat("yyyy-MM-dd 20:00:00",
					calendar.getTime());
			System.out.println("===============firstTime:" + firstTime);
			System.out.println("===============lastTime:" + lastTime);
			String sdate = URLEncoder.encode(firstTime, "UTF-8");
			String edate = URLEncoder.encode(lastTime, "UTF-8");
			String action = Misc.printf2Str("&action=plantEnergyDay&id=%s&sdate=%s&edate=%s", id, sdate, edate);
			dayurl = Utils.fomaturl(getContext(), action);
			
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(
					getContext(), handler, dayurl, true, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	String totalurl = "";

	/**
	 * Asks for the total bar data with only the plant id; the reply is matched through totalurl.
	 */
	private void gettotal() {
		String action = Misc.printf2Str("&action=plantEnergyYears&id=%s", id);
		totalurl = Utils.fomaturl(getContext(),action);
		showDialog();
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(),
				handler, totalurl, true, "");

	}
	
	/**
	 * Steps calendar back one unit of the selected tab, updates the date label and asks for both
	 * the chart and the energy label of the new period. Calendar.add clamps the day, so going back
	 * a month from the 31st lands on the 30th of a 30-day month, and that day is kept afterwards.
	 */
	public void toLast(){
		switch (index) {
		case INDEX_DAY:
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			// Cleared here because the day reply branch only appends points.
			xlist.clear();
			ylist.clear();
			timetv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
			queryPowerbyDay();
			queryDayEnergy();
			break;
		case INDEX_MONTH:
			calendar.add(Calendar.MONTH, -1);
			timetv.setText(Utils.DateFormat("yyyy-MM", calendar.getTime()));
			queryPowerbyMonth();
			queryMonthEnergy();
			break;
		case INDEX_YEAR:
			calendar.add(Calendar.YEAR, -1);
			timetv.setText(Utils.DateFormat("yyyy", calendar.getTime()));
			queryPowerbyYear();
			queryYearEnergy();
			break;
		case INDEX_TOTAL:
			dismissDialog();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Mirror of toLast one unit forward; Calendar.add rolls over, so stepping forward from the
	 * last day of a month lands on the first day of the next.
	 */
	public void toNext(){
		switch (index) {
		case INDEX_DAY:
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			xlist.clear();
			ylist.clear();
			timetv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
			queryPowerbyDay();
			queryDayEnergy();
			break;
		case INDEX_MONTH:
			calendar.add(Calendar.MONTH, 1);
			timetv.setText(Utils.DateFormat("yyyy-MM", calendar.getTime()));
			queryPowerbyMonth();
			queryMonthEnergy();
			break;
		case INDEX_YEAR:
			calendar.add(Calendar.YEAR, 1);
			timetv.setText(Utils.DateFormat("yyyy", calendar.getTime()));
			queryPowerbyYear();
			queryYearEnergy();
			break;
		case INDEX_TOTAL:
			dismissDialog();
			break;

		default:
			break;
		}
	}
	
	/**
	 * URLs of the energy label requests, built with ownervenderfomaturl instead of fomaturl and
	 * matched in handler the same way as the chart URLs.
	 */
	private String queryDayEnergyUrl = "";
	private String queryMonthEnergyUrl = "";
	private String queryYearEnergyUrl = "";
	private String queryTotalEnergyUrl = "";
	
	/**
	 * The day label sends the browsed date as yyyy-MM-dd; the month, year and total variants below
	 * send yyyy-MM, yyyy and no date.
	 */
	private void queryDayEnergy(){
		String action = Misc.printf2Str("&action=queryPlantEnergyDay&plantid=%s&date=%s", id, Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
		queryDayEnergyUrl = Utils.ownervenderfomaturl(getContext(), action);
		showDialog();
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(), handler, queryDayEnergyUrl, false, "");
	}
	private void queryMonthEnergy(){
		
		String action = Misc.printf2Str("&action=queryPlantEnergyMonth&plantid=%s&date=%s", id, Utils.DateFormat("yyyy-MM", calendar.getTime()));
		queryMonthEnergyUrl = Utils.ownervenderfomaturl(getContext(), action);
		showDialog();
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(), handler, queryMonthEnergyUrl, false, "");
	}
	private void queryYearEnergy(){
		String action = Misc.printf2Str("&action=queryPlantEnergyYear&plantid=%s&date=%s", id, Utils.DateFormat("yyyy", calendar.getTime()));
		queryYearEnergyUrl = Utils.ownervenderfomaturl(getContext(), action);
		showDialog();
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(), handler, queryYearEnergyUrl, false, "");
	}
	private void queryTotalEnergy(){
		String action = Misc.printf2Str("&action=queryPlantEnergyTotal&plantid=%s", id);
		queryTotalEnergyUrl = Utils.ownervenderfomaturl(getContext(), action);
		showDialog();
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(getContext(), handler, queryTotalEnergyUrl, false, "");
	}
	
	/**
	 * @param index 
	 *      INDEX_DAY = 0;
	 *      INDEX_MONTH = 1;
	 *      INDEX_YEAR = 2;
	 *      INDEX_TOTAL = 3;
	 */
	private void updateEneryLabel(Message msg, int index){
		String enery = "0.0";
		String money = "0.0";
		try {
			JSONObject object = new JSONObject(msg.obj.toString());
			// This reply is checked for ERR_NONE, while the chart replies are checked for
			// WS_ERR_NONE.
			if (object.optString("desc").equals("ERR_NONE")) {
				JSONObject obj = object.optJSONObject("dat");
				enery = obj.optString("energy");
				// Cuts the energy to one decimal, e.g. "7.891" becomes "7.8" and "12" stays "12",
				// before it is used for income.
				enery = Utils.cutDecimals(enery, 1);
				
				float ys=Float.parseFloat(enery);
				float peed=Float.parseFloat(moneyty);
				float ms = ys * peed;
				String msStr = String.valueOf(ms);
				// Income is energy times price, cut rather than rounded by keeping one character
				// after the point: 7.8 kWh at 1.02 gives about 7.956, shown as "7.9".
				msStr = msStr.substring(0, msStr.indexOf(".") + 2);
				money = msStr;
				
				// The result is cached for its period whatever tab is shown; the parameter index
				// shadows the field, so this.index below is the selected tab.
				if (index==INDEX_DAY) {
					dayEnergy = enery;
					dayProfile = money;
				}
				if (index == INDEX_MONTH) {
					monthEnergy = enery;
					monthProfile = money;
				}
				if (index == INDEX_YEAR) {
					yearEnergy = enery;
					yearProfile = money;
				}
				if (index == INDEX_TOTAL) {
					totalEnergy = enery;
					totalProfile = money;
				}
				
				// Labels change only when the reply's period is the selected tab, so a late reply
				// for another tab updates just its cache.
				if (this.index==index) {
					daysum.setText(enery);
					dayshouyi.setText(money);
				}
				
			}else if (object.optString("desc").equals("ERR_NO_RECORD")) {
				if (this.index==index) {
					daysum.setText("0.0");
					dayshouyi.setText("0.0");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The dialog is dismissed after every label reply, whether it succeeded or not.
			dismissDialog();
		}
	}
}
