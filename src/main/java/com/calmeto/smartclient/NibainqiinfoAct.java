/*
 * Fetches the device's data as a strict chain. onCreate sends today's energy, that reply sends the
 * rated-power request, and that reply calls getdata, whose reply fills the list and closes the
 * progress dialog. The day arrows run only getdata again. Every reply comes to one handler, which
 * tells the kinds apart by comparing msg.what with the hash codes of the URLs stored in the string
 * fields. Deleting from the settings popup is confirmed first, and only a successful reply shows a
 * toast.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.Dataadapter;
import com.calmeto.smartclient.bean.Databean;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One inverter, named by the extras devicesn, devicepn, devicecode, devicename and deviceaddr:
 * today's and total energy and present power (inverterTodayEnergy), rated power
 * (inverterRatingPowerV2), and the first data record of the chosen day (deviceDataDetail), as
 * DianbiaoAct shows a meter. The settings popup renames, deletes, debugs and controls the device.
 */
public class NibainqiinfoAct extends Activity {
	/**
	 * Tells the alias editor's result apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_EDIT_ALIAS = 2;
	private String devicesn, devicepn, devicecode, devicename, deviceaddr;
	private TextView nametv, edpowertv, simpleower, today_tv, totalpower_tv, timetv, nodata;
	/**
	 * The adapter keeps this same list, so a day's rows are cleared and refilled in place and
	 * never replaced.
	 */
	private List<Databean> shujumx = new ArrayList<Databean>();
	private Dataadapter adapter;
	/**
	 * The day on screen. It starts today and is moved by the arrows; getdata reads its date from
	 * timetv, not from here.
	 */
	private Calendar calendar = Calendar.getInstance();
	private CustomProgressDialog dialog;
	/**
	 * Each field holds the URL of the latest request of its kind, which is what the handler
	 * matches against.
	 */
	String gaikuangurl = "", radepowerurl = "", dataurl = "", deleturl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nibianqiact_main);
		Intent intent = getIntent();
		devicesn = intent.getStringExtra("devicesn");
		devicepn = intent.getStringExtra("devicepn");
		devicecode = intent.getStringExtra("devicecode");
		devicename = intent.getStringExtra("devicename");
		deviceaddr = intent.getStringExtra("deviceaddr");
		nametv = (TextView) findViewById(R.id.nibainqinametv);
		// TextUtils.isEmpty covers both null and "", and either falls back to the pn.
		nametv.setText(TextUtils.isEmpty(devicename) ? devicepn : devicename);
		((TextView) findViewById(R.id.pn)).setText(devicesn);
		edpowertv = (TextView) findViewById(R.id.edpowertv);
		simpleower = (TextView) findViewById(R.id.simpleower);
		today_tv = (TextView) findViewById(R.id.today_tv);
		totalpower_tv = (TextView) findViewById(R.id.totalpower_tv);
		timetv = (TextView) findViewById(R.id.time);
		nodata = (TextView) findViewById(R.id.nodata);
		adapter = new Dataadapter(shujumx, this);
		((ListView) findViewById(R.id.dataview)).setAdapter(adapter);
		findViewById(R.id.back_lay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tolastday).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toDay(-1);
			}
		});
		findViewById(R.id.tonextday).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toDay(1);
			}
		});
		findViewById(R.id.set_lay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
		timetv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
		dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming), R.anim.frame);
		// The dialog stays open across the whole chain until the data reply closes it.
		dialog.show();
		gaikuangurl = request("&action=inverterTodayEnergy&pn=%s&devcode=%s&sn=%s", devicepn, devicecode, devicesn);
	}

	/**
	 * Formats the action, builds the full URL, sends it and returns it, so the caller can store it
	 * for matching the reply.
	 */
	private String request(String format, Object... args) {
		String url = Utils.fomaturl(this, Misc.printf2Str(format, args));
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, handler, url, false, "");
		return url;
	}

	private void toDay(int step) {
		// Adding to DAY_OF_MONTH carries across months: 1 Mar - 1 gives the last day of February.
		calendar.add(Calendar.DAY_OF_MONTH, step);
		timetv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
		dialog.show();
		getdata();
	}

	/** The day's first record between 06:00 and 22:00, as DianbiaoAct asks for page 0. */
	private void getdata() {
		// The date comes from the text view, so it has to be set before this runs, as toDay and
		// onCreate both do.
		String time = timetv.getText().toString();
		// Any language other than Chinese gets English labels.
		String lang = Locale.getDefault().getLanguage().equals("zh") ? "zh_CN" : "en_US";
		try {
			dataurl = request("&action=deviceDataDetail&pn=%s&devcode=%s&sn=%s&sdate=%s&edate=%s&lang=%s&page=%s&pagesize=%s",
					devicepn, devicecode, devicesn, URLEncoder.encode(time + " 06:00:00", "UTF-8"),
					URLEncoder.encode(time + " 22:00:00", "UTF-8"), lang, 0, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Keeps one digit after the dot, as the device list does. */
	private static String cut(String s) {
		// Truncates, it does not round: "12.345" gives indexOf 2, so substring(0, 4) is "12.3",
		// and "0.99" gives "0.9".
		return s.substring(0, s.indexOf(".") + 2);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject object = new JSONObject(msg.obj.toString());
				boolean ok = object.optString("desc").equals("WS_ERR_NONE");
				if (msg.what == gaikuangurl.hashCode()) {
					if (ok) {
						// Reads val as comma-separated values in the order today, total, present
						// power.
						String[] val = object.optJSONObject("dat").optString("val").split(",");
						today_tv.setText(cut(val[0]) + "kWh");
						totalpower_tv.setText(cut(val[1]) + "kWh");
						simpleower.setText(cut(val[2]) + "kW");
					}
					// Sent even when today's reply fails, so the chain still reaches rated power
					// and the data.
					radepowerurl = request("&action=inverterRatingPowerV2&pn=%s&sn=%s&devcode=%s", devicepn, devicesn,
							devicecode);
				} else if (msg.what == radepowerurl.hashCode()) {
					if (ok) {
						edpowertv.setText(object.optString("dat") + "kW");
					}
					// The day's data is requested only after rated power has answered.
					getdata();
				} else if (msg.what == dataurl.hashCode()) {
					// Cleared even on failure, so the rows of an earlier day never stay under a
					// new date.
					shujumx.clear();
					dialog.dismiss();
					nodata.setVisibility(ok ? View.GONE : View.VISIBLE);
					if (ok) {
						JSONObject dat = object.optJSONObject("dat");
						JSONArray title = dat.optJSONArray("title");
						JSONArray unit = dat.optJSONArray("unit");
						// Only the first row is read. title[i], unit[i] and row[i] describe the
						// same field.
						JSONArray row = dat.optJSONArray("row").optJSONArray(0);
						for (int i = 0; i < title.length(); i++) {
							Databean bean = new Databean();
							// A missing unit, or the text "null", drops the brackets. Title
							// "Voltage" with unit "V" becomes "Voltage(V)".
							String u = unit.optString(i, "null");
							bean.setTitle(title.optString(i) + (u.equals("null") ? "" : "(" + u + ")"));
							bean.setMessage(row.optString(i));
							shujumx.add(bean);
						}
					}
					adapter.notifyDataSetChanged();
				} else if (msg.what == deleturl.hashCode() && ok) {
					Toast.makeText(NibainqiinfoAct.this, getResources().getString(R.string.success), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.setting_lay, null);
		// A new popup is built on every tap of the settings button.
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent;
				if (v.getId() == R.id.xiugaimingzi_lay) {
					intent = new Intent(NibainqiinfoAct.this, EditDeviceAliasAct.class);
					intent.putExtra(EditDeviceAliasAct.EXTRA_PN, devicepn);
					intent.putExtra(EditDeviceAliasAct.EXTRA_DEVICE_CODE, devicecode);
					intent.putExtra(EditDeviceAliasAct.EXTRA_DEVICE_ADDR, deviceaddr);
					intent.putExtra(EditDeviceAliasAct.EXTRA_DEVICE_SN, devicesn);
					// The new alias comes back through onActivityResult.
					startActivityForResult(intent, REQUEST_CODE_EDIT_ALIAS);
				} else if (v.getId() == R.id.delet_lay) {
					makesure();
				} else if (v.getId() == R.id.shujutiaoshi_lay) {
					intent = new Intent(NibainqiinfoAct.this, DatatiaoshiAct.class);
					// Joins pn, address and sn with "%" into the single message extra.
					intent.putExtra("message", devicepn + "%" + deviceaddr + "%" + devicesn);
					startActivity(intent);
				} else {
					// Any other row is the data-control row, the only other view given this
					// listener.
					startActivity(new Intent(NibainqiinfoAct.this, DataCoturlAct.class));
				}
			}
		};
		contentView.findViewById(R.id.xiugaimingzi_lay).setOnClickListener(listener);
		contentView.findViewById(R.id.delet_lay).setOnClickListener(listener);
		contentView.findViewById(R.id.shujutiaoshi_lay).setOnClickListener(listener);
		contentView.findViewById(R.id.shujukongzhi_lay).setOnClickListener(listener);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.set_bg));
		popupWindow.showAsDropDown(view);
	}

	/** Deletes the device from its collector once the user confirms. */
	private void makesure() {
		final Dialog sure = new Dialog(this);
		sure.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = View.inflate(this, R.layout.makesure, null);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				sure.dismiss();
				if (v.getId() == R.id.surebtn) {
					// Stored so the handler can recognise the delete reply.
					deleturl = request("&action=collectorDelDevice&pn=%s&devcode=%s&sn=%s", devicepn, devicecode,
							devicesn);
				}
			}
		};
		layout.findViewById(R.id.surebtn).setOnClickListener(listener);
		layout.findViewById(R.id.cancelbtn).setOnClickListener(listener);
		sure.setContentView(layout);
		sure.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores a cancelled edit or a result with no data. A returned alias of null clears the
		// name.
		if (requestCode == REQUEST_CODE_EDIT_ALIAS && resultCode == RESULT_OK && data != null) {
			String alias = data.getStringExtra(EditDeviceAliasAct.EXTRA_ALIAS);
			nametv.setText(alias == null ? "" : alias);
		}
	}
}
