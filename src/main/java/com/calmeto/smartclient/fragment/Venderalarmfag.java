/*
 * Builds one query string from the page number and four filter fragments (level, devtype, handle,
 * sn) and sends it through NetWorkUtil. Each fragment is either empty or a ready "&key=value"
 * piece. The Handler matches the reply by the URL's hashCode and fills the shared data list the
 * adapter shows. A filter change or a search calls reload, which resets page to 0 so the reply
 * replaces the list, while pull-up loading increments page and appends. Pull-up stays enabled only
 * while total exceeds the rows held.
 */
package com.calmeto.smartclient.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.Venderalarmadapter;
import com.calmeto.smartclient.bean.DeviceWarningBean;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.SpinnerPopwindow;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.vender.MonthAlarmAct;
import com.calmeto.smartclient.xlistview.XListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 告警: the warnings of the vendor's plants, newest first, ten a page, filtered by level, device
 * type and handled state or searched by device SN. topleftview opens the month statistics.
 */
public class Venderalarmfag extends Fragment implements XListView.IXListViewListener {
	/**
	 * Set in onAttach, so it is null before the fragment is attached; onCreateView relies on it.
	 */
	private Context context;
	private CustomProgressDialog dialog;
	private XListView listview;
	private Venderalarmadapter adapter;
	/**
	 * Shared with the adapter by reference: the handler clears and appends in place, then calls
	 * notifyDataSetChanged.
	 */
	private List<DeviceWarningBean> data = new ArrayList<DeviceWarningBean>();
	private EditText queryedt;
	private TextView jinggaosum, status_typle, alldevice, chuli_typle;
	private View view_shadow;
	private SpinnerPopwindow mSpinerPopWindow;
	private List<Popbean> levels = new ArrayList<Popbean>(), typles = new ArrayList<Popbean>(),
			chulis = new ArrayList<Popbean>();
	/**
	 * Indexed by the device-type menu position. Index 0 is the "all" entry and is never sent, so
	 * the order must match the typles entries added in initdata.
	 */
	private static final int[] DEVTYPES = { 0, Utils.DEVICE_TYPE_INVERTER, Utils.DEVICE_TYPE_ENV_MONITOR,
			Utils.DEVICE_TYPE_SUPPLY_METER, Utils.DEVICE_TYPE_COMBINER_BOX, Utils.DEVICE_TYPE_FANGGUDAO };
	// 0 level menu, 1 device type menu, 2 handled menu
	private int popwindowindex, page, total;
	// the filter parameters as sent, "" for none
	private String level = "", devtype = "", handle = "", sn = "";
	/**
	 * Kept so the handler can match replies: a message is handled only when msg.what equals this
	 * URL's hashCode, so a reply to a superseded URL is ignored.
	 */
	String queryPlantsWarningurl = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vender_alarm, container, false);
		queryedt = (EditText) view.findViewById(R.id.queryedt);
		jinggaosum = (TextView) view.findViewById(R.id.jinggaosum);
		status_typle = (TextView) view.findViewById(R.id.status_typle);
		alldevice = (TextView) view.findViewById(R.id.alldevice);
		chuli_typle = (TextView) view.findViewById(R.id.chuli_typle);
		view_shadow = view.findViewById(R.id.view_shadow);
		listview = (XListView) view.findViewById(R.id.listview);
		listview.setEmptyView(view.findViewById(R.id.tv_no_alarm_tip));
		adapter = new Venderalarmadapter(data, context);
		listview.setAdapter(adapter);
		listview.setPullRefreshEnable(true);
		// Disabled until the first reply shows whether total exceeds the rows loaded.
		listview.setPullLoadEnable(false);
		listview.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		listview.setXListViewListener(this);
		initdata();
		view.findViewById(R.id.status_typle).setOnClickListener(popClick(0, levels));
		view.findViewById(R.id.device_typle).setOnClickListener(popClick(1, typles));
		view.findViewById(R.id.chuli_typle).setOnClickListener(popClick(2, chulis));
		view.findViewById(R.id.toprightview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = queryedt.getText().toString().trim();
				try {
					// An empty box clears the SN filter. Otherwise the text is URL-encoded, so
					// spaces or & in it cannot break the query string. If encoding throws, sn
					// keeps its previous value.
					sn = str.length() == 0 ? "" : "&sn=" + URLEncoder.encode(str, "UTF-8");
				} catch (Exception e) {
				}
				reload();
			}
		});
		view.findViewById(R.id.topleftview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, MonthAlarmAct.class));
			}
		});
		dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.anim.frame);
		reload();
		return view;
	}

	private void initdata() {
		// Guards against adding the menu entries twice when the view is recreated, because the
		// lists are fields that outlive the view.
		if (levels.size() == 0) {
			add(levels, R.string.alltyple, R.drawable.all);
			add(levels, R.string.alarm, R.drawable.alarmyuandian);
			add(levels, R.string.cuowu, R.drawable.guzhangyuandian);
			add(levels, R.string.error, R.drawable.redyuandian);
			add(typles, R.string.alltyple, R.drawable.all);
			add(typles, R.string.nibianqi, R.drawable.nibainqi);
			add(typles, R.string.jianceyi, R.drawable.huanjing_imv);
			add(typles, R.string.dianbiao, R.drawable.dianbiao_imv);
			add(typles, R.string.huiliuxiang, R.drawable.huiliuxiang_imv);
			add(typles, R.string.fanggudao, R.drawable.fanggudao_imv);
			add(chulis, R.string.alltyple, R.drawable.all);
			add(chulis, R.string.unclear, R.drawable.redyuandian);
			add(chulis, R.string.cleared, R.drawable.greenyuandian);
		}
	}

	private void add(List<Popbean> list, int name, int drawable) {
		Popbean bean = new Popbean();
		bean.setName(getResources().getString(name));
		bean.setDrawable(getResources().getDrawable(drawable));
		list.add(bean);
	}

	private View.OnClickListener popClick(final int index, final List<Popbean> list) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each click with the shared itemClickListener;
				// popwindowindex, set below, tells that listener which menu was opened.
				mSpinerPopWindow = new SpinnerPopwindow(context, list, itemClickListener);
				mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						view_shadow.setVisibility(View.GONE);
					}
				});
				mSpinerPopWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
				mSpinerPopWindow.showAsDropDown(v);
				view_shadow.setVisibility(View.VISIBLE);
				// Read by itemClickListener to decide which filter the chosen position sets.
				popwindowindex = index;
			}
		};
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mSpinerPopWindow.dismiss();
			// level 0 alarm, 1 error, 2 fault; handle false = not yet handled
			if (popwindowindex == 0) {
				status_typle.setText(levels.get(position).getName());
				// Position 0 is "all"; later positions map one lower, e.g. the third entry
				// (position 2) sends &level=1.
				level = position == 0 ? "" : "&level=" + (position - 1);
			} else if (popwindowindex == 1) {
				alldevice.setText(typles.get(position).getName());
				devtype = position == 0 ? "" : "&devtype=" + DEVTYPES[position];
			} else {
				chuli_typle.setText(chulis.get(position).getName());
				// Position 1 sends &handle=false and position 2 sends &handle=true, matching the
				// unclear and cleared entries.
				handle = position == 0 ? "" : "&handle=" + (position == 2);
			}
			reload();
		}
	};

	private void reload() {
		// Page 0 makes the handler clear data before it adds the reply's rows.
		page = 0;
		dialog.show();
		queryPlantsWarning();
	}

	private void queryPlantsWarning() {
		// page counts from 0. The filter fragments are appended as they are, so each must be empty
		// or start with &.
		String action = Misc.printf2Str("&action=queryPlantsWarning&page=%s&pagesize=10%s%s%s%s", page, level, devtype,
				handle, sn);
		queryPlantsWarningurl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryPlantsWarningurl, false, "");
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == queryPlantsWarningurl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// On the first page the old rows are dropped even when the reply is an error,
					// which leaves the list empty.
					if (page == 0) {
						data.clear();
						listview.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
					}
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						total = obj.optInt("total");
						JSONArray array = obj.optJSONArray("warning");
						// A reply without a warning array throws here; the catch logs it, and
						// finally still stops the refresh and hides the dialog.
						for (int i = 0; i < array.length(); i++) {
							data.add(Misc.gson.fromJson(array.optJSONObject(i).toString(), DeviceWarningBean.class));
						}
						jinggaosum.setText(total + "");
					}
					// E.g. total 25 with 20 rows held keeps pull-up on; at 25 rows it turns off.
					listview.setPullLoadEnable(total > data.size());
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Always runs, so the pull animations and the dialog end even when parsing
					// fails.
					listview.stopRefresh();
					listview.stopLoadMore();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		page = 0;
		queryPlantsWarning();
	}

	@Override
	public void onLoadMore() {
		// Appends the next page; the handler keeps the existing rows because page is no longer 0.
		page = page + 1;
		queryPlantsWarning();
	}
}
