/*
 * Shows one data collector's details on a screen with two tabs: a parameter panel and a list of
 * devices attached to the collector. Opening the screen starts a chain of HTTP requests: status,
 * collector info, plant name, device map, basic parameters and GPRS info. Each reply arrives in
 * `handler`, which fills its views and fires the next request. Tapping the device tab runs a
 * second loop that fetches today's energy and then rated power for each device in turn, using
 * `index` as the cursor. A settings popup offers renaming, deleting and data screens; delete
 * replies arrive in `handler2`.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.NibianqiAdapter;
import com.calmeto.smartclient.bean.NibainqiBean;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaijiqiinfoAct extends Activity {

	/**
	 * Views for the parameter panel and header; `caijiqiname` is the header name and
	 * `caijiqiname_tv` the same alias in the parameter panel, and both are updated together on
	 * rename.
	 */
	private TextView nodata, last_tv, caijiqiname, caijiqistatus_tv,
			caijiqipn_tv, plant, shebeipp, lianjieshbei, canshu,
			caijiqistyple_tv, xinghao, caijiqiname_tv, caijiqishujupl_tv,
			caijiqixintiao_tv, caijiqigujian_tv, caijiqicctime_tv,
			caijiqishebeisum_tv, caijiqionlineshebei_tv, caijiqijihuotime_tv,
			outtime_tv, shiyonglv_tv, GPRS_status_tv,caijiqipn;
	private ListView lv;
	private ImageView back, iv, setting_iv;
	private RelativeLayout back_lay, set_lay;
	private View view1, view2;
	private Context context;
	private ScrollView scrollView;
	/**
	 * `devicepn` comes from the launching intent and goes into every request URL; the other
	 * strings hold display text parsed from replies and start empty, so a view shows blank when
	 * its branch sees no success code.
	 */
	private String devicepn, caijiqistatus = "", typle = "", pingai = "",
			jihuotime = "", shixiaotime = "", shiyonglv = "", zhuangt = "";
	/**
	 * Filled once by the device-map reply and shared by reference with the adapter, so
	 * `adapter.notifyDataSetChanged()` is all that is needed to redraw after beans change.
	 */
	private List<NibainqiBean> datalist = new ArrayList<NibainqiBean>();
	private NibianqiAdapter adapter;
	/**
	 * Each URL field keeps the last URL built for its request; the handlers compare `msg.what`
	 * with these strings' hash codes to tell which reply has arrived.
	 */
	String getcaijiqistatusurl = "", querycollectorsurl = "", gaikuangurl = "", radepowerurl;
	private String gprsinfourl = "";
	String caijiqicanshuurl = "", collectorDeviceMapurl = "", queryplantnameurl = "";
	CustomProgressDialog dialog;
	/**
	 * Position in `datalist` of the device whose energy and rated-power requests are in flight; it
	 * only moves forward, in the rated-power branch.
	 */
	private int index = 0;
	private EditText name_edt;
	private TextView sure_tv;
	/**
	 * Request code used to match the rename screen's result in `onActivityResult`.
	 */
	private static final int REQUEST_CODE_EDIT_ALIAS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caijiqiact_main);
		initview();

	}

	/**
	 * Binds views and listeners, then starts the request chain and shows the progress dialog,
	 * which stays up until the GPRS branch of `handler` dismisses it.
	 */
	private void initview() {
		context = this;
		iv = (ImageView) findViewById(R.id.iv);
		// The collector PN must be read before the image and PN text are set from it.
		devicepn = getIntent().getStringExtra("devicepn");
		caijiqiname = (TextView) findViewById(R.id.caijiqinametv);
		iv = (ImageView) findViewById(R.id.iv);
		// The collector picture is picked from the PN by `Utils.pn2CollectorPic`.
		iv.setBackgroundResource(Utils.pn2CollectorPic(devicepn, true));
		caijiqipn = (TextView) findViewById(R.id.pn);
		caijiqipn.setText(devicepn);
		// 设置
		set_lay = (RelativeLayout) findViewById(R.id.set_lay);
		name_edt = (EditText) findViewById(R.id.name_edt);
		last_tv = (TextView) findViewById(R.id.last_tv);
		setting_iv = (ImageView) findViewById(R.id.setting_iv);
		sure_tv = (TextView) findViewById(R.id.sure_tv);
		// The whole settings row opens the popup, anchored below the tapped view.
		set_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
		sure_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		lv = (ListView) findViewById(R.id.lv);
		nodata = (TextView) findViewById(R.id.nodata);
		adapter = new NibianqiAdapter(datalist, context);
		lv.setAdapter(adapter);
		back_lay = (RelativeLayout) findViewById(R.id.back_lay);
		// Passes the tapped device's sn, pn, code, name and address to the device detail screen
		// and closes this one, so going back from there does not return here.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("devicesn", datalist.get(position).getSn());
				intent.putExtra("devicepn", datalist.get(position).getPn());
				intent.putExtra("devicecode",
						datalist.get(position).getDevicecode() + "");
				intent.putExtra("devicename", datalist.get(position).getName());
				intent.putExtra("deviceaddr",
						datalist.get(position).getDeviceaddr() + "");
				intent.setClass(context, NibainqiinfoAct.class);
				context.startActivity(intent);
				// Ends this activity after the device screen starts.
				CaijiqiinfoAct.this.finish();
			}
		});
		back = (ImageView) findViewById(R.id.back);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CaijiqiinfoAct.this.finish();
			}
		});
		back_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CaijiqiinfoAct.this.finish();
			}
		});
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		canshu = (TextView) findViewById(R.id.canshu);
		lianjieshbei = (TextView) findViewById(R.id.lianjieshbei);
		// Parameter tab: hides the list, shows the scroll panel and moves the tab underline to
		// `view1`.
		canshu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lv.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.INVISIBLE);
			}
		});
		// Device tab: shows the list and restarts the per-device loop from the first bean each
		// time it is tapped.
		lianjieshbei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lv.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				view1.setVisibility(View.INVISIBLE);
				view2.setVisibility(View.VISIBLE);
				// Resetting to 0 makes the loop revisit every device; with an empty list
				// `getgaikuang` sends nothing and the list stays empty.
				index = 0;
				getgaikuang(index);
			}
		});
		plant = (TextView) findViewById(R.id.plant_name);
		shebeipp = (TextView) findViewById(R.id.pinpai_tv);
		xinghao = (TextView) findViewById(R.id.xinghaotv);
		caijiqistatus_tv = (TextView) findViewById(R.id.caijiqistatus_tv);
		caijiqistyple_tv = (TextView) findViewById(R.id.caijiqistyple_tv);
		caijiqipn_tv = (TextView) findViewById(R.id.caijiqipn_tv);
		caijiqipn_tv.setText(devicepn);
		caijiqiname_tv = (TextView) findViewById(R.id.caijiqiname_tv);
		caijiqishujupl_tv = (TextView) findViewById(R.id.caijiqishujupl_tv);
		caijiqixintiao_tv = (TextView) findViewById(R.id.caijiqixintiao_tv);
		caijiqigujian_tv = (TextView) findViewById(R.id.caijiqigujian_tv);
		caijiqicctime_tv = (TextView) findViewById(R.id.caijiqicctime_tv);
		caijiqishebeisum_tv = (TextView) findViewById(R.id.caijiqishebeisum_tv);
		caijiqionlineshebei_tv = (TextView) findViewById(R.id.caijiqionlineshebei_tv);
		caijiqijihuotime_tv = (TextView) findViewById(R.id.caijiqijihuotime_tv);
		outtime_tv = (TextView) findViewById(R.id.outtime_tv);
		shiyonglv_tv = (TextView) findViewById(R.id.shiyonglv_tv);
		GPRS_status_tv = (TextView) findViewById(R.id.GPRS_status_tv);
		// First link of the chain; each following request is fired from the previous reply's
		// branch in `handler`, so the order is fixed.
		getcaijiqistatus();
		// The dialog is dismissed later by the GPRS branch and again when the per-device loop
		// ends.
		dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming), R.anim.frame);
		dialog.show();
	}

	// 获取采集器状态
	private void getcaijiqistatus() {
		// `Utils.fomaturl` turns the action query into the full request URL, and the result is
		// stored so the reply can be matched by its hash code.
		String action = Misc.printf2Str("&action=collectorStatus&pn=%s", devicepn);
		getcaijiqistatusurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, getcaijiqistatusurl, false, "电站数据加载中...");
	}

	// 请求采集器信息
	private void querycollectors() {
		String action = Misc.printf2Str("&action=collectors&pn=%s", devicepn);
		querycollectorsurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, querycollectorsurl, false, "电站数据加载中...");
	}

	// 获取逆变器概况
	private void getgaikuang(int x) {
		// Guards the index; an index past the end, for example 0 on an empty list, sends no
		// request, so the loop just stops.
		if (x < datalist.size()) {

			String pn = datalist.get(x).getPn();
			int devcode = datalist.get(x).getDevicecode();
			String sn = datalist.get(x).getSn();
			String action = Misc.printf2Str(
					"&action=inverterTodayEnergy&pn=%s&devcode=%s&sn=%s", pn,
					devcode, sn);
			gaikuangurl = Utils.fomaturl(context, action);
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
					handler, gaikuangurl, false, "数据加载中...");

		}

	}

	// 获取gprs信息
	private void getgprsinfo() {
		// Only the two-letter language code is checked: any "zh" locale asks for `zh_CN` text,
		// every other language gets `en_US`.
		String curLocale = Locale.getDefault().getLanguage();
		String action;
		if (curLocale.equals("zh")) {
			action = Misc.printf2Str("&action=collectorGprsPars&pn=%s&lang=zh_CN", devicepn);
		} else {
			action = Misc.printf2Str("&action=collectorGprsPars&pn=%s&lang=en_US", devicepn);
		}
		gprsinfourl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, gprsinfourl, false, "电站数据加载中...");

	}

	// 获取采集器参数
	private void getcaijiqicanshu() {
		String curLocale = Locale.getDefault().getLanguage();
		String action;
		if (curLocale.equals("zh")) {
			action = Misc.printf2Str(
					"&action=collectorBasicPars&pn=%s&lang=zh_CN", devicepn);
		} else {
			action = Misc.printf2Str(
					"&action=collectorBasicPars&pn=%s&lang=en_US", devicepn);
		}
		caijiqicanshuurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, caijiqicanshuurl, false, "电站数据加载中...");

	}

	// 获取采集器连接的设备
	private void collectorDeviceMap() {
		String action = Misc.printf2Str("&action=collectorDeviceMap&pn=%s",
				devicepn);
		collectorDeviceMapurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, collectorDeviceMapurl, false, "数据加载中...");

	}

	// 请求电站名称

	private void queryplantname(int id) {
		// The plant id comes from the collector reply's `pid`, or 0 if that reply was not a
		// success.
		String action = Misc.printf2Str("&action=plantsV2&id=%s", id);
		queryplantnameurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, queryplantnameurl, false, "数据加载中...");
	}

	// 获取额定功率
	private void getradepower(int x) {
		// No bounds check here; it is only called from the energy branch with the same `index`
		// that `getgaikuang` already checked.
		String pn = datalist.get(x).getPn();
		int devcode = datalist.get(x).getDevicecode();
		String sn = datalist.get(x).getSn();
		String action = Misc.printf2Str(
				"&action=inverterRatingPowerV2&pn=%s&sn=%s&devcode=%s", pn, sn,
				devcode);
		radepowerurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler, radepowerurl, false, "电站数据加载中...");

	}

	/**
	 * Dispatches each reply by comparing `msg.what` with the stored URL hash codes; most branches
	 * end by starting the next request, so an exception in a branch whose catch starts nothing
	 * halts the chain there.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// Status reply: the first element of `dat` is a code from 0 to 4 mapped to a localized
			// status string.
			if (msg.what == getcaijiqistatusurl.hashCode()) {
				// 采集器状态
				try {
					String s = msg.obj.toString();
					JSONObject object = new JSONObject(s);
					String desc = object.optString("desc");
					if (desc.equals("WS_ERR_NONE")) {
						JSONArray array = object.optJSONArray("dat");
						int s1 = array.getInt(0);
						// A code outside 0 to 4 matches no branch and leaves the earlier,
						// initially empty, status text.
						if (s1 == 0) {
							caijiqistatus = context.getResources().getString(R.string.status_zc);
						}
						if (s1 == 1) {
							caijiqistatus = context.getResources().getString(R.string.status_lx);
						}
						if (s1 == 2) {
							caijiqistatus = context.getResources().getString(R.string.status_gz);
						}
						if (s1 == 3) {
							caijiqistatus = context.getResources().getString(R.string.status_daiji);
						}
						if (s1 == 4) {
							caijiqistatus = context.getResources().getString(R.string.status_gaojin);
						}
					}
					// The status is shown and the next request sent even when `desc` is not a
					// success code.
					caijiqistatus_tv.setText(caijiqistatus);
					querycollectors();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == querycollectorsurl.hashCode()) {
				// 请求采集器信息
				try {
					String s = msg.obj.toString();
					JSONObject object = new JSONObject(s);
					String desc = object.optString("desc");
					// Stays 0 when the reply is not a success, so the plant-name request is still
					// sent, with id 0.
					int pid = 0;
					if (desc.equals("WS_ERR_NONE")) {

						JSONArray array = object.optJSONArray("dat");
						JSONObject obj = array.optJSONObject(0);
						String alias = obj.optString("alias");// 采集器名称
						int pid1 = obj.optInt("pid");// 电站表示
						pid = pid1;
						int dat_fetch = obj.optInt("dat_fetch");// 数据上传频率
						int heartbeat = obj.optInt("heartbeat");// 心跳刷新频率
						String lts = obj.optString("lts");// 最后通讯时间
						String banben = obj.optString("firmware");// 固件版本
						String gts = obj.optString("gts");// 采集器出厂时间
						caijiqiname.setText(alias);
						caijiqiname_tv.setText(alias);
						caijiqishujupl_tv.setText(dat_fetch + "s");
						caijiqixintiao_tv.setText(heartbeat + "s");
						last_tv.setText(lts);
						caijiqigujian_tv.setText(banben);
						caijiqicctime_tv.setText(gts);
					}
					// Next link: plant name for the collector's plant id.
					queryplantname(pid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == queryplantnameurl.hashCode()) {
				// 请求电站名称
				try {
					String s = msg.obj.toString();
					JSONObject object = new JSONObject(s);
					String desc = object.optString("desc");
					if (desc.equals("WS_ERR_NONE")) {
						JSONArray dat = object.optJSONArray("dat");
						JSONObject obj = dat.optJSONObject(0);
						String name = obj.optString("name");// 电站名称
						plant.setText(name);
					}
					// Both the success path and the catch below go on to the device map, so a bad
					// plant reply does not stop the chain.
					collectorDeviceMap();
				} catch (Exception e) {
					e.printStackTrace();
					collectorDeviceMap();
				}
			} else if (msg.what == collectorDeviceMapurl.hashCode()) {
				// 获取采集器连接的设备
				try {
					String s = msg.obj.toString();
					JSONObject object = new JSONObject(s);
					String desc = object.optString("desc");
					// Stay 0 unless the reply succeeds, so the counts are only written on success.
					int total = 0;
					int online = 0;
					if (desc.equals("WS_ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						JSONArray array = obj.optJSONArray("devs");
						total = array.length();
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.optJSONObject(i);
							NibainqiBean bean = new NibainqiBean();
							int devcode = ob.optInt("devcode");
							int devaddr = ob.optInt("devaddr");
							String sn = ob.optString("sn");
							bean.setDevicecode(devcode);
							bean.setDeviceaddr(devaddr);
							bean.setSn(sn);
							bean.setPn(devicepn);
							int status = ob.optInt("status");
							bean.setStatus(status);
							// Only status 1 is counted; for 5 devices with 3 at status 1, `total`
							// is 5 and `online` is 3.
							if (status == 1) {
								online++;
							}
							datalist.add(bean);
						}
						// With 5 devices and 3 at status 1 this gives 2, and that difference is
						// what `caijiqionlineshebei_tv` shows.
						int  yichanglianjie = total-online  ;
						caijiqishebeisum_tv.setText(total + "");// 设备总数量
						caijiqionlineshebei_tv.setText(yichanglianjie + "");// 在线设备数量
					}
					// Beans are added here but the adapter is not told; the list is redrawn at the
					// end of the per-device loop.
					getcaijiqicanshu();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == caijiqicanshuurl.hashCode()) {
				// 采集器参数
				try {
					String s = msg.obj.toString();
					JSONObject object = new JSONObject(s);
					String desc = object.optString("desc");
					if (desc.equals("WS_ERR_NONE")) {
						JSONArray array = object.optJSONArray("dat");
						for (int i = 0; i < array.length(); i++) {
							// Only positions 0 and 2 of `dat` are read: position 0 fills both the
							// type and model views, and position 2 the brand view.
							if (i == 0) {
								typle = array.optJSONObject(i).getString("val");
							} else if (i == 2) {
								pingai = array.optJSONObject(i).getString("val");
							}
						}
					}
					// Set outside the success check, so a failed reply shows the previous,
					// initially empty, values.
					caijiqistyple_tv.setText(typle);
					xinghao.setText(typle);
					shebeipp.setText(pingai);
					getgprsinfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == gprsinfourl.hashCode()) {
				// gprs信息
				try {
					String s = msg.obj.toString();
					JSONObject object = new JSONObject(s);
					String desc = object.optString("desc");
					if (desc.equals("WS_ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						JSONObject ob = obj.optJSONObject("ACTIVATIONDATE");
						jihuotime = ob.optString("val");
						JSONObject ob1 = obj.optJSONObject("BILLINGENDDATE");
						shixiaotime = ob1.optString("val");
						JSONObject ob2 = obj.optJSONObject("FLOW");
						String shiyong = ob2.optString("val");
						JSONObject ob3 = obj.optJSONObject("SURPLUSFLOW");
						// Both traffic values must parse as floats; a non-numeric value throws,
						// the catch logs it, and the dialog is not dismissed in this branch.
						float x = Float.parseFloat(ob3.optString("val"));
						float y = Float.parseFloat(shiyong);
						float all = x + y;
						// With both used and remaining traffic at 0 there is nothing to divide by,
						// so usage is shown as 100%.
						if (all == 0) {
							shiyonglv = "100%";
						} else {
							// Used over used plus remaining, times 100, with no rounding: used 30
							// and remaining 70 give "30.0%", while 1 and 2 give "33.333332%".
							String s1 = y / all * 100 + "";
							shiyonglv = s1 + "%";
						}

						JSONObject ob4 = obj.optJSONObject("MACSTATUS");
						zhuangt = ob4.optString("val");

						caijiqijihuotime_tv.setText(jihuotime);
						outtime_tv.setText(shixiaotime);
						shiyonglv_tv.setText(shiyonglv);
						GPRS_status_tv.setText(zhuangt);
					}
					// Last link of the start-up chain; the dialog closes here even when the reply
					// is not a success.
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == gaikuangurl.hashCode()) {
				// 概况信息
				try {
					String s = msg.obj.toString();
					JSONObject object = new JSONObject(s);
					String desc = object.optString("desc");
					if (desc.equals("WS_ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						String val = obj.optString("val");
						// `val` is comma separated: today's energy, total energy, then current
						// power, e.g. "12.34,5678.9,3.456"; fewer than three fields throws and the
						// loop stops for this device.
						String dayfdl = val.split(",")[0];
						String totalfdl = val.split(",")[1];
						String perpower = val.split(",")[2];
						// Keeps one digit after the dot by cutting, not rounding: "12.345" becomes
						// "12.3". A whole number stays whole.
						perpower = Utils.cutDecimals(perpower, 1);
						dayfdl = Utils.cutDecimals(dayfdl, 1);
						// Results are written to the bean at `index`, the device whose request
						// `getgaikuang` sent.
						datalist.get(index).setDayfdl(dayfdl);
						datalist.get(index).setTotalfdl(Utils.cutDecimals(totalfdl, 1));
						datalist.get(index).setSimperpower(perpower);
						getradepower(index);
					} else {
						datalist.get(index).setDayfdl("0.0");
						datalist.get(index).setTotalfdl("0.0");
						datalist.get(index).setSimperpower("0.0");
						getradepower(index);
					}
					Log.e("dwb", "开始获edingongl");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == radepowerurl.hashCode()) {
				// 获取额定功率
				try {
					String s = msg.obj.toString();
					JSONObject object = new JSONObject(s);
					String desc = object.optString("desc");
					if (desc.equals("WS_ERR_NONE")) {
						String radepower = object.optString("dat");
						datalist.get(index).setEdpower(radepower);
						// The index advances whether or not this reply succeeds, so one failed
						// device does not stop the loop over the rest.
						index = index + 1;
						if (index < datalist.size()) {
							getgaikuang(index);
						} else {
							// After the last device the list is redrawn once and the dialog
							// closed.
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					} else {
						index = index + 1;
						if (index < datalist.size()) {
							getgaikuang(index);
						} else {
							dialog.dismiss();
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.setting_lay, null);
		// The fourth argument makes the popup focusable, so it takes touches and key presses and
		// can be dismissed by touching outside it.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		LinearLayout xiugailay = (LinearLayout) contentView
				.findViewById(R.id.xiugaimingzi_lay);
		LinearLayout delet_lay = (LinearLayout) contentView
				.findViewById(R.id.delet_lay);
		LinearLayout shujutiaoshi_lay = (LinearLayout) contentView
				.findViewById(R.id.shujutiaoshi_lay);
		LinearLayout shujukongzhi_lay = (LinearLayout) contentView
				.findViewById(R.id.shujukongzhi_lay);

		xiugailay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(CaijiqiinfoAct.this,EditCollectorAliasAct.class);
				intent.putExtra("com.calmeto.smartclient.EditCollectorAliasAct.EXTRA_PN", devicepn);
				// The alias comes back through `onActivityResult` under `REQUEST_CODE_EDIT_ALIAS`.
				startActivityForResult(intent, REQUEST_CODE_EDIT_ALIAS);
			}
		});

		delet_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Asks for confirmation first; only the OK button sends the delete request.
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
						// The delete reply is handled by `handler2`, which shows a toast on
						// success; this screen stays open.
						deletdevice();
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
		shujutiaoshi_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The debug screen gets the PN followed by two percent signs under the "message"
				// key.
				String message = devicepn + "%" + "%";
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
				Intent intent = new Intent(context, DataCoturlAct.class);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		popupWindow.setTouchable(true);
		// Returning false passes touches on to the popup's own handling, so clicks inside still
		// reach the rows.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.set_bg));
		// Drops the popup below the tapped settings row.
		popupWindow.showAsDropDown(view);
	}

	/**
	 * Handles replies to the delete and rename requests, dispatched by comparing `msg.what` with
	 * the hash codes of `deletdevice` and `xiugaimingzi`; the toast duration value 1 is
	 * `Toast.LENGTH_LONG`.
	 */
	Handler handler2 = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == deletdevice.hashCode()) {
				// 删除设备
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					String desc = object.optString("desc");
					if (desc.equals("WS_ERR_NONE")) {
						Toast.makeText(context,
								getResources().getString(R.string.success), 1)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == xiugaimingzi.hashCode()) {
				// 修改名字
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					String desc = object.optString("desc");
					if (desc.equals("WS_ERR_NONE")) {
						Toast.makeText(context,
								getResources().getString(R.string.success), 1)
								.show();
						caijiqiname.setText(name_edt.getText().toString());
						sure_tv.setVisibility(View.GONE);
						name_edt.setVisibility(View.GONE);
						setting_iv.setVisibility(View.VISIBLE);
						caijiqiname.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == xiugaimingzi.hashCode()) {
				// 修改名字
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					String desc = object.optString("desc");
					if (desc.equals("WS_ERR_NONE")) {
						Toast.makeText(context,
								getResources().getString(R.string.success), 1)
								.show();
						caijiqiname.setText(name_edt.getText().toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Store the URLs last built by `deletdevice()` and `xiugai()` so `handler2` can match their
	 * replies.
	 */
	String deletdevice = "", xiugaimingzi = "";

	// 删除设备
	private void deletdevice() {
		// Deletion is keyed only by the collector PN.
		String action = Misc.printf2Str("&action=delCollector&pn=%s", devicepn);
		deletdevice = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler2, deletdevice, false, "电站数据加载中...");
	}

	// 修改名称
	private void xiugai() {
		String name = null;
		try {
			// The trimmed name is URL-encoded as UTF-8 so spaces and non-ASCII characters survive
			// in the query string.
			name = URLEncoder.encode(name_edt.getText().toString().trim(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String action = Misc.printf2Str(
				"&action=editCollector&pn=%s&alias=%s", devicepn, name);
		xiugaimingzi = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context,
				handler2, xiugaimingzi, false, "电站数据加载中...");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the rename screen that carries an intent is applied; a
		// cancelled rename leaves the shown names unchanged.
		if (requestCode == REQUEST_CODE_EDIT_ALIAS
				&& resultCode == RESULT_OK
				&& null != data) {
			String alias = data.getStringExtra("com.calmeto.smartclient.EditCollectorAliasAct.EXTRA_ALIAS");
			// A missing alias extra is shown as an empty name rather than passing null to the
			// views.
			if (alias == null) {
				alias = "";
			}
			caijiqiname.setText(alias);
			caijiqiname_tv.setText(alias);
		}
	}
}
