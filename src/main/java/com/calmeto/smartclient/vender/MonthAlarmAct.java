/*
 * Shows a monthly summary of plant warnings: the unhandled and handled counts with their
 * percentages and a pie chart, a ranking of up to five plants with their plant names, and a
 * per-day line chart for a level picked with three buttons. All replies reach one Handler, which
 * tells them apart by comparing msg.what with the hash code of the URL stored for each request
 * type. At start the requests run as a chain: unhandled count, handled count, rank, one plant-info
 * request per ranked plant, then the per-day series, whose reply dismisses the progress dialog.
 * The handled flag, pids and deviceindex carry state between these steps, and the level buttons
 * re-run only the per-day step.
 */
package com.calmeto.smartclient.vender;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.MLineChart;
import com.calmeto.smartclient.ui.PieChart;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthAlarmAct extends Activity {
	private RelativeLayout back_lay;
	private PieChart piechar;
	private TextView unclearbi, unclearsum, clearbi, clearsum, sums;
	private MLineChart chartlin;
	private Calendar calendar = null;
	private Context context;
	/**
	 * Shown at start and on each level button press; only the per-day branch of the handler
	 * dismisses it.
	 */
	CustomProgressDialog dialog;

	/**
	 * Stays false until the first count reply arrives, and decides whether a count reply fills the
	 * unhandled or the handled side.
	 */
	private boolean handled;
	/**
	 * Kept as floats so that unclear / all in the handler is a float division and not an integer
	 * one.
	 */
	private float unclear, clear;
	/**
	 * Set to 0, 1 or 2 by alarmbtn, cuowubtn and errorbtn and sent as the level parameter; the
	 * per-day request that ends the start-up chain uses the default 0.
	 */
	int level = 0;
	private Button alarmbtn, cuowubtn, errorbtn;

	private TextView name1, pn1, plant1, times;
	private TextView name2, pn2, plant2, times2;
	private TextView name3, pn3, plant3, times3;
	private TextView name4, pn4, plant4, times4;
	private TextView name5, pn5, plant5, times5;
	/**
	 * Plant ids from the rank reply in rank order, so position i matches row i; the list is only
	 * appended to, and the rank request is sent once per activity.
	 */
	private List<String> pids = new ArrayList<String>();
	/**
	 * Next position in pids to query; it also picks which plant TextView receives the returned
	 * name.
	 */
	private int deviceindex = 0;
	/**
	 * The same list objects are passed to chartlin here and again after the per-day reply refills
	 * them in place.
	 */
	private List<String> xlist = new ArrayList<String>();
	private List<Float> ylist = new ArrayList<Float>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthalarm_main);
		initview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Drops messages still queued for this handler so no reply is handled after the
			// activity is destroyed.
			handler.removeCallbacksAndMessages(null);
		} catch (Exception e) {

		}

	}

	private void initview() {
		calendar = Calendar.getInstance();
		context = this;
		back_lay = (RelativeLayout) findViewById(R.id.back_lay);
		piechar = (PieChart) findViewById(R.id.piechar);
		unclearbi = (TextView) findViewById(R.id.unclearbi);
		chartlin = (MLineChart) findViewById(R.id.chartlin);
		unclearsum = (TextView) findViewById(R.id.unclearsum);
		clearbi = (TextView) findViewById(R.id.clearbi);
		clearsum = (TextView) findViewById(R.id.clearsum);
		sums = (TextView) findViewById(R.id.sums);
		alarmbtn = (Button) findViewById(R.id.alarmbtn);
		cuowubtn = (Button) findViewById(R.id.cuowubtn);
		errorbtn = (Button) findViewById(R.id.errorbtn);

		name1 = (TextView) findViewById(R.id.name1);
		pn1 = (TextView) findViewById(R.id.pn1);
		plant1 = (TextView) findViewById(R.id.plant1);
		times = (TextView) findViewById(R.id.times);
		name2 = (TextView) findViewById(R.id.name2);
		pn2 = (TextView) findViewById(R.id.pn2);
		plant2 = (TextView) findViewById(R.id.plant2);
		times2 = (TextView) findViewById(R.id.times2);
		name3 = (TextView) findViewById(R.id.name3);
		pn3 = (TextView) findViewById(R.id.pn3);
		plant3 = (TextView) findViewById(R.id.plant3);
		times3 = (TextView) findViewById(R.id.times3);
		name4 = (TextView) findViewById(R.id.name4);
		pn4 = (TextView) findViewById(R.id.pn4);
		plant4 = (TextView) findViewById(R.id.plant4);
		times4 = (TextView) findViewById(R.id.times4);
		name5 = (TextView) findViewById(R.id.name5);
		pn5 = (TextView) findViewById(R.id.pn5);
		plant5 = (TextView) findViewById(R.id.plant5);
		times5 = (TextView) findViewById(R.id.times5);

		// Draws an empty chart until the per-day reply fills xlist and ylist.
		chartlin.initview(xlist, ylist, "", "次");
		chartlin.setDrawFilled(false);
		dialog = new CustomProgressDialog(context,
				getResources().getString(R.string.wanming), R.anim.frame);
		dialog.show();
		// The handled flag is false here, so the first count request asks for unhandled warnings.
		queryPlantsWarningCount(handled);
		setOnclick();
	}

	private void setOnclick() {
		back_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// All three level buttons follow one pattern: highlight the pressed button, reset the
		// other two, set level, show the dialog and send only the per-day request.
		alarmbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alarmbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.error_bg));
				alarmbtn.setTextColor(getResources().getColor(
						R.color.bgcolor_alarm));

				cuowubtn.setBackgroundDrawable(null);
				cuowubtn.setTextColor(getResources()
						.getColor(R.color.text_color));
				errorbtn.setBackgroundDrawable(null);
				errorbtn.setTextColor(getResources()
						.getColor(R.color.text_color));
				level = 0;
				dialog.show();
				queryplantbylevel(level);

			}
		});
		cuowubtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cuowubtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.error_bg));
				cuowubtn.setTextColor(getResources().getColor(
						R.color.bgcolor_alarm));

				alarmbtn.setBackgroundDrawable(null);
				alarmbtn.setTextColor(getResources()
						.getColor(R.color.text_color));
				errorbtn.setBackgroundDrawable(null);
				errorbtn.setTextColor(getResources()
						.getColor(R.color.text_color));
				level = 1;
				dialog.show();
				queryplantbylevel(level);

			}
		});
		errorbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				errorbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.error_bg));
				errorbtn.setTextColor(getResources().getColor(
						R.color.bgcolor_alarm));

				alarmbtn.setBackgroundDrawable(null);
				alarmbtn.setTextColor(getResources()
						.getColor(R.color.text_color));
				cuowubtn.setBackgroundDrawable(null);
				cuowubtn.setTextColor(getResources()
						.getColor(R.color.text_color));

				level = 2;
				dialog.show();
				queryplantbylevel(level);

			}
		});

	}

	/**
	 * The range runs from the first day of this month at 00:00:00 to the first day of next month at 00:00:00.
	 * Calendar.add rolls December over into January of the next year. Both values are URL-encoded
	 * because they contain a space and colons.
	 */
	private void queryPlantsWarningCount(boolean handled) {
		calendar = Calendar.getInstance();
		String sdate = Utils.DateFormat("yyyy-MM-01", calendar.getTime());
		calendar.add(Calendar.MONTH, 1);
		sdate = sdate + " 00:00:00";
		String edate = Utils.DateFormat("yyyy-MM", calendar.getTime());
		edate = edate + "-01" + " 00:00:00";
		try {
			sdate = URLEncoder.encode(sdate, "UTF-8");
			edate = URLEncoder.encode(edate, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String action = Misc.printf2Str(
				"&action=queryPlantsWarningCount&sdate=%s&edate=%s&handle=%s",
				sdate, edate, handled);
		// Stored in a field so the handler can recognise the reply to this request by its hash
		// code.
		queryPlantsWarningCounturl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryPlantsWarningCounturl, false, "电站数据加载中...");

	}

	String queryPlantsWarningCounturl = "";

	private void queryplantbylevel(int level) {

		String action = Misc.printf2Str(
				"&action=queryPlantsWarningCountMonthPerDay&level=%s", level);
		// Overwriting this field on every button press means the handler matches only the reply to
		// the latest per-day URL.
		queryPlantsWarningCountMonthPerDayurl = Utils.venderfomaturl(context,
				action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryPlantsWarningCountMonthPerDayurl, false,
				"电站数据加载中...");

	}

	String queryPlantsWarningCountMonthPerDayurl = "";

	private void queryPlantsWarningCountRank() {
		// top=5 matches the five rows the rank branch can fill.
		String action = Misc.printf2Str(
				"&action=queryPlantsWarningCountRank&top=5", "");
		queryPlantsWarningCountRankurl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryPlantsWarningCountRankurl, false, "电站数据加载中...");

	}

	String queryPlantsWarningCountRankurl = "";

	/**
	 * If index is past the end of pids (an empty rank), get throws and the per-day query is sent
	 * instead.
	 */
	private void queryPlantInfo(int index) {
		try {
			String id = pids.get(index);

			String action = Misc
					.printf2Str("&action=queryPlantInfo&plantid=%s", id);
			queryPlantInfourl = Utils.venderfomaturl(context, action);
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
					handler, queryPlantInfourl, false, "电站数据加载中...");
		} catch (Exception e) {
			queryplantbylevel(level);
		}
	}

	String queryPlantInfourl = "";
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each branch compares msg.what with the hash code of one stored URL, so a reply is
			// routed to the branch whose URL it was sent for.
			if (queryPlantsWarningCounturl.hashCode() == msg.what) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						int count = obj.optInt("count");
						// On the first reply the flag is still false, so the count goes to the
						// unhandled side and the handled count is requested next.
						if (!handled) {
							unclearsum.setText(count + "");
							unclear = count;
							queryPlantsWarningCount(true);
							// The reply to the request just sent is handled later on this same
							// thread, so the flag is already true when it arrives; the return
							// keeps the rank request from being sent after the first reply.
							handled = true;
							return;
						} else {
							clearsum.setText(count + "");
							clear = count;
							// Percentages are truncated, not rounded: with unclear 2 and clear 1,
							// unbi is 2/3, which becomes 66.666664 and is shown as "66%", while
							// clbi becomes 33.333336 and is shown as "33%".
							float all = unclear + clear;
							float unbi = unclear / all;
							float clbi = 1 - unbi;
							unbi = unbi * 100;
							clbi = clbi * 100;
							String unbis = unbi + "";
							String clbis = clbi + "";
							if (unbis.indexOf(".") != -1) {
								unbis = unbis.substring(0, unbis.indexOf("."));
							}
							if (clbis.indexOf(".") != -1) {
								clbis = clbis.substring(0, clbis.indexOf("."));
							}
							unclearbi.setText(unbis + "%");
							clearbi.setText(clbis + "%");
							// The pie receives the handled count first and the unhandled count
							// second, both cut to int.
							piechar.initview(new int[] { (int) clear,
									(int) unclear }, true);
						}

					}
					// This runs after the second count reply, or after a count reply whose desc is
					// not ERR_NONE.
					queryPlantsWarningCountRank();
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (queryPlantsWarningCountMonthPerDayurl.hashCode() == msg.what) {
				// The lists are cleared before parsing, so a reply whose desc is not ERR_NONE
				// redraws an empty chart with a sum of 0.
				xlist.clear();
				ylist.clear();
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						JSONArray array = obj.optJSONArray("perday");
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.optJSONObject(i);
							String val = ob.optString("val");
							float va = Float.parseFloat(val);
							// Turns the "yyyy-MM-dd HH:mm:ss" timestamp into a two-digit
							// day-of-month label for the x axis, such as "07".
							String key = Utils.getFormatDate(ob.optString("ts"),
									"yyyy-MM-dd HH:mm:ss", "dd");
							xlist.add(key);
							ylist.add(va);

						}
					}
					chartlin.initview(xlist, ylist, "", "次");
					chartlin.setDrawFilled(false);
					// Because all is an int, each += truncates the running total: values 2.7 and
					// 1.5 give 2, then 3.5 cut to 3.
					int all = 0;
					for (int j = 0; j < ylist.size(); j++) {
						all += ylist.get(j);
					}
					sums.setText(all + "");
					dialog.dismiss();
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (queryPlantsWarningCountRankurl.hashCode() == msg.what) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						JSONArray array = obj.optJSONArray("rank");
						// Only indices 0 to 4 fill a row, but every entry is added to pids, so
						// entries past index 4 are still queried, with no row to show their names.
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.optJSONObject(i);
							String pn = ob.optString("pn");
							String sn = ob.optString("sn");
							int count = ob.optInt("count");
							int pid = ob.optInt("pid");
							pids.add(pid + "");
							if (i == 0) {
								pn1.setText(pn);
								name1.setText(sn);
								times.setText(count + "");
							} else if (i == 1) {
								pn2.setText(pn);
								name2.setText(sn);
								times2.setText(count + "");
							} else if (i == 2) {
								pn3.setText(pn);
								name3.setText(sn);
								times3.setText(count + "");
							} else if (i == 3) {
								pn4.setText(pn);
								name4.setText(sn);
								times4.setText(count + "");
							} else if (i == 4) {
								pn5.setText(pn);
								name5.setText(sn);
								times5.setText(count + "");
							}
						}

					}
					// Starts the plant-info chain at deviceindex, which is 0 for the only rank
					// reply; with an empty pids the call falls through to the per-day request.
					queryPlantInfo(deviceindex);
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (queryPlantInfourl.hashCode() == msg.what) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						String name = obj.optString("name");
						// The row for the name is chosen by deviceindex, which still points at the
						// plant this reply belongs to because it is incremented only below.
						if (deviceindex == 0) {
							plant1.setText(name);
						} else if (deviceindex == 1) {
							plant2.setText(name);
						} else if (deviceindex == 2) {
							plant3.setText(name);
						} else if (deviceindex == 3) {
							plant4.setText(name);
						} else if (deviceindex == 4) {
							plant5.setText(name);
						}

					}
					// The index advances even when desc is not ERR_NONE; after the last plant, the
					// per-day request is sent with the current level, and its reply closes the
					// dialog.
					deviceindex++;
					if (deviceindex < pids.size()) {
						queryPlantInfo(deviceindex);
					} else {
						queryplantbylevel(level);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}
	};
}
