/*
 * Asks the server for warnings one plant at a time, never in parallel. query fixes the range
 * strings and resets the chain, next sends the request for the plant at index, and the handler
 * adds that reply to found and calls next again. When index passes the last plant the collected
 * warnings are sorted and swapped into the list in one step. The fields sdate, edate, index, found
 * and queryurl carry the chain's state between these calls, so query must run before next.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.OwnerAlarmAdapter;
import com.calmeto.smartclient.bean.DeviceWarningBean;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * The owner's alarms, opened from the dashboard's alarm button (Mainfar) with no extras: the
 * warnings of the owner's plants (Utils.plantdatas, which HomeActivi fills) in a time range (today
 * at first), asked plant by plant with queryWarnPlantsV2 as HomeActivi asks them, newest first,
 * listed with OwnerAlarmAdapter. The range is picked in a popup under the dates: today,
 * yesterday, this week, month or year, all, or two dates.
 */
public class AlarmAct extends Activity implements View.OnClickListener {
	private TextView tv_start_time, tv_end_time, alarm_tv;
	/**
	 * data is the list the adapter shows. found collects the replies while a chain runs and is
	 * copied into data only when the chain ends, so the list never shows a half-loaded range.
	 */
	private List<DeviceWarningBean> data = new ArrayList<DeviceWarningBean>(), found = new ArrayList<DeviceWarningBean>();
	private OwnerAlarmAdapter adapter;
	private PopupWindow pop;
	private CustomProgressDialog dialog;
	/**
	 * queryurl holds the URL of the request now in flight. The handler drops any reply whose what
	 * is not this URL's hash code, such as a late reply from an earlier range.
	 */
	private String queryurl = "", sdate, edate;
	/**
	 * The position in Utils.plantdatas of the next plant to ask.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		alarm_tv = (TextView) findViewById(R.id.alarm_tv);
		adapter = new OwnerAlarmAdapter(data, this);
		((ListView) findViewById(R.id.lv)).setAdapter(adapter);
		dialog = new CustomProgressDialog(this, getString(R.string.wanming), R.anim.frame);
		View v = LayoutInflater.from(this).inflate(R.layout.pop_date_select, null);
		pop = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		for (int id : new int[] { R.id.btn_today, R.id.btn_yesterday, R.id.btn_this_week, R.id.btn_this_month,
				R.id.btn_this_year, R.id.btn_total, R.id.btn_date_range }) {
			v.findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.timelay).setOnClickListener(this);
		// Loads today's range at start by passing the today button to onClick. btn_today matches
		// no case in the switch, so s stays today 0:00 and e tomorrow 0:00.
		onClick(v.findViewById(R.id.btn_today));
	}

	/** The range buttons: the range starts at 0:00 of its first day and ends before 0:00 of the day after its last. */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
			return;
		}
		if (v.getId() == R.id.timelay) {
			pop.showAsDropDown(v);
			return;
		}
		pop.dismiss();
		Calendar s = Calendar.getInstance();
		// Midnight today. Milliseconds are left as they are, but the seconds-level format used by
		// query drops them.
		s.set(s.get(Calendar.YEAR), s.get(Calendar.MONTH), s.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		Calendar e = (Calendar) s.clone();
		// e starts as the day after s. query takes one second off it, so the range ends at
		// 23:59:59 of the last day.
		e.add(Calendar.DAY_OF_MONTH, 1);
		switch (v.getId()) {
		case R.id.btn_yesterday:
			s.add(Calendar.DAY_OF_MONTH, -1);
			e.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case R.id.btn_this_week:
			// Steps back to the first day of the week. For Wednesday (4) with Sunday (1) as first
			// day: (4 - 1 + 7) % 7 = 3 days back. For Sunday (1) with Monday (2) first: (1 - 2 +
			// 7) % 7 = 6. The + 7 keeps the value from going negative.
			s.add(Calendar.DAY_OF_MONTH, -((s.get(Calendar.DAY_OF_WEEK) - s.getFirstDayOfWeek() + 7) % 7));
			break;
		case R.id.btn_this_month:
			s.set(Calendar.DAY_OF_MONTH, 1);
			break;
		case R.id.btn_this_year:
			s.set(Calendar.DAY_OF_YEAR, 1);
			break;
		case R.id.btn_total:
			// "All" starts at epoch 0, formatted in the device's time zone.
			s.setTimeInMillis(0);
			break;
		case R.id.btn_date_range:
			pickRange();
			// Returns without querying, because the picker dialog calls query itself on confirm.
			return;
		}
		query(s, e);
	}

	private void pickRange() {
		final Dialog d = new Dialog(this);
		d.setContentView(R.layout.dialog_date_picker);
		d.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				d.dismiss();
			}
		});
		d.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DatePicker a = (DatePicker) d.findViewById(R.id.dp_start), b = (DatePicker) d.findViewById(R.id.dp_end);
				Calendar s = Calendar.getInstance(), e = Calendar.getInstance();
				s.set(a.getYear(), a.getMonth(), a.getDayOfMonth(), 0, 0, 0);
				// DatePicker months are 0-based, like Calendar.MONTH. Adding 1 to the day relies
				// on Calendar's default lenient mode: 31 Jan + 1 becomes 1 Feb 0:00.
				e.set(b.getYear(), b.getMonth(), b.getDayOfMonth() + 1, 0, 0, 0);
				d.dismiss();
				query(s, e);
			}
		});
		d.show();
	}

	private void query(Calendar s, Calendar e) {
		// Changes the caller's Calendar in place. For example, tomorrow 0:00 becomes today
		// 23:59:59, so the last day is included.
		e.add(Calendar.SECOND, -1);
		sdate = Utils.DateFormat("yyyy-MM-dd HH:mm:ss", s.getTime());
		edate = Utils.DateFormat("yyyy-MM-dd HH:mm:ss", e.getTime());
		// The first ten characters of "yyyy-MM-dd HH:mm:ss" are the date part.
		tv_start_time.setText(sdate.substring(0, 10));
		tv_end_time.setText(edate.substring(0, 10));
		// Resets the chain so a new range never mixes with warnings or a plant position left from
		// the previous one.
		found.clear();
		index = 0;
		dialog.show();
		next();
	}

	/** Asks the next plant's warnings; after the last plant, shows them all. */
	private void next() {
		// Also true at once when there are no plants, which shows an empty list with a count of 0.
		if (index >= Utils.plantdatas.size()) {
			dialog.dismiss();
			Collections.sort(found, new Comparator<DeviceWarningBean>() {
				@Override
				public int compare(DeviceWarningBean a, DeviceWarningBean b) {
					// The arguments are reversed (b before a), so the gts strings sort in
					// descending order.
					return b.gts.compareTo(a.gts);
				}
			});
			data.clear();
			data.addAll(found);
			adapter.notifyDataSetChanged();
			alarm_tv.setText(getString(R.string.alarm) + ": " + data.size());
			return;
		}
		try {
			// index is moved on before the reply arrives, so the handler's next call asks the
			// following plant.
			String action = Misc.printf2Str("&action=queryWarnPlantsV2&pid=%s&sdate=%s&edate=%s&page=0&pagesize=0",
					Utils.plantdatas.get(index++).getPid(), URLEncoder.encode(sdate, "UTF-8"), URLEncoder.encode(edate, "UTF-8"));
			queryurl = Utils.fomaturl(this, action);
		} catch (Exception x) {
			x.printStackTrace();
		}
		// Each request is matched back to this screen through the hash code of queryurl.
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, handler, queryurl, false, "");
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != queryurl.hashCode()) {
				return;
			}
			try {
				JSONObject object = new JSONObject(msg.obj.toString());
				// A reply whose desc is not WS_ERR_NONE adds nothing, and the chain still goes on
				// to the next plant.
				if (object.optString("desc").equals("WS_ERR_NONE")) {
					List<DeviceWarningBean> msgs = Misc.json2type(object.optJSONObject("dat").optJSONArray("msgs").toString(),
							new TypeToken<List<DeviceWarningBean>>() {}.getType());
					found.addAll(msgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after both good and failed replies, so a single bad plant does not stop the
			// chain.
			next();
		}
	};
}
