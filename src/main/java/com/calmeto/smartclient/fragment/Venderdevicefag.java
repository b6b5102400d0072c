/*
 * Shows a vendor's device list with a status pie chart, and lets the user filter by device type
 * and status, search by PN or name, page through results and open a device. Every server call goes
 * through NetWorkUtil with the shared handler. Each reply is matched by comparing msg.what with
 * the hashCode of the URL last stored for that request kind, so each URL field is written before
 * its request is sent. Loading runs as a chain, each step started from the previous reply: the
 * total count, then three per-status counts that feed the chart, then a device page, then one
 * plant-info call per row, then one account-info call per row. The fields index, page, deviceindex
 * and devicedata are shared by that chain and by the click handlers, which reset them before a new
 * load.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.NibainqiinfoAct;
import com.calmeto.smartclient.VenderEddevice;
import com.calmeto.smartclient.adapter.Venderdeviceadapter;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.bean.VenderdeviceBean;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.PieChart;
import com.calmeto.smartclient.ui.SpinnerPopwindow;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the XListView listener in onCreateView; only onLoadMore does work, onRefresh is
 * empty.
 */
public class Venderdevicefag extends Fragment implements XListView.IXListViewListener {
	private TextView sousuo;
	private EditText edtext;
	private TextView status;
	private Context context;
	/**
	 * Entries for the type menu; their order matches the positions 0 to 4 that itemClickListener
	 * turns into type codes.
	 */
	private List<Popbean> typle = new ArrayList<Popbean>();
	/**
	 * Three status entries for the device_typle menu; the next list holds the two search-field
	 * entries.
	 */
	private List<Popbean> satatus = new ArrayList<Popbean>();
	private List<Popbean> query = new ArrayList<Popbean>();
	private RelativeLayout xiugailay, addlay;
	private TextView devicetyple_tv;
	private RelativeLayout center_lay;
	private LinearLayout device_typle, check_typle;
	private TextView query_typle;
	private SpinnerPopwindow mSpinerPopWindow;
	private PieChart piechar;
	private XListView listview;
	private Venderdeviceadapter adapter;
	private TextView zcbi, zcsums, jgbi, jgsums, gzbi, gzsums, lxbi, lxsums;
	private boolean ignorestatus = true, ignoretyple = true;
	/**
	 * devicetyple starts at the code for position 0 of the type menu, so the first load matches
	 * the first menu entry. querytyple 0 searches by pn and 1 by alias. deviceindex steps 0, 1, 2
	 * through the per-status count requests.
	 */
	private int devicetyple = 0x0200, querytyple = 0, devicestatus = 0x00, deviceindex = 0;
	/**
	 * Backs the adapter directly: rows are appended on each page reply and cleared before a new
	 * search or filter, and the adapter is told of changes through notifyDataSetChanged.
	 */
	private List<VenderdeviceBean> devicedata = new ArrayList<VenderdeviceBean>();
	/**
	 * index is the row cursor of the plant and account chains; totalsize is the server total for
	 * the current filter; alarmsize is derived from the other counts rather than fetched.
	 */
	private int totalsize = 0, index = 0, popwindowindex = 0, zcsize, alarmsize, errorsize, unlinesize, alldevicesize;
	private CustomProgressDialog dialog;
	/**
	 * Details of the last tapped row, read by the permission-reply branch to fill the intent
	 * extras.
	 */
	String devicesn = "", devicepn = "", devicecode = "", devicename = "", deviceaddr = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for adapter, dialog, URL building and preferences, all of which run after attach.
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View venderdevice = inflater.inflate(R.layout.venderdevice, container, false);
		sousuo = (TextView) venderdevice.findViewById(R.id.sousuo);
		edtext = (EditText) venderdevice.findViewById(R.id.edtext);
		status = (TextView) venderdevice.findViewById(R.id.status);
		query_typle = (TextView) venderdevice.findViewById(R.id.query_typle);
		xiugailay = (RelativeLayout) venderdevice.findViewById(R.id.xiugailay);
		addlay = (RelativeLayout) venderdevice.findViewById(R.id.addlay);
		devicetyple_tv = (TextView) venderdevice.findViewById(R.id.devicetyple_tv);
		center_lay = (RelativeLayout) venderdevice.findViewById(R.id.center_lay);
		check_typle = (LinearLayout) venderdevice.findViewById(R.id.check_typle);
		piechar = (PieChart) venderdevice.findViewById(R.id.piechar);
		zcbi = (TextView) venderdevice.findViewById(R.id.zcbi);
		zcsums = (TextView) venderdevice.findViewById(R.id.zcsums);
		jgbi = (TextView) venderdevice.findViewById(R.id.jgbi);
		jgsums = (TextView) venderdevice.findViewById(R.id.jgsums);
		gzbi = (TextView) venderdevice.findViewById(R.id.gzbi);
		gzsums = (TextView) venderdevice.findViewById(R.id.gzsums);
		lxbi = (TextView) venderdevice.findViewById(R.id.lxbi);
		lxsums = (TextView) venderdevice.findViewById(R.id.lxsums);
		device_typle = (LinearLayout) venderdevice.findViewById(R.id.device_typle);
		// 在拿数据之前初始化数据
		listview = (XListView) venderdevice.findViewById(R.id.listview);
		adapter = new Venderdeviceadapter(context, devicedata);
		listview.setAdapter(adapter);
		// Both start disabled; the device-page reply enables them once the server total exceeds
		// what is loaded.
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		listview.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		listview.setXListViewListener(this);

