/*
 * Shows a paged list of plants fetched from the server, ten per page, with a status filter picked
 * from a drop-down popup and a name search typed into an edit box. After initview wires the views,
 * each query method builds an action string, stores the resulting URL in queryPlantListUrl and
 * starts a request whose reply reaches handler, which parses the plants into data and refreshes
 * the adapter. The fields page, toal, plantname, status and ignorestatus are shared between the
 * query methods, the pull-to-refresh callbacks and the handler. A non-null plantname keeps refresh
 * and load-more in name-search mode, and tapping a row opens the detail screen for that plant.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.AddPlantAct;
import com.calmeto.smartclient.PlantInformationAct;
import com.calmeto.smartclient.adapter.Plantlistadapter;
import com.calmeto.smartclient.bean.Plantlistbean;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plantlistview extends LinearLayout implements
		XListView.IXListViewListener {
	/**
	 * Sort order codes for queryPlantList. Every caller shown passes 0, which sorts by plant name
	 * ascending when a status filter is used and sends no orderBy when none is.
	 */
	private static final int ORDER_BY_NAME_ASC = 0;
	private static final int ORDER_BY_NAME_DESC = 1;
	private static final int ORDER_BY_INSTALL_ASC = 2;
	private static final int ORDER_BY_INSTALL_DESC = 3;
	/**
	 * Status codes sent as the status query parameter. The drop-down maps position 0 to
	 * STATUS_ONLINE, 1 to STATUS_WARNING and 2 to STATUS_OFFLINE.
	 */
	private static final int STATUS_ONLINE = 0;
	private static final int STATUS_OFFLINE = 1;
	private static final int STATUS_WARNING = 4;
	/**
	 * When true, queries carry the status filter held in status. When false, as on first load or
	 * after picking the last drop-down entry, every plant is listed.
	 */
	private boolean ignorestatus;
	private TextView time;
	private LinearLayout lay1;
	private TextView plant;
	private SpinnerPopwindow mSpinerPopWindow;
	private Context context;
	private ImageButton plantxiala;
	private ImageButton top_rightview;
	private Plantlistadapter adapter;
	/**
	 * Rows shown by the adapter. They are cleared when page 0 arrives or a new search starts, and
	 * each later page is appended.
	 */
	public List<Plantlistbean> data = new ArrayList<Plantlistbean>();
	private XListView lv;
	private EditText plant_ed;
	CustomProgressDialog dialog;
	/**
	 * Total plant count from the last successful reply, used to decide whether another page
	 * exists.
	 */
	int toal = 0;

	List<Popbean> list;

	public Plantlistview(Context context) {
		super(context);
		this.setContentView();
	}

	public Plantlistview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setContentView();
	}

	void setContentView() {
		View.inflate(this.getContext(), R.layout.plantlist, this);
	}

	/**
	 * Must run once before any refresh, load-more or popup use, because it creates the popup, the
	 * list view and the adapter those paths rely on.
	 */
	public void initview(final Context context) {
		this.context = context;
		// initData has to fill list first because the popup is built from it on the next lines.
		initData();
		lay1 = (LinearLayout) findViewById(R.id.lay1);
		mSpinerPopWindow = new SpinnerPopwindow(context, list, itemClickListener);
		mSpinerPopWindow.setOnDismissListener(dismissListener);
		plant = (TextView) findViewById(R.id.plant);
		plant_ed = (EditText) findViewById(R.id.queryplant_ed);
		top_rightview = (ImageButton) findViewById(R.id.abbbtn);
		top_rightview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
							Intent intent = new Intent(context, AddPlantAct.class);
							context.startActivity(intent);

			}
		});

		lay1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				plantXialaClick();
			}
		});
		plant_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Any editor action starts a new name search from page 0, and the name is
				// URL-encoded before it goes into the query string. Even an empty box leaves
				// plantname non-null, so later refreshes and loads stay in name-search mode.
				plantname = plant_ed.getText().toString();
				data.clear();
				try {
					plantname = URLEncoder.encode(plantname, "UTF-8");
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
				index = 0;
				page = 0;
				queryPlantByName();
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		time = (TextView) findViewById(R.id.time);
		lv = (XListView) findViewById(R.id.lv);
		// Load-more stays off until a reply reports more rows than the pages fetched so far.
		lv.setPullLoadEnable(false);
		lv.setXListViewListener(this);
		plantxiala = (ImageButton) findViewById(R.id.plant_xiala);
		plantxiala.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				plantXialaClick();
			}
		});
		adapter = new Plantlistadapter(data, context);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				Log.e("dwb", "arg2:" + arg2 + "size:" + data.size());
				// List positions are one ahead of data indexes: position 0 opens nothing, and
				// position 3 opens data[2].
				if (arg2 != 0) {
					// The tapped plant's status is saved to shared preferences under "status"
					// before the detail screen opens with its pid as the "qid" extra.
					SharedPreferencesUtils.setsum(context, "status", data.get(arg2 - 1).getStatus());
					Intent intent = new Intent();
					intent.putExtra("qid", data.get(arg2 - 1).getPid());
					intent.setClass(context, PlantInformationAct.class);
					context.startActivity(intent);
				}
			}
		});
		// The first load lists every plant from page 0 and shows a progress dialog, which handler
		// dismisses once it processes a matching reply.
		if (data.size() == 0) {
			queryPlantList(false, 0, 0);
			dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming),
					R.anim.frame);
			dialog.show();
		}
	}

	/**
	 * Builds the four drop-down entries. Their order fixes the positions handled in
	 * itemClickListener, where position 3 means no status filter.
	 */
	private void initData() {
		list = new ArrayList<Popbean>();
		Popbean bean = new Popbean();
		bean.setName(getResources().getString(R.string.zcplant));
		bean.setDrawable(getResources().getDrawable(R.drawable.greenyuandian));
		list.add(bean);
		bean = new Popbean();
		bean.setName(getResources().getString(R.string.ycplant));
		bean.setDrawable(getResources().getDrawable(R.drawable.redyuandian));
		list.add(bean);
		bean = new Popbean();
		bean.setName(getResources().getString(R.string.lxplant));
		bean.setDrawable(getResources().getDrawable(R.drawable.huiseyuandian));
		list.add(bean);
		bean = new Popbean();
		bean.setName(getResources().getString(R.string.allplant));
		bean.setDrawable(getResources().getDrawable(R.drawable.all));
		list.add(bean);
	}

	/**
	 * Builds a webQueryPlants action for the current page with ten rows per page, adding status
	 * and sort only when isstatus is true. For example, isstatus true, orderBy 0, status 4 and
	 * page 1 give status 4, orderBy ascPlantName and page 1.
	 */
	private void queryPlantList(boolean isstatus, int orderBy, int status) {
		String action = "";
		if (isstatus) {
			if (orderBy == ORDER_BY_NAME_ASC) {
				action = Misc.printf2Str(
						"&action=webQueryPlants&status=%s&orderBy=%s&page=%s&pagesize=10",
						status, "ascPlantName", page);
			}
			if (orderBy == ORDER_BY_NAME_DESC) {
				action = Misc.printf2Str(
						"&action=webQueryPlants&status=%s&orderBy=%s&page=%s&pagesize=10",
						status, "descPlantName", page);
			}
			if (orderBy == ORDER_BY_INSTALL_ASC) {
				action = Misc.printf2Str(
						"&action=webQueryPlants&status=%s&orderBy=%s&page=%s&pagesize=10",
						status, "ascInstall", page);
			}
			if (orderBy == ORDER_BY_INSTALL_DESC) {
				action = Misc.printf2Str(
						"&action=webQueryPlants&status=%s&orderBy=%s&page=%s&pagesize=10",
						status, "descInstall", page);
			}
		} else {
			action = Misc.printf2Str(
					"&action=webQueryPlants&page=%s&pagesize=10", page);

			if (orderBy == ORDER_BY_INSTALL_ASC) {
				action = Misc.printf2Str(
						"&action=webQueryPlants&orderBy=%s&page=%s&pagesize=10",
						"ascPlantName", page);
			}
			if (orderBy == ORDER_BY_NAME_DESC) {
				action = Misc.printf2Str(
						"&action=webQueryPlants&orderBy=%s&page=%s&pagesize=10",
						"descPlantName", page);
			}
			if (orderBy == ORDER_BY_INSTALL_ASC) {
				action = Misc.printf2Str(
						"&action=webQueryPlants&orderBy=%s&page=%s&pagesize=10",
						"ascInstall", page);
			}
			if (orderBy == ORDER_BY_INSTALL_DESC) {
				action = Misc.printf2Str(
						"&action=webQueryPlants&orderBy=%s&page=%s&pagesize=10",
						"descInstall", page);
			}

		}

		// The URL is kept in queryPlantListUrl because handler accepts only a reply whose what
		// equals this URL's hash.
		queryPlantListUrl = Utils.ownervenderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryPlantListUrl, false, "电站数据加载中...");
	}

	/**
	 * Queries by the already URL-encoded plantname for the current page, with no status filter or
	 * sort.
	 */
	private void queryPlantByName() {
		String action = Misc.printf2Str(
				"&action=webQueryPlants&plantName=%s&page=%s&pagesize=10",
				plantname, page);

		queryPlantListUrl = Utils.ownervenderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryPlantListUrl, false, "");
	}

	@Override
	public void onRefresh() {
		// A refresh reloads page 0 with the current filter, or of the name search while one is
		// shown. Load-more stays off until the reply shows there are more rows.
		index = 0;
		page = 0;
		lv.stopLoadMore();
		lv.setPullLoadEnable(false);
		if (plantname != null) {
			queryPlantByName();
		} else {
			queryPlantList(ignorestatus, 0, status);
		}
	}

	@Override
	public void onLoadMore() {
		// The page is advanced first. Then page*10 is the first row it would fetch. With total 20,
		// page 2 gives 20, which is not below 20, so no request is sent. A name search shown
		// pages on with the same name.
		page = page + 1;
		int all = page * 10;
		if (all < toal) {
			if (plantname != null) {
				queryPlantByName();
			} else {
				queryPlantList(ignorestatus, 0, status);
			}
		} else {
			lv.setPullLoadEnable(false);
		}
	}

	private int status;
	String plantname;
	private String queryPlantListUrl = "";
	int page = 0;
	int index = 0;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a message whose what equals the hash of the latest request URL is handled. Any
			// other message is ignored.
			if (msg.what == queryPlantListUrl.hashCode()) {
				try {
					// Both pull indicators stop on any matching reply, even one whose desc is not
					// ERR_NONE.
					lv.stopLoadMore();
					lv.stopRefresh();
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						// A reply for page 0 replaces the rows, while replies for later pages
						// append to them.
						if (page == 0) {
							data.clear();
							lv.setRefreshTime(Utils.DateFormat(
									"yyyy-MM-dd HH:mm:ss", new Date()));
						}
						JSONObject obj = object.optJSONObject("dat");
						toal = obj.optInt("total");
						
						
						lv.setPullRefreshEnable(true);
						
						// Load-more stays on only while rows remain beyond this page. With total
						// 25, page 1 covers 20 and keeps it on, and page 2 covers 30 and turns it
						// off.
						if (toal <= (page + 1) * 10) {
							lv.setPullLoadEnable(false);
						} else {
							lv.setPullLoadEnable(true);
						}
						JSONArray array = obj.optJSONArray("plant");
						for (int i = 0; i < array.length(); i++) {
							
							Plantlistbean bean = new Plantlistbean();
							JSONObject ob = array.optJSONObject(i);
							// optInt returns 0 for a missing pid or uid, so such a plant gets the
							// id "0".
							String pid = ob.optInt("pid") + "";
							bean.setPid(pid);
							String uid = ob.optInt("uid") + "";
							bean.setUid(uid);
							String name = ob.optString("name");
							bean.setName(name);
							int status = ob.optInt("status");
							bean.setStatus(status);
							String imageviewpath = ob.optString("picSmall");
							bean.setImageviewpath(imageviewpath);

							String energy = ob.optString("energy");
							// Keeps one digit after the decimal point: "12.345" becomes "12.3", "12"
							// stays "12".
							String daycount = Utils.cutDecimals(energy, 1);
							bean.setDaycount(daycount);
							String outputPower = ob.optString("outputPower");
							outputPower = Utils.cutDecimals(outputPower, 1);
							bean.setSimplegl(outputPower);
							JSONObject adre = ob.optJSONObject("address");
							String add = "";
							if (adre != null) {
								if (adre.optString("province") != null
										&& !adre.optString("province").equals(
												"")) {

									add = adre.optString("province");
								}
								if (adre.optString("city") != null
										&& !adre.optString("city").equals("")) {

									add += adre.optString("city");
								}
								if (adre.optString("county") != null
										&& !adre.optString("county").equals(
												"")) {

									add += adre.optString("county");
								}
								if (adre.optString("town") != null
										&& !adre.optString("town").equals("")) {

									add += adre.optString("town");
								}
								if (adre.optString("address") != null
										&& !adre.optString("address").equals(
												"")) {

									add += adre.optString("address");
								}
								
							}
							JSONObject profit = ob.optJSONObject("profit");
							// A missing profit object is replaced by an empty one. Unit profit
							// then becomes an empty string, and currency falls back to ¥.
							if (profit == null) {
								profit = new JSONObject();
							}
							bean.setProfit_money(profit.optString("unitProfit"));
							bean.setCurrency(profit.optString("currency", "¥"));
							// Today's income is energy times unit profit, cut to one decimal.
							// Energy "12.5" and profit "2.0" give "25.0". A missing or empty
							// figure counts as 0.
							float yy=(float) profit.optDouble("unitProfit", 0);
							float zz=(float) ob.optDouble("energy", 0);
									zz=zz*yy;
							String daysy=zz+"";
							daysy = daysy.substring(0,
									daysy.indexOf(".") + 2);
							bean.setTodayshouyi(daysy);
							data.add(bean);
						}
						adapter.notifyDataSetChanged();

					}
					// The dialog exists only after the first load from initview. It is closed
					// after any reply that parses as JSON.
					if (null != dialog) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * The popup is sized to lay1's width and dropped below it. Both lay1 and plantxiala call this.
	 */
	private void plantXialaClick() {

		

		mSpinerPopWindow.setWidth(lay1.getWidth());
		mSpinerPopWindow.showAsDropDown(lay1);
	}

	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {

		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Picking an entry clears the rows and resets paging before a fresh page-0 query.
			// Load-more is turned on here, then corrected by the reply's total.
			mSpinerPopWindow.dismiss();
			plant.setText(list.get(pos).getName());
			// The status list replaces any name search.
			plantname = null;
			data.clear();
			index = 0;
			page = 0;
			lv.setPullLoadEnable(true);
			if (pos == 3) {
				plant.setTextColor(getResources().getColor(R.color.text_color));
				ignorestatus = false;
				queryPlantList(ignorestatus, 0, 0);

			}
			if (pos == 0) {
				plant.setTextColor(getResources().getColor(R.color.green));
				status = STATUS_ONLINE;
				ignorestatus = true;
				queryPlantList(ignorestatus, 0, status);
			}
			if (pos == 1) {
				plant.setTextColor(getResources().getColor(R.color.red));
				status = STATUS_WARNING;
				ignorestatus = true;
				queryPlantList(ignorestatus, 0, status);
			}
			if (pos == 2) {
				plant.setTextColor(getResources().getColor(R.color.text_color));
				status = STATUS_OFFLINE;
				ignorestatus = true;
				queryPlantList(ignorestatus, 0, status);
			}

			adapter.notifyDataSetChanged();

		}

	};

}
