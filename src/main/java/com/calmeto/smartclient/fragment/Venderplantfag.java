/*
 * Shows a vendor's power plants as a paged, filterable and sortable list, with a summary of plant
 * counts by status, a pie chart and percentages. onViewCreated starts two independent flows on one
 * Handler: a chain of four count requests, each started from the previous one's response, and the
 * first page of the plant list. Every request stores its URL in a field first, and handleMessage
 * routes each response by comparing msg.what with that URL's hashCode. The state shared by the
 * popups, pull-to-refresh and load-more (page, orderBy, status, ignorestatus) decides what each
 * later list request asks for. Tapping a plant requests browse permission, saves the returned
 * token, and then opens the plant's detail screen.
 */
package com.calmeto.smartclient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.PlantInformationAct;
import com.calmeto.smartclient.adapter.VenderplantsAdapter;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.bean.VenderplantBean;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.PieChart;
import com.calmeto.smartclient.ui.SpinnerPopwindow;
import com.calmeto.smartclient.utils.Comparatosdr;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.xlistview.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的电站
 */
public class Venderplantfag extends Fragment implements
		XListView.IXListViewListener {
	/**
	 * Shown when the view is created and on each new filter, sort or plant tap; only the
	 * plant-list and permission responses dismiss it.
	 */
	private CustomProgressDialog dialog;
	private Context context;
	private List<VenderplantBean> data = new ArrayList<VenderplantBean>();
	private XListView lv;
	/**
	 * Wraps plantdata, so plantdata must be changed in place and never replaced.
	 */
	private VenderplantsAdapter adapter;

	/**
	 * Rebuilt on every popup open; itemClickListener dismisses whichever instance was shown last.
	 */
	private SpinnerPopwindow mSpinerPopWindow;
	/**
	 * Sort choices; their row index 0..3 is passed straight through as orderBy.
	 */
	private List<Popbean> paixu = new ArrayList<Popbean>();
	/**
	 * Status choices: row 0 sets no filter, and rows 1, 2 and 3 request status 0, 4 and 1.
	 */
	private List<Popbean> satatus = new ArrayList<Popbean>();

	/**
	 * Set right after a popup is shown and read later by itemClickListener to tell which list the
	 * tapped row belongs to.
	 */
	@SuppressLint("ValidFragment")
	private int typle = 0; // 0 代表第一个 选择状态，1代表第二个 选择排序

	private TextView zcplant;
	private TextView gzplant;
	private TextView lxplant;
	/**
	 * The three status counts are kept across the count chain, so the total response can turn them
	 * into percentages.
	 */
	private int gzplantcount;
	private int lxplantcount;
	private int zcplantcount;
	private int allplantcount;
	private PieChart piechar;
	/**
	 * Total rows the server reports for the current query; onLoadMore compares it with page*10.
	 */
	private int plantall;
	/**
	 * Rows shown in the list; it is cleared whenever a response for page 0 arrives, so a refresh
	 * replaces rows rather than appending them.
	 */
	private List<VenderplantBean> plantdata = new ArrayList<VenderplantBean>();
	private TextView allplant;
	private RelativeLayout leftview, rightview;
	private LinearLayout status_lay, paixu_lay;
	private TextView paixutv;
	private TextView statustv;

	/**
	 * Status sent with list requests while ignorestatus is true; refresh, load-more and re-sorting
	 * reuse it.
	 */
	private int status = 0;
	/**
	 * Set when a row is tapped and read when the permission response arrives, so it must not
	 * change between those two points.
	 */
	private String pid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View venderplant = inflater.inflate(R.layout.vender_plants, container,
				false);
		// Needs context, which onAttach sets earlier in the lifecycle.
		initdata();
		dialog = new CustomProgressDialog(context, getResources().getString(
				R.string.wanming), R.anim.frame);
		dialog.show();

		lv = (XListView) venderplant.findViewById(R.id.listview);
		// 设置 空的View
		RelativeLayout emptyView = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.resultempty, null);
		// setEmptyView only toggles visibility, so the empty view is first added to the list's
		// parent to have somewhere to show.
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ViewGroup parentViewlv = (ViewGroup) lv.getParent();
		parentViewlv.addView(emptyView);
		lv.setEmptyView(emptyView);

		adapter = new VenderplantsAdapter(plantdata, context);
		comparator = new Comparatosdr();
		lv.setAdapter(adapter);
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);
		// Seeds the pull header with the current time; each page-0 response updates it.
		lv.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		lv.setXListViewListener(this);
		statustv = (TextView) venderplant.findViewById(R.id.statustv);
		piechar = (PieChart) venderplant.findViewById(R.id.piechart);
		allplant = (TextView) venderplant.findViewById(R.id.allplantsums);
		zcplant = (TextView) venderplant.findViewById(R.id.zcplantsums);
		gzplant = (TextView) venderplant.findViewById(R.id.gzplantsums);
		lxplant = (TextView) venderplant.findViewById(R.id.lxplantsums);
		allPlantPercentView = (TextView) venderplant
				.findViewById(R.id.all_plant_percent);
		zcPlantPercentView = (TextView) venderplant
				.findViewById(R.id.zc_plant_percent);
		gjPlantPercentView = (TextView) venderplant
				.findViewById(R.id.gj_plant_percent);
		lxPlantPercentView = (TextView) venderplant
				.findViewById(R.id.lx_plant_percent);
		leftview = (RelativeLayout) venderplant.findViewById(R.id.leftview);
		rightview = (RelativeLayout) venderplant.findViewById(R.id.rightview);

		status_lay = (LinearLayout) venderplant.findViewById(R.id.status_lay);
		paixu_lay = (LinearLayout) venderplant.findViewById(R.id.paixu_lay);

		paixutv = (TextView) venderplant.findViewById(R.id.paixutv);
		// Opens the status popup; typle 0 tells itemClickListener to apply the tap as a filter.
		status_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mSpinerPopWindow = new SpinnerPopwindow(context, satatus,
						itemClickListener);
				mSpinerPopWindow.setOnDismissListener(dismissListener);
				mSpinerPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				mSpinerPopWindow.showAsDropDown(status_lay);
				typle = 0;
			}
		});
		// Opens the sort popup, anchored at the same view as the status popup; typle 1 marks taps
		// as sort choices.
		paixu_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSpinerPopWindow = new SpinnerPopwindow(context, paixu,
						itemClickListener);
				mSpinerPopWindow.setOnDismissListener(dismissListener);
				mSpinerPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				mSpinerPopWindow.showAsDropDown(status_lay);
				typle = 1;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list reports positions one ahead of plantdata: position 1 is plantdata index
				// 0, and position 0 does nothing.
				if (position == 0) {

				} else {
					// Saves the tapped plant's status for the detail screen before the permission
					// request goes out.
					SharedPreferencesUtils.setsum(context, "status", plantdata
							.get(position - 1).getStatus());
					pid = plantdata.get(position - 1).getPid();
					int uid = plantdata.get(position - 1).getUid();
					QueryapplyBrowsePermission(uid);
					dialog.show();
				}
			}
		});

		return venderplant;
	}

	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {

		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Each branch below resets to page 0 and turns off load-more; the response turns it
			// back on if more rows exist.
			mSpinerPopWindow.dismiss();
			/**
			 * 状态：0 正常 1 离线 4 故障
			 */
			if (typle == 0) {
				statustv.setText(satatus.get(arg2).getName());
				// Row 0 sends a request without a status parameter; rows 1 to 3 send status 0, 4
				// and 1. The fields are updated after the call because the query takes its
				// arguments explicitly.
				if (arg2 == 0) {
					plantdata.clear();
					plantindex = 0;
					page = 0;
					lv.setPullLoadEnable(false);
					Queryplantinfobyindex(false, orderBy, 0);
					dialog.show();
					status = 0;
					ignorestatus = false;
				} else if (arg2 == 1) {
					plantdata.clear();
					plantindex = 0;
					dialog.show();
					page = 0;
					lv.setPullLoadEnable(false);
					Queryplantinfobyindex(true, orderBy, 0);
					status = 0;
					ignorestatus = true;
				} else if (arg2 == 2) {
					plantdata.clear();
					plantindex = 0;
					page = 0;
					lv.setPullLoadEnable(false);
					Queryplantinfobyindex(true, orderBy, 4);
					dialog.show();
					status = 4;
					ignorestatus = true;
				} else if (arg2 == 3) {
					plantdata.clear();
					plantindex = 0;
					page = 0;
					lv.setPullLoadEnable(false);
					Queryplantinfobyindex(true, orderBy, 1);
					dialog.show();
					status = 1;
					ignorestatus = true;
				}
				// plantdata was just cleared, so this empties the list while the new page loads.
				adapter.notifyDataSetChanged();
			} else if (typle == 1) {
				// Keeps the current status filter and changes only the order; orderBy is stored so
				// later pages use the same order.
				paixutv.setText(paixu.get(arg2).getName());
				if (arg2 == 0) {
					orderBy = 0;
					plantdata.clear();
					plantindex = 0;
					dialog.show();
					page = 0;
					lv.setPullLoadEnable(false);
					Queryplantinfobyindex(ignorestatus, 0, status);
				} else if (arg2 == 1) {
					orderBy = 1;
					plantdata.clear();
					plantindex = 0;
					dialog.show();
					page = 0;
					lv.setPullLoadEnable(false);
					Queryplantinfobyindex(ignorestatus, 1, status);
				} else if (arg2 == 2) {
					orderBy = 2;
					plantdata.clear();
					plantindex = 0;
					page = 0;
					dialog.show();
					lv.setPullLoadEnable(false);
					Queryplantinfobyindex(ignorestatus, 2, status);
				} else if (arg2 == 3) {
					orderBy = 3;
					plantdata.clear();
					plantindex = 0;
					page = 0;
					dialog.show();
					lv.setPullLoadEnable(false);
					Queryplantinfobyindex(ignorestatus, 3, status);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The count chain and the first page (no status filter, name A–Z) load in parallel; their
		// responses land in separate handler branches.
		Queryplantgzcount();
		Queryplantinfobyindex(false, 0, 0);

	}

	private TextView allPlantPercentView;

	private TextView zcPlantPercentView;

	private TextView gjPlantPercentView;

	private TextView lxPlantPercentView;

	/**
	 * Formats y/z as a percentage with one decimal place, for example 3/8 → 0.375 → "37.5%". A
	 * zero denominator returns "0.0%" instead of dividing.
	 */
	public static String myPercent(int y, int z) {
		String baifenbi;
		if (z == 0) {
			baifenbi = "0.0%";
		} else {
			double baiy = y * 1.0;
			double baiz = z * 1.0;
			double fen = baiy / baiz;
			DecimalFormat df1 = new DecimalFormat("##.0%");
			baifenbi = df1.format(fen);
			// The "##.0%" pattern prints no leading zero, so 1/200 formats as ".5%" and becomes
			// "0.5%" here, and 0/5 gives ".0%" → "0.0%".
			if (baifenbi.indexOf(".") == 0) {
				baifenbi = "0" + baifenbi;
			}
		}
		return baifenbi;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for building URLs, dialogs and intents; it is valid from this point until the
		// fragment detaches.
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Fills each popup list only while it is empty; these lists are fields, so recreating the view
	 * does not add the entries twice.
	 */
	private void initdata() {
		if (paixu.size() == 0) {
			Popbean b = new Popbean();
			b.setName(context.getResources().getString(R.string.souzimuaz));
			b.setDrawable(getResources().getDrawable(R.drawable.shouzimuz));
			paixu.add(b);
			b = new Popbean();
			b.setName(context.getResources().getString(R.string.souzimuza));
			b.setDrawable(getResources().getDrawable(R.drawable.shouzimu));
			paixu.add(b);
			b = new Popbean();
			b.setName(context.getResources().getString(R.string.timese));
			b.setDrawable(getResources().getDrawable(R.drawable.gonglv));
			paixu.add(b);
			b = new Popbean();
			b.setName(context.getResources().getString(R.string.timees));
			b.setDrawable(getResources().getDrawable(R.drawable.gonglvg));
			paixu.add(b);
		}
		if (satatus.size() == 0) {
			Popbean b = new Popbean();
			b.setName(context.getResources().getString(R.string.allplant));
			b.setDrawable(getResources().getDrawable(R.drawable.all));
			satatus.add(b);
			b = new Popbean();
			b.setName(context.getResources().getString(R.string.zcplant));
			b.setDrawable(getResources().getDrawable(R.drawable.greenyuandian));
			satatus.add(b);
			b = new Popbean();
			b.setName(context.getResources().getString(R.string.ycplant));
			b.setDrawable(getResources().getDrawable(R.drawable.redyuandian));
			satatus.add(b);
			b = new Popbean();
			b.setName(context.getResources().getString(R.string.lxplant));
			b.setDrawable(getResources().getDrawable(R.drawable.huiseyuandian));
			satatus.add(b);
		}
	}

	/**
	 * Its response is matched by applyBrowsePermissionurl; the handler saves the returned
	 * credentials and opens the detail screen for pid.
	 */
	private void QueryapplyBrowsePermission(int uid) {
		String action_Queryplantcount = Misc.printf2Str(
				"&action=applyBrowsePermission&uid=%s", uid);
		applyBrowsePermissionurl = Utils.venderfomaturl(context,
				action_Queryplantcount);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, applyBrowsePermissionurl, false,
				"电站数据加载中...");
	}

	Comparatosdr comparator;

	String applyBrowsePermissionurl = "";

	/**
	 * First link of the count chain (status 4); its response starts Queryplantzccount.
	 */
	private void Queryplantgzcount() {
		String action_Queryplantcount = Misc.printf2Str(
				"&action=queryPlantCount&status=%s", 4);
		querygzurl = Utils.venderfomaturl(context, action_Queryplantcount);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context,
				handler, querygzurl, false, "电站数据加载中...");
	}

	String querygzurl = "";

	/**
	 * Second link (status 0); its response starts Queryplantlxcount.
	 */
	private void Queryplantzccount() {
		String action_Queryplantcount = Misc.printf2Str(
				"&action=queryPlantCount&status=%s", 0);
		queryzcurl = Utils.venderfomaturl(context, action_Queryplantcount);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context,
				handler, queryzcurl, false, "电站数据加载中...");
	}

	String queryzcurl = "";

	/**
	 * Third link (status 1); its response draws the pie chart and starts Queryplantcount.
	 */
	private void Queryplantlxcount() {
		String action_Queryplantcount = Misc.printf2Str(
				"&action=queryPlantCount&status=%s", 1);
		querylxurl = Utils.venderfomaturl(context, action_Queryplantcount);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context,
				handler, querylxurl, false, "电站数据加载中...");
	}

	String querylxurl = "";

	/**
	 * Last link, with no status filter; its response fills the total and the three percentages.
	 */
	private void Queryplantcount() {
		String action_Queryplantcount = Misc.printf2Str(
				"&action=queryPlantCount", "");
		queryplanturl = Utils.venderfomaturl(context, action_Queryplantcount);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context,
				handler, queryplanturl, false, "电站数据加载中...");
	}

	String queryplanturl = "";

	/**
	 * Zero-based page index, with 10 rows per page in every list request.
	 */
	private int page = 0;
	String Queryplantinfobyindexurl = "";
	/**
	 * Uses the same 0..3 codes as the sort popup rows.
	 */
	private int orderBy;
	/**
	 * True when list requests carry a status parameter; set by the status popup.
	 */
	private boolean ignorestatus;

	/**
	 * Only orderBy 0..3 produce a query string; any other value leaves it empty in the status
	 * branch, or unordered in the other branch.
	 */
	private void Queryplantinfobyindex(boolean isstatus, int orderBy, int status) {
		// 排序规则 0 代表首字母A—Z 1：首字母Z—A 2：装机时间正序 3装机时间逆序
		String action_Queryplantcount = "";
		if (isstatus) {
			if (orderBy == 0) {

				action_Queryplantcount = Misc.printf2Str(
						"&action=webQueryPlants&status=%s&orderBy=%s&page=%s&pagesize=10",
						status, "ascPlantName", page);
			}
			if (orderBy == 1) {
				action_Queryplantcount = Misc.printf2Str(
						"&action=webQueryPlants&status=%s&orderBy=%s&page=%s&pagesize=10",
						status, "descPlantName", page);
			}
			if (orderBy == 2) {
				action_Queryplantcount = Misc.printf2Str(
						"&action=webQueryPlants&status=%s&orderBy=%s&page=%s&pagesize=10",
						status, "ascInstall", page);
			}
			if (orderBy == 3) {
				action_Queryplantcount = Misc.printf2Str(
						"&action=webQueryPlants&status=%s&orderBy=%s&page=%s&pagesize=10",
						status, "descInstall", page);
			}
		} else {
			// Default with no ordering; any orderBy from 0 to 3 overwrites it below.
			action_Queryplantcount = Misc.printf2Str(
					"&action=webQueryPlants&page=%s&pagesize=10", page);
			if (orderBy == 0) {
				action_Queryplantcount = Misc.printf2Str(
						"&action=webQueryPlants&orderBy=%s&page=%s&pagesize=10",
						"ascPlantName", page);
			}
			if (orderBy == 1) {
				action_Queryplantcount = Misc.printf2Str(
						"&action=webQueryPlants&orderBy=%s&page=%s&pagesize=10",
						"descPlantName", page);
			}
			if (orderBy == 2) {
				action_Queryplantcount = Misc.printf2Str(
						"&action=webQueryPlants&orderBy=%s&page=%s&pagesize=10",
						"ascInstall", page);
			}
			if (orderBy == 3) {
				action_Queryplantcount = Misc.printf2Str(
						"&action=webQueryPlants&orderBy=%s&page=%s&pagesize=10",
						"descInstall", page);
			}
		}
		// Stored before sending so the handler can recognise the reply by this URL's hashCode.
		Queryplantinfobyindexurl = Utils.venderfomaturl(context,
				action_Queryplantcount);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, Queryplantinfobyindexurl, false, "电站数据加载中...");
	}

	/**
	 * Runs on the thread that created the fragment, so views are updated directly. Each branch
	 * assumes msg.what equals the hashCode of the URL the request was sent to, and branches are
	 * tested in order.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// In each count branch, the next request is started even when desc is not ERR_NONE. A
			// parse exception ends the chain there.
			if (msg.what == querygzurl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						int gzcount = obj.optInt("count");
						gzplantcount = gzcount;
						gzplant.setText(new StringBuilder().append(
								gzplantcount).toString());
					}
					Queryplantzccount();
					Log.e("dwb", "获取所有正常电站数");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == queryzcurl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						int zccount = obj.optInt("count");
						zcplantcount = zccount;
						zcplant.setText(new StringBuilder().append(
								zcplantcount).toString());
					}
					Queryplantlxcount();
					Log.e("dwb", "获取所有离线电站数");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == querylxurl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						int lxcount = obj.optInt("count");
						lxplantcount = lxcount;
						lxplant.setText(new StringBuilder().append(
								lxplantcount).toString());
					}
					// Slices are ordered normal, fault, offline, drawn from the counts gathered by
					// the two previous responses.
					int[] yy = new int[3];
					yy[0] = zcplantcount;
					yy[1] = gzplantcount;
					yy[2] = lxplantcount;
					piechar.setDrawSliceText(false);
					piechar.initview(yy, false);
					Queryplantcount();
					Log.e("dwb", "获取所有电站数");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == queryplanturl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						int allcount = obj.optInt("count");
						allplantcount = allcount;
						allplant.setText(new StringBuilder().append(
								allplantcount).toString());

						// Percentages are only written here, after all three status counts are in
						// place.
						allPlantPercentView.setText("100.0%");
						lxPlantPercentView.setText(new StringBuilder()
								.append(myPercent(lxplantcount, allplantcount))
								.toString());
						zcPlantPercentView.setText(new StringBuilder()
								.append(myPercent(zcplantcount, allplantcount))
								.toString());
						gjPlantPercentView.setText(new StringBuilder()
								.append(myPercent(gzplantcount, allplantcount))
								.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == Queryplantinfobyindexurl.hashCode()) {
				// A non-ERR_NONE reply changes no rows but still refreshes the adapter; the
				// finally block always stops the pull indicators and closes the dialog.
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						plantall = obj.optInt("total");
						// page 0 means a fresh query (filter, sort, refresh or first load), so old
						// rows are dropped.
						if (page == 0) {
							plantdata.clear();
							lv.setRefreshTime(Utils.DateFormat(
									"yyyy-MM-dd HH:mm:ss", new Date()));
						}
						lv.setPullRefreshEnable(true);
						// Turns load-more off once this page reaches the total, for example total
						// 25 on page 2 → 25 <= 30 → off.
						if (plantall <= (page + 1) * 10) {
							lv.setPullLoadEnable(false);
						} else {
							lv.setPullLoadEnable(true);
						}
						JSONArray array = obj.optJSONArray("plant");
						for (int i = 0; i < array.length(); i++) {
							VenderplantBean bean = new VenderplantBean();
							JSONObject ob = array.optJSONObject(i);
							bean.setPid(new StringBuilder().append(
									ob.optInt("pid")).toString());
							bean.setUid(ob.optInt("uid"));
							bean.setName(ob.optString("name"));
							bean.setStatus(ob.optInt("status"));
							bean.setPath(ob.optString("picSmall"));
							String install = ob.optString("install");
							// A leading "0" in the install value is replaced by "2", for example
							// "0abc" → "2abc"; other values are kept as they are.
							if (install.startsWith("0")) {
								install = "2".concat(install.substring(1,
										install.length()));
							}
							bean.setInstalltime(install);
							String energy = ob.optString("energy");
							// Energy and output power are shown cut to one decimal place.
							bean.setTodaypower(Utils.cutDecimals(energy, 1));
							String outputPower = ob.optString("outputPower");
							bean.setSimplepower(Utils.cutDecimals(outputPower, 1));
							JSONObject adre = ob.optJSONObject("address");
							String address = "";
							// Province, city, county and town are joined without separators when
							// they are not empty.
							if (adre != null) {
								if (adre.optString("province") != null
										&& !adre.optString("province").equals(
												"")) {
									address = adre.optString("province");
								}
								if (adre.optString("city") != null
										&& !adre.optString("city").equals("")) {
									address = new StringBuilder()
											.append(address)
											.append(adre.optString("city"))
											.toString();
								}
								if (adre.optString("county") != null
										&& !adre.optString("county").equals("")) {
									address = new StringBuilder()
											.append(address)
											.append(adre.optString("county"))
											.toString();
								}
								if (adre.optString("town") != null
										&& !adre.optString("town").equals("")) {
									address = new StringBuilder()
											.append(address)
											.append(adre.optString("town"))
											.toString();
								}
								if (adre.optString("address") != null
										&& !adre.optString("address").equals(
												"")) {
									new StringBuilder()
											.append(address)
											.append(adre.optString("address"))
											.toString();
								}
							}
							// A missing profit object becomes an empty one, so currency falls back
							// to "¥" and unit profit to 0.
							JSONObject profit = ob.optJSONObject("profit");
							if (profit == null) {
								profit = new JSONObject();
							}
							String currency = profit.optString("currency", "¥");
							bean.setCurrency(currency);
							bean.setUnitProfit(profit.optString("unitProfit"));
							float yy = (float) profit.optDouble("unitProfit", 0);
							// Daily profit is energy × unit profit, cut (not rounded) after the
							// first decimal digit, for example 3 × 1.25 = 3.75 → "3.7".
							float zz = Float.parseFloat(energy) * yy;
							String daysy = new StringBuilder().append(zz)
									.toString();
							bean.setTodaysy(daysy.substring(0,
									daysy.indexOf(".") + 2));
							plantdata.add(bean);
						}
					}
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even if parsing throws, so the header, footer and dialog never stay in
					// their loading state.
					lv.stopLoadMore();
					lv.stopRefresh();
					dismissDialog();
				}
			} else if (applyBrowsePermissionurl.hashCode() == msg.what) {
				// Dismissed first so the dialog closes whether or not permission is granted.
				dismissDialog();
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						// The token, the secret and the whole dat object are saved before the
						// detail activity starts.
						SharedPreferencesUtils.setData(context, "token",
								object.optJSONObject("dat").optString("token"));
						SharedPreferencesUtils.setData(context, "secret",
								object.optJSONObject("dat").optString("secret"));
						SharedPreferencesUtils.setData(context, "dat",
								object.optString("dat").toString());
						Intent intent = new Intent();
						// Passes the pid saved at tap time under the key "qid".
						intent.putExtra("qid", pid);
						intent.setClass(context, PlantInformationAct.class);
						context.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		// Resetting page makes the response clear plantdata; load-more stays off until that
		// response turns it back on.
		page = 0;
		plantall = 0;
		lv.stopLoadMore();
		lv.setPullLoadEnable(false);
		Queryplantinfobyindex(ignorestatus, orderBy, status);
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the check. With 25 rows, pages 1 and 2 are requested (10 < 25,
		// 20 < 25), and page 3 stops because 30 is not less than 25.
		page = page + 1;
		if (page * 10 < plantall) {
			Queryplantinfobyindex(ignorestatus, orderBy, status);
		} else {
			lv.stopLoadMore();
			lv.setPullLoadEnable(false);
		}

	}

	private void dismissDialog() {
		// Checks for null and showing, and catches failures from dismiss, because it is reached
		// from every list response.
		if (null != dialog && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sorts in place by comparing power strings as text, so "10.0" comes before "9.5".
	 */
	private void sortBySimplepower(List<VenderplantBean> nibainqi) {
		Collections.sort(nibainqi, new Comparator<VenderplantBean>() {
			@Override
			public int compare(VenderplantBean o1, VenderplantBean o2) {
				String first = o1.getSimplepower();
				String second = o2.getSimplepower();
				// 按功率字符串升序排列
				return first.compareTo(second);
			}
		});
	}

	private int plantindex = 0;

}