		// This dialog is dismissed only at the end of a load chain, when no rows remain to look
		// up, or by a successful permission reply.
		dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming), R.anim.frame);
		dialog.show();

		// Menu lists are filled before any menu can be opened.
		initdata();
		setOnclick();
		// Starts the count chain, which ends by loading the first device page.
		queryDeviceCount();// 查询所有设备的 信息
		// The add button is hidden unless the stored venderrol is 2; INVISIBLE keeps its space in
		// the layout.
		if (SharedPreferencesUtils.getsum(context, "venderrol") != 2) {
			addlay.setVisibility(View.INVISIBLE);
		}
		return venderdevice;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each menu click builds a new SpinnerPopwindow and records popwindowindex so the shared
	 * itemClickListener knows which list was shown.
	 */
	private void setOnclick() {// 设置监听
		center_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinerPopWindow = new SpinnerPopwindow(context, typle, itemClickListener);
				mSpinerPopWindow.setOnDismissListener(dismissListener);
				mSpinerPopWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
				mSpinerPopWindow.showAsDropDown(center_lay);
				popwindowindex = 0;
			}
		});

		check_typle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinerPopWindow = new SpinnerPopwindow(context, query, itemClickListener);
				mSpinerPopWindow.setOnDismissListener(dismissListener);
				mSpinerPopWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
				mSpinerPopWindow.showAsDropDown(check_typle);
				popwindowindex = 1;
			}
		});

		device_typle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinerPopWindow = new SpinnerPopwindow(context, satatus, itemClickListener);
				mSpinerPopWindow.setOnDismissListener(dismissListener);
				mSpinerPopWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
				mSpinerPopWindow.showAsDropDown(device_typle);
				popwindowindex = 2;
			}
		});

		addlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add button only broadcasts an intent with action "action"; whatever receives
				// it decides what happens.
				Intent i = new Intent("action");
				context.sendBroadcast(i);
			}
		});

		xiugailay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VenderEddevice.class);
				startActivity(intent);
			}
		});

		sousuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting index and page and clearing rows makes the results replace the list.
				// The reply is handled by the queryDevicesurl branch, because queryDevicesbyquery
				// writes that same field.
				index = page = 0;
				devicedata.clear();
				String str = edtext.getText().toString();
				queryDevicesbyquery(querytyple, str);
				adapter.notifyDataSetChanged();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not treated as a data row, so rows are read at position - 1.
				if (position != 0) {
					int uid = devicedata.get(position - 1).getUid();
					// The reply branch for this request reads the device fields set just below to
					// build its intent.
					QueryapplyBrowsePermission(uid);
					devicesn = devicedata.get(position - 1).getSn();
					devicepn = devicedata.get(position - 1).getCollector();
					devicecode = devicedata.get(position - 1).getTyple() + "";
					devicename = devicedata.get(position - 1).getName();
					deviceaddr = devicedata.get(position - 1).getDeviceadr() + "";
				}
			}
		});
	}

	/**
	 * Each list is filled only while empty; the lists are fields, so re-creating the view does not
	 * add duplicate entries.
	 */
	private void initdata() {
		if (typle.size() == 0) {
			Popbean bean = new Popbean();
			bean.setDrawable(getResources().getDrawable(R.drawable.nibainqi));
			bean.setName(context.getResources().getString(R.string.nibianqi));
			typle.add(bean);

			Popbean bean2 = new Popbean();
			bean2.setDrawable(getResources().getDrawable(R.drawable.huanjing_imv));
			bean2.setName(context.getResources().getString(R.string.jianceyi));
			typle.add(bean2);

			Popbean bean3 = new Popbean();
			bean3.setDrawable(getResources().getDrawable(R.drawable.dianbiao_imv));
			bean3.setName(context.getResources().getString(R.string.dianbiao));
			typle.add(bean3);

			Popbean bean4 = new Popbean();
			bean4.setDrawable(getResources().getDrawable(R.drawable.huiliuxiang_imv));
			bean4.setName(context.getResources().getString(R.string.huiliuxiang));
			typle.add(bean4);

			Popbean bean5 = new Popbean();
			bean5.setDrawable(getResources().getDrawable(R.drawable.fanggudao_imv));
			bean5.setName(context.getResources().getString(R.string.fanggudao));
			typle.add(bean5);
		}

		if (satatus.size() == 0) {
			Popbean bean = new Popbean();
			bean.setName(getResources().getString(R.string.zc));
			bean.setDrawable(getResources().getDrawable(R.drawable.greenyuandian));
			satatus.add(bean);

			Popbean bean1 = new Popbean();
			bean1.setName(getResources().getString(R.string.gz));
			bean1.setDrawable(getResources().getDrawable(R.drawable.redyuandian));
			satatus.add(bean1);

			Popbean bean2 = new Popbean();
			bean2.setName(getResources().getString(R.string.lx));
			bean2.setDrawable(getResources().getDrawable(R.drawable.huiseyuandian));
			satatus.add(bean2);
		}

		if (query.size() == 0) {
			Popbean bean = new Popbean();
			// Position 0 (PN) maps to querytyple 0 and position 1 (name) to 1.
			bean.setName("PN");
			bean.setDrawable(null);
			query.add(bean);
			Popbean bean1 = new Popbean();
			bean1.setName(getResources().getString(R.string.name));
			bean1.setDrawable(null);
			query.add(bean1);
		}
	}

	/**
	 * Does nothing on dismiss; it is attached to every menu.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
		}
	};

	/**
	 * Shared by all three menus; popwindowindex picks the branch.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mSpinerPopWindow.dismiss();
			// The search-field menu (1) reloads nothing, so it keeps the list's place and shows no
			// dialog.
			if (popwindowindex != 1) {
				index = 0;
				page = 0;
				dialog.show();
			}
			if (popwindowindex == 0) {
				devicetyple_tv.setText(typle.get(position).getName());
				devicedata.clear();
				// Menu position selects the type code; for example entry 3 sets 0x0500. A position
				// outside 0 to 4 keeps the previous code.
				if (position == 0) {
					devicetyple = 0x0200;
				} else if (position == 1) {
					devicetyple = 0x0300;
				} else if (position == 2) {
					devicetyple = 0x0400;
				} else if (position == 3) {
					devicetyple = 0x0500;
				} else if (position == 4) {
					devicetyple = 0x0A00;
				}
				queryDevices();
				adapter.notifyDataSetChanged();
			}

			// Only changes which parameter the next search sends; nothing is reloaded.
			if (popwindowindex == 1) {
				query_typle.setText(query.get(position).getName());
				if (position == 0) {
					querytyple = 0;
				} else {
					querytyple = 1;
				}
			}
			if (popwindowindex == 2) {
				status.setText(satatus.get(position).getName());
				// Position 1 sends 0x02 and position 2 sends 0x01, so the codes do not follow list
				// order.
				if (position == 0) {
					devicestatus = 0x00;
				} else if (position == 1) {
					devicestatus = 0x02;
				} else if (position == 2) {
					devicestatus = 0x01;
				}
				queryDevices();
				devicedata.clear();
				adapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * pagesize is sent with each list request; the paging checks in the handler and onLoadMore
	 * multiply by 10, matching it.
	 */
	private int page = 0, pagesize = 10;
	String queryDevicesurl = "";

	/**
	 * Uses the current page, type and status; the reply appends to devicedata rather than
	 * replacing it.
	 */
	private void queryDevices() {
		String action = Misc.printf2Str("&action=queryDevices&page=%s&pagesize=%s&devtype=%s&status=%s", page,
				pagesize, devicetyple, devicestatus);
		queryDevicesurl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryDevicesurl, false, "电站数据加载中...");
	}

	String queryDevicesbyquery = "";

	private void queryDevicesbyquery(int x, String str) {
		String action;
		// For x 0 the text is sent unencoded as pn; otherwise it is URL-encoded as UTF-8 and sent
		// as alias, and if encoding throws, the raw text is used.
		if (x == 0) {
			action = Misc.printf2Str("&action=queryDevices&page=%s&pagesize=%s&devtype=%s&status=%s&pn=%s",
					page, pagesize, devicetyple, devicestatus, str);
		} else {
			try {
				str = URLEncoder.encode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			action = Misc.printf2Str("&action=queryDevices&page=%s&pagesize=%s&devtype=%s&status=%s&alias=%s",
					page, pagesize, devicetyple, devicestatus, str);
		}

		queryDevicesurl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryDevicesurl, false, "电站数据加载中...");
	}

	String queryDeviceCounturl = "";

	private void queryDeviceCount() {
		String action = Misc.printf2Str("&action=queryDeviceCount", "");
		queryDeviceCounturl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryDeviceCounturl, false, "电站数据加载中...");
	}

	String queryDeviceCountbystatusurl = "";

	/**
	 * Called with deviceindex 0, 1, 2; the handler stores those replies as normal, offline and
	 * error counts in that order.
	 */
	private void queryDeviceCountbystatus(int status) {
		String action = Misc.printf2Str("&action=queryDeviceCount&status=%s", status);
		queryDeviceCountbystatusurl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryDeviceCountbystatusurl, false,
				"电站数据加载中...");
	}

	String queryPlantInfourl = "";

	/**
	 * Looks up the plant of row index; any exception, such as index past the end of devicedata, is
	 * caught and ignored, and then no request is sent.
	 */
	private void queryPlantInfo()  {
		try {
			int pid = devicedata.get(index).getPid();
			String action = Misc.printf2Str("&action=queryPlantInfo&plantid=%s", pid);
			queryPlantInfourl = Utils.venderfomaturl(context, action);
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryPlantInfourl, false,
					"电站数据加载中...");
		} catch (Exception e) {
		}
	}

	String queryAccountInfourl = "";

	/**
	 * Same pattern as queryPlantInfo, for the account of row index.
	 */
	private void queryAccountInfo() {
		try {
			int uid = devicedata.get(index).getUid();
			String action = Misc.printf2Str("&action=queryAccountInfo&uid=%s", uid);
			queryAccountInfourl = Utils.venderfomaturl(context, action);
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryAccountInfourl, false,
					"电站数据加载中...");
		} catch (Exception e) {
		}
	}

	String applyBrowsePermissionurl = "";

	private void QueryapplyBrowsePermission(int uid) {
		String action = Misc.printf2Str("&action=applyBrowsePermission&uid=%s", uid);
		applyBrowsePermissionurl = Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, applyBrowsePermissionurl, false,
				"电站数据加载中...");
	}

	/**
	 * Replies are routed by msg.what against the hashCode of each stored URL; queryDevicesbyquery
	 * replies share the queryDevicesurl branch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == queryDeviceCounturl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject ob = object.optJSONObject("dat");
						int alldevice = ob.optInt("count");
						alldevicesize = alldevice;
					}
					// The chain goes on even when desc is not ERR_NONE; alldevicesize then keeps
					// its previous value.
					queryDeviceCountbystatus(deviceindex);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (msg.what == queryDeviceCountbystatusurl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject ob = object.optJSONObject("dat");
						int device = ob.optInt("count");
						// Each success stores one count and asks for the next status; after index
						// 2 the chart is drawn and the first page is loaded.
						if (deviceindex == 0) {
							zcsize = device;
							deviceindex = 1;
							queryDeviceCountbystatus(deviceindex);
						} else if (deviceindex == 1) {
							unlinesize = device;
							deviceindex = 2;
							queryDeviceCountbystatus(deviceindex);
						} else if (deviceindex == 2) {
							errorsize = device;
							// Alarm count is the remainder, e.g. 20 total, 12 normal, 3 offline, 2
							// error gives 3.
							alarmsize = alldevicesize - errorsize - unlinesize - zcsize;
							int[] yy = { zcsize, alarmsize, errorsize, unlinesize };
							piechar.initview(yy, true);
							queryDevices();
						}

					} else {
						// A failed status reply ends the chain early with the counts gathered so
						// far.
						alarmsize = alldevicesize - errorsize - unlinesize - zcsize;
						int[] yy = { zcsize, alarmsize, errorsize, unlinesize };
						piechar.initview(yy, true);
						queryDevices();
					}

					// Labels are refreshed after every status reply, so they show partial counts
					// while the chain runs.
					zcbi.setText(myPercent(zcsize, alldevicesize));
					zcsums.setText(zcsize + "");

					jgbi.setText(myPercent(alarmsize, alldevicesize));
					jgsums.setText(alarmsize + "");

					gzbi.setText(myPercent(errorsize, alldevicesize));
					gzsums.setText(errorsize + "");

					lxbi.setText(myPercent(unlinesize, alldevicesize));
					lxsums.setText(unlinesize + "");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (queryDevicesurl.hashCode() == msg.what) {
				try {
					JSONObject object;
					object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						JSONArray device = obj.optJSONArray("device");
						int total = obj.optInt("total");
						totalsize = total;
						// Example: total 25 at page 0 gives 25 > 10, so pull and load-more are
						// enabled.
						if (totalsize > (page + 1) * 10) {
							listview.setPullRefreshEnable(true);
							listview.setPullLoadEnable(true);
						}

						for (int i = 0; i < device.length(); i++) {
							VenderdeviceBean bean = new VenderdeviceBean();
							JSONObject ob = device.optJSONObject(i);
							String pn = ob.optString("pn");
							String sn = ob.optString("sn");
							int uid = ob.optInt("uid");
							int pid = ob.optInt("pid");
							int status = ob.optInt("status");
							String name = ob.optString("alias");
							int devcode = ob.optInt("devcode");
							int devaddr = ob.optInt("devaddr");
							bean.setName(name);
							bean.setUid(uid);
							bean.setSn(sn);
							bean.setStatus(status);
							bean.setTyple(devcode);
							bean.setCollector(pn);
							bean.setPid(pid);
							bean.setDeviceadr(devaddr);
							devicedata.add(bean);
						}
					}
					// Starts the plant chain at index: 0 after a search or filter, but after
					// load-more index equals the old row count, so only new rows get plant names.
					if (index < devicedata.size()) {
						queryPlantInfo();
					} else {
						dialog.dismiss();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (msg.what == queryPlantInfourl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						String name = obj.optString("name");
						devicedata.get(index).setPlant(name);
					}
					// index advances even when the reply is not ERR_NONE, so one failing row does
					// not stop the chain.
					index += 1;
					if (index < devicedata.size()) {
						queryPlantInfo();
					} else {
						// The account chain restarts at 0, so it covers all rows, including
						// earlier pages.
						index = 0;
						queryAccountInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == queryAccountInfourl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						String name = obj.optString("usr");
						devicedata.get(index).setYonghu(name);
					}
					index += 1;
					if (index < devicedata.size()) {
						queryAccountInfo();
					} else {
						listview.stopLoadMore();
						listview.stopRefresh();
						// Pull-refresh is turned off while load-more stays on as long as more rows
						// remain.
						if (totalsize > (page + 1) * 10) {
							listview.setPullRefreshEnable(false);
							listview.setPullLoadEnable(true);
						}
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (applyBrowsePermissionurl.hashCode() == msg.what) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// On success the reply's token, secret and whole dat string are stored in
					// shared preferences before the device screen is opened.
					if (object.optString("desc").equals("ERR_NONE")) {
						if (dialog != null) {
							dialog.dismiss();
						}
						SharedPreferencesUtils.setData(context, "token", object.optJSONObject("dat").optString("token"));
						SharedPreferencesUtils.setData(context, "secret", object.optJSONObject("dat").optString("secret"));
						SharedPreferencesUtils.setData(context, "dat", object.optString("dat").toString());
						Intent intent = new Intent();
						// Only the 0x0200 branch sets extras and a target class; the other
						// branches contain no statements.
						if (devicetyple == 0x0200) {
							intent.putExtra("devicesn", devicesn);
							intent.putExtra("devicepn", devicepn);
							intent.putExtra("devicecode", devicecode);
							intent.putExtra("devicename", devicename);
							intent.putExtra("deviceaddr", deviceaddr);
							intent.setClass(context, NibainqiinfoAct.class);
						} else if (devicetyple == 0x0300) {// 检测仪

						} else if (devicetyple == 0x0400) {// 电表

						} else if (devicetyple == 0x0500) {// 回流箱

						} else if (devicetyple == 0x0A00) {// 防孤岛装置

						}
						context.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
	};

	/**
	 * 主要是用在用float类型来表示百分比时，生成的百分比数据
	 * 
	 * @param y
	 * @param z
	 * @return
	 */
	public static String myPercent(int y, int z) {
		// Formats y / z with one decimal, e.g. 3 and 12 give 0.25 and "25.0%". The pattern has no
		// required integer digit, so 1 and 1000 format as ".1%", which the check below turns into
		// "0.1%". A z of 0 is not special-cased.
		String baifenbi = "";// 接受百分比的值
		double baiy = y * 1.0;
		double baiz = z * 1.0;
		double fen = baiy / baiz;
		DecimalFormat df1 = new DecimalFormat("##.0%"); // 百分比格式，保留1位小数
		baifenbi = df1.format(fen);
		if (baifenbi.indexOf(".") == 0) {
			baifenbi = "0" + baifenbi;
		}
		return baifenbi;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Waits 200 ms on the handler before advancing the page and deciding whether to load.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = page + 1;
				// page is advanced before the check. With total 25, page goes 1 and then 2 and a
				// request is sent each time (25 > 10 and 25 > 20); at page 3, 25 > 30 fails, so
				// loading stops and load-more is turned off.
				if (totalsize > page * 10) {
					queryDevices();
				} else {
					listview.stopLoadMore();
					listview.setPullLoadEnable(false);
				}
			}
		}, 200);
	}

}
