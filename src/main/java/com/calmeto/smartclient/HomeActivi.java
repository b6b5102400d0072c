/*
 * Shows the owner's solar plants on a map with a rotating info card, tab views, plant search and
 * an app update check. Startup is a chain of callbacks: initview requests plants page by page into
 * plantdata, then a background thread adds one map marker per plant, and each plant's warnings for
 * today are fetched one request at a time to total warsize before the home view is filled. While
 * the third tab is showing, simplaedatarun steps the shared index x every five seconds to change
 * the card and bounce that plant's marker. A broadcast can close the activity or open the QR
 * scanner, whose result may start a QR login. checkNewApk compares version numbers, offers a
 * download, and installs the new package only if its name and signatures match the installed app.
 */
package com.calmeto.smartclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.bean.RspPlantCarousel;
import com.calmeto.smartclient.bean.Venderplant;
import com.calmeto.smartclient.ui.Aboutmeview;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.ui.Mainfar;
import com.calmeto.smartclient.ui.Plantlistview;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivi extends Activity {
	private MapView mapview;
	private AMap aMap;
	private RadioGroup radioGroup;
	private RadioButton radio1, radio2, radio3, radio4;
	private int index = 0;
	private int mapindex;
	private Mainfar mainfar;
	private Plantlistview plantlistview;
	private RelativeLayout sateview;
	private Aboutmeview aboutmeview;
	private EditText queryplant_ed;
	private ImageButton addbtn;
	private String action = "HomeActaction";
	private ImageView plantiv, daohang, status;
	private TextView plantname, address;
	/**
	 * Address and coordinates of the plant on the card, read by the navigation button;
	 * setsimpledata updates all three together.
	 */
	String addresss = "";
	float lo = 0, la = 0;
	/**
	 * iscanback is handed to mainfar in setdata; isfirst is declared here but never set in this
	 * class.
	 */
	private boolean iscanback, isfirst;
	private Context context;
	int listsimplepowersize = 0;
	private List<Venderplant> plantdata = new ArrayList<Venderplant>();
	/**
	 * Paging state: page counts finished pages of pagesize plants, and plantall is the server's
	 * total, which decides when paging stops.
	 */
	private int page = 0, pagesize = 50, plantall = 0;
	String Queryplantinfobyindexurl = "";
	public static List<String> ids = new ArrayList<String>();
	/**
	 * Parses one page of plants, appends them to plantdata, then fetches the next page or starts
	 * the marker, carousel and warning steps. Any parsing exception is only printed, so nothing
	 * moves on after a malformed page.
	 */
	Handler plantinfohandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				JSONObject object = new JSONObject(msg.obj.toString());
				if (object.optString("desc").equals("ERR_NONE")) {
					JSONObject obj = object.optJSONObject("dat");
					plantall = obj.optInt("total");
					JSONArray array = obj.optJSONArray("plant");
					for (int i = 0; i < array.length(); i++) {
						Venderplant bean = new Venderplant();
						JSONObject ob = array.optJSONObject(i);
						bean.setPid(ob.optInt("pid"));
						bean.setUid(ob.optInt("uid"));
						bean.setName(ob.optString("name"));
						bean.setStatus(ob.optInt("status"));
						bean.setNominalPower(ob.optString("nominalPower"));
						bean.setDesignCompany(ob.optString("designCompany"));
						bean.setPicBig(ob.optString("picBig"));
						bean.setPicSmall(ob.optString("picSmall"));
						bean.setInstall(ob.optString("install"));
						JSONObject adre = ob.optJSONObject("address");
						String address = "";
						if (adre != null) {
							// Joins only the non-empty parts, province then city, county, town and
							// street, with no separator. Example: "A", "", "C" gives "AC".
							if (!(adre.optString("province") == null || adre.optString("province").equals("")))
								address = adre.optString("province");
							if (!(adre.optString("city") == null || adre.optString("city").equals("")))
								address += adre.optString("city");
							if (!(adre.optString("county") == null || adre.optString("county").equals("")))
								address += adre.optString("county");
							if (!(adre.optString("town") == null || adre.optString("town").equals("")))
								address += adre.optString("town");
							if (!(adre.optString("address") == null || adre.optString("address").equals("")))
								address += adre.optString("address");
						}
						bean.setAddress(address);
						// With no address object the coordinates stay empty; the search, the card
						// and the marker thread all read an empty coordinate as 0.
						bean.setLon(adre == null ? "" : adre.optString("lon"));
						bean.setLat(adre == null ? "" : adre.optString("lat"));
						JSONObject profit = ob.optJSONObject("profit");
						if (profit != null) {
							bean.setUnitProfit(profit.optString("unitProfit"));
							bean.setCo2(profit.optString("co2"));
							bean.setSo2(profit.optString("so2"));
							bean.setCoal(profit.optString("coal"));
						}
						plantdata.add(bean);
					}
				}
				// page advances even when desc is not ERR_NONE. Then plantall stays at its old
				// value, 0 on the first page, so paging ends there.
				page++;
				// With pagesize 50 and total 120: after page 1, 50 < 120, fetch; after page 2, 100
				// < 120, fetch; after page 3, 150 >= 120, finish.
				if (page * pagesize < plantall) {
					Queryplantinfobyindex();
					Log.e("HomeActivi", "分页查询电站信息");
				} else {
					aMap.moveCamera(CameraUpdateFactory.zoomTo(3));
					// The marker thread is a single Thread object, so this branch has to run only
					// once per activity.
					thread.start();
					Utils.carousels.clear();
					// One carousel entry per plant, keyed by pid. getwarr walks this list by
					// index, and handler compares its count against carousels.size().
					for (Venderplant p : plantdata) Utils.carousels.add(new RspPlantCarousel(p.getPid() + ""));
					// With no plants there are no warning requests, so the home view is filled
					// right away with warsize 0.
					if (Utils.carousels.isEmpty()) setdata(); else getwarr(0);
					dialog.dismiss();
					Utils.plantdatas.addAll(plantdata);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_main);
		// initview already sends the first plant request. inits sets aMap before any response
		// comes back, and the final page handler depends on it.
		initview();
		inits();
		// The map view has to receive each lifecycle call: this one here, and onResume, onPause,
		// onSaveInstanceState and onDestroy below.
		mapview.onCreate(savedInstanceState);// 此方法必须重写
		aMap.getUiSettings().setZoomControlsEnabled(false);
		checkNewApk(true);
	}

	private void initview() {
		context = this;
		// "canback" is false when the launching intent does not carry it.
		iscanback = getIntent().getBooleanExtra("canback", false);
		Log.e("HomeActivi", "iscanback:" + iscanback);
		mapview = (MapView) findViewById(R.id.mapView);
		IntentFilter filter = new IntentFilter(action);
		// Paired with unregisterReceiver in onDestroy. Only senders holding the app's signature
		// permission (its own views) reach it.
		registerReceiver(receiver, filter, "com.calmeto.aiduopv.permission.BROADCAST", null);

		plantiv = (ImageView) findViewById(R.id.plantiv);
		daohang = (ImageView) findViewById(R.id.daohang);
		status = (ImageView) findViewById(R.id.status_iv);

		plantname = (TextView) findViewById(R.id.plantname);
		address = (TextView) findViewById(R.id.address);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		radio4 = (RadioButton) findViewById(R.id.radio4);
		// The button is checked before the listener is attached, so the first tab's code does not
		// run at startup.
		radio1.setChecked(true);
		mainfar = (Mainfar) findViewById(R.id.coort1);
		mainfar.intpar(context);
		queryplant_ed = (EditText) findViewById(R.id.queryplant_ed);
		addbtn = (ImageButton) findViewById(R.id.addpbtn);
		addbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivi.this, AddPlantAct.class);
				startActivity(intent);
			}
		});
		daohang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Navigation goes through an installed map app's URI scheme and uses the current
				// card's name and coordinates. If that package is not installed, a toast is shown.
				boolean b = Utils.isAvilible(context, "com.autonavi.minimap");
				if (b) {
					try {
						Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=慧医&poiname="
								+ addresss + "&lat=" + la + "&lon=" + lo + "&dev=0");
						context.startActivity(intent);

					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, getResources().getString(R.string.nogaode), 1).show();
				}

			}
		});
		plantlistview = (Plantlistview) findViewById(R.id.coort2);
		sateview = (RelativeLayout) findViewById(R.id.coort3);
		aboutmeview = (Aboutmeview) findViewById(R.id.coort4);
		mainfar.setVisibility(View.VISIBLE);
		sateview.setVisibility(View.GONE);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab sets index and shows its own view. The carousel runs only while the
				// third tab is selected; the other tabs remove its pending run.
				if (checkedId == R.id.radio1) {
					index = 0;
					mainfar.setVisibility(View.VISIBLE);
					mainfar.refreshDialChart();
					plantlistview.setVisibility(View.INVISIBLE);
					sateview.setVisibility(View.GONE);
					handler.removeCallbacks(simplaedatarun);
					aboutmeview.setVisibility(View.INVISIBLE);
				}
				if (checkedId == R.id.radio2) {
					index = 1;
					plantlistview.initview(context);
					mainfar.setVisibility(View.INVISIBLE);
					plantlistview.setVisibility(View.VISIBLE);
					sateview.setVisibility(View.GONE);
					aboutmeview.setVisibility(View.INVISIBLE);
					handler.removeCallbacks(simplaedatarun);
				}
				if (checkedId == R.id.radio3) {
					index = 2;
					mainfar.setVisibility(View.INVISIBLE);
					plantlistview.setVisibility(View.INVISIBLE);
					sateview.setVisibility(View.VISIBLE);
					aboutmeview.setVisibility(View.INVISIBLE);
					// The first carousel step runs five seconds after the tab is chosen, and every
					// step reposts itself.
					handler.postDelayed(simplaedatarun, 5000);
				}
				if (checkedId == R.id.radio4) {
					index = 3;
					mainfar.setVisibility(View.INVISIBLE);
					plantlistview.setVisibility(View.INVISIBLE);
					sateview.setVisibility(View.GONE);
					aboutmeview.setVisibility(View.VISIBLE);
					aboutmeview.initview(context);
					handler.removeCallbacks(simplaedatarun);
				}
			}
		});
		queryplant_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The match is on the exact plant name. If several plants share it, the last one
				// sets both the camera target and the card.
				String name = queryplant_ed.getText().toString();
				LatLng la = null;
				if (!name.equals("")) {
					for (int i = 0; i < plantdata.size(); i++) {
						if (name.equals(plantdata.get(i).getName())) {
							// LatLng takes latitude first. A non-numeric coordinate makes
							// Float.parseFloat throw.
							la = new LatLng(plantdata.get(i).getLat().equals("") ? 0 : Float.parseFloat(plantdata.get(i).getLat()),
									plantdata.get(i).getLon().equals("") ? 0 : Float.parseFloat(plantdata.get(i).getLon()));
							setsimpledata(i);
						}
					}
				}
				if (la != null) {
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(la));
					aMap.moveCamera(CameraUpdateFactory.zoomTo(13f));
				}
				// A search stops the carousel, so the found plant stays on the card.
				handler.removeCallbacks(simplaedatarun);
				return true;
			}
		});
		// This dialog stays open until the warning chain ends, or until the last plant page when
		// the carousel list is empty.
		dialog = new CustomProgressDialog(this, getResources().getString(R.string.wanming), R.anim.frame);
		dialog.show();
		Utils.plantdatas.clear();
		Queryplantinfobyindex();

	}

	/**
	 * Fetches the page given by the current page field. The response goes to plantinfohandler,
	 * which increments page and calls this method again while more remain.
	 */
	private void Queryplantinfobyindex() {
		String action = Misc.printf2Str("&action=queryPlants&page=%s&pagesize=%s", page, pagesize);
		Queryplantinfobyindexurl = Utils.ownervenderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, plantinfohandler,
				Queryplantinfobyindexurl, false,"电站数据加载中...");
	}

	/**
	 * Runs once per loading chain, after every warning request has answered, so warsize holds the
	 * day's total for all plants.
	 */
	private void setdata() {
		mainfar.initview(context, warsize, iscanback);
		setsimpledata(0);
	}

	/**
	 * 初始化AMap对象
	 */
	private void inits() {
		// The null check means a second call does not replace the map object or repeat the logo
		// margin.
		if (aMap == null) {
			aMap = mapview.getMap();
			aMap.getUiSettings().setLogoBottomMargin(-50);// 隐藏logo
		}
	}

	/**
	 * 方法必须重写
	 */
	protected void onResume() {
		super.onResume();
		mapview.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
		Log.e("HomeActiviLife", "onPause");
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapview.onDestroy();
		// Pairs with registerReceiver in initview. Removing simplaedatarun stops the carousel from
		// touching views after destroy.
		unregisterReceiver(receiver);
		handler.removeCallbacks(simplaedatarun);
		Log.e("HomeActiviLife", "onDestroy");
		
	}

	Marker maker = null;

	/**
	 * 让标记点从上方弹跳落回原位
	 */
	public void jumpPoint(final Marker marker) {
		// Animates the marker from 100 screen pixels above its place back down to it over 3000 ms,
		// with a bounce curve and a new frame about every 16 ms.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		final LatLng markerLatlng = marker.getPosition();
		Point markerPoint = proj.toScreenLocation(markerLatlng);
		// The offset is in screen pixels and is turned back into a LatLng, so the drop covers the
		// same screen height at any zoom.
		markerPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(markerPoint);
		final long duration = 3000;
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// t is the bounce curve at the fraction of time gone. The new position is a blend
				// of the two points: at t = 0 it is the raised point, at t = 1 the marker's own
				// place.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * x is the index of the plant shown by the carousel. simplaedatarun and handler2 share it.
	 */
	int x = 0;
	int y = 0;

	/**
	 * 轮询发送消息
	 */
	Runnable simplaedatarun = new Runnable() {

		@Override
		public void run() {
			// Wraps to the first plant after the last one. With three plants, x goes 1, 2, 0, 1…
			x++;
			if (x < plantdata.size())
				setsimpledata(x);
			else {
				x = 0;
				setsimpledata(x);
			}
			// Asks handler2 to bounce the marker that matches the new card.
			handler2.sendEmptyMessage(0);
			handler.postDelayed(this, 5000);
			Log.e("HomeActivi", "开始刷新单个数据了");
		}
	};
	/**
	 * warringindex is the carousel entry being queried; warsize adds up the warnings returned for
	 * all of them.
	 */
	int warringindex = 0, warsize = 0;
	/**
	 * Receives warning responses. Whether desc is WS_ERR_NONE or not, it moves to the next plant,
	 * so one failed reply does not stop the chain. simplaedatarun is also posted on this handler.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			try {
				JSONObject object = new JSONObject(msg.obj.toString());
				if (object.optString("desc").equals("WS_ERR_NONE")) {
					JSONObject dataObj = object.optJSONObject("dat");
					JSONArray arry = dataObj.optJSONArray("msgs");
					// Each reply adds its number of messages. With replies of 2, 0 and 3 messages,
					// warsize ends at 5.
					warsize = warsize + arry.length();
					warringindex++;
					if (warringindex < Utils.carousels.size()) {
						getwarr(warringindex);
					} else {
						setdata();
						if (dialog != null)
							dialog.dismiss();
					}

				} else {
					warringindex++;
					if (warringindex < Utils.carousels.size()) {
						getwarr(warringindex);
					} else {
						setdata();
						if (dialog != null)
							dialog.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The worker thread may still be adding markers, so x can be past the last one.
			if (x < markerlist.size()) {
				jumpPoint(markerlist.get(x));
			}
		}
	};

	Runnable shuaxinrunable = new Runnable() {

		@Override
		public void run() {

		}
	};

	/**
	 * Synchronized because the marker thread adds to it while handler2 reads it on the main
	 * thread.
	 */
	private List<Marker> markerlist = Collections.synchronizedList(new ArrayList<Marker>());

	/**
	 * Turns every plant's coordinates into a marker, in plantdata order, so markerlist index i
	 * belongs to plant i. It then sends one message to handler2 to bounce the current plant.
	 */
	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {

			for (int i = 0; i < plantdata.size(); i++) {
				float slat = 0, slon = 0;
				if ((plantdata.get(i).getLat() == null || plantdata.get(i).getLat().equals(""))) {

				} else {
					slat = Float.parseFloat(plantdata.get(i).getLat());
				}
				if ((plantdata.get(i).getLon() == null || plantdata.get(i).getLon().equals(""))) {

				} else {
					slon = Float.parseFloat(plantdata.get(i).getLon());
				}
				float aa;
				// Latitude is at most 90, so a value above 100 that is also larger than the
				// longitude is read as a swapped pair. Example: lat 116.4 and lon 39.9 become lat
				// 39.9 and lon 116.4.
				if (slat > 100 && slat > slon) {
					aa = slat;
					slat = slon;
					slon = aa;
				}

				LatLng latlng = new LatLng(0, 0);
				try {
					latlng = new LatLng(slat, slon);
				} catch (Exception e) {
					latlng = new LatLng(0, 0);
				}
				// The marker is built as draggable and then set not draggable once it has been
				// added.
				MarkerOptions markerOption = new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromBitmap(
								BitmapFactory.decodeResource(HomeActivi.this.getResources(), R.drawable.dianzhan)))
						.position(latlng).draggable(true);
				Marker maker = aMap.addMarker(markerOption);
				maker.setDraggable(false);
				markerlist.add(maker);
			}
			handler2.sendEmptyMessage(0);
		}
	});

	/**
	 * Fills the card for plant x. The caller must keep x below plantdata.size(); with an empty
	 * list nothing changes.
	 */
	private void setsimpledata(int x) {
		if (plantdata.size() != 0) {
			// createFromPath returns null when the path cannot be read or decoded, and the bundled
			// plant image is used then.
			if (Drawable.createFromPath(plantdata.get(x).getPicSmall()) == null
					|| Drawable.createFromPath(plantdata.get(x).getPicSmall()) == null) {
				plantiv.setBackgroundDrawable(getResources().getDrawable(R.drawable.plant_img1));
			} else {
				plantiv.setBackgroundDrawable(Drawable.createFromPath(plantdata.get(x).getPicSmall()));
			}
			plantname.setText(plantdata.get(x).getName());
			address.setText(plantdata.get(x).getAddress());
			// Keeps the shown plant's address and coordinates for the navigation button. An empty
			// coordinate is 0, as for its marker.
			addresss = plantdata.get(x).getAddress();
			lo = plantdata.get(x).getLon().equals("") ? 0 : Float.parseFloat(plantdata.get(x).getLon());
			la = plantdata.get(x).getLat().equals("") ? 0 : Float.parseFloat(plantdata.get(x).getLat());	
			status.setImageResource(R.drawable.dianzhan);

		}
	}

	/**
	 * Helper that starts an activity by class, with extras added only when a bundle is given.
	 */
	public void startActivity(Class<?> toClass, Bundle bundle) {
		Intent intent = new Intent(this, toClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		this.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1003 is the request code the receiver uses for the scanner. Only a scanned code
		// containing action=qrlogin starts the QR login screen, together with the stored "dat"
		// value.
		if (resultCode == RESULT_OK && requestCode == 1003) {
			String code = data.getStringExtra("code");
			if (code.contains("action=qrlogin")) {
				Bundle bundle = new Bundle();
				bundle.putString("code", code);
				bundle.putString("dat", SharedPreferencesUtils.getData(context, "dat"));
				startActivity(QRcodeLoginMainActivity.class, bundle);
			} else {
				Utils.showToast(context, "登录失败");

			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			// A message of "finish" closes this activity. Any other message opens the scanner in
			// login mode and waits for its result in onActivityResult.
			if (paramIntent.getAction().equals(action)) {

				String message = paramIntent.getStringExtra("message");
				Log.e("HomeActivi", "messge:" + message);
				if (message.equals("finish")) {
					HomeActivi.this.finish();
				} else {
					Intent intents = new Intent(HomeActivi.this, CaptureActivity.class);
					Bundle bundle = new Bundle();
					// getClass() is called inside the anonymous receiver here, so the name put in
					// the bundle is the receiver's class name.
					bundle.putString("class", getClass().getName());
					bundle.putBoolean("login", true);
					intents.putExtras(bundle);
					startActivityForResult(intents, 1003);
				}

			}
		}
	};
	private boolean showProgress;

	/**
	 * The response goes to versionHandler. showProgress is kept in a field and passed to the
	 * request.
	 */
	public void checkNewApk(boolean showProgress) {
		this.showProgress = showProgress;
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(this, versionHandler,
				"http://updates.example/bin/json/client_version.json", showProgress,"");

	}

	@SuppressLint("HandlerLeak")
	private Handler versionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only a message whose what equals the hash code of the version URL is handled, so
			// other messages on this handler are ignored.
			if (msg.what == (("http://updates.example/bin/json/client_version.json").hashCode())) {
				try {
					JSONObject dat = (new JSONObject(msg.obj.toString())).optJSONObject("dat");
					String versionCode = dat.optString("ver");
					String versionInfo = dat.optString("desc");
					final String url = dat.optString("url");
					String oldcode = getResources().getString(R.string.version);
					Log.e("HomeActivi", "oldcode" + oldcode + "versionCode:" + versionCode);
					// Versions are split on dots. A version with fewer than three parts, or a part
					// that is not a number, throws, and the catch below shows no dialog.
					boolean need = needUpdate(oldcode.trim().split("\\."), versionCode.trim().split("\\."));
					if (need) {
						AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivi.this);
						builder.setTitle(getString(R.string.updata_title));
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setCancelable(false);
						builder.setMessage(versionInfo);
						builder.setPositiveButton(getString(R.string.updata_now),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										showLoadlayout();
										// Shows the progress dialog first, because the task's
										// progress and result callbacks use progressBar,
										// progressTv and alertDialog.
										task.execute(url);
									}
								});
						builder.setNeutralButton(getString(R.string.updata_later), null);
						builder.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
	};
	private AlertDialog.Builder mbuilder;
	private ProgressBar progressBar;
	private TextView progressTv;
	private boolean isupdateing = false;
	private AlertDialog alertDialog;

	/**
	 * Downloads the package to external storage, publishing progress in percent. It returns the
	 * file, or null if any exception stops the download.
	 */
	private AsyncTask<String, Integer, File> task = new AsyncTask<String, Integer, File>() {
		protected File doInBackground(String... aurl) {
			HomeActivi.this.isupdateing = true;
			// The directory and an empty file are created in advance, and the stream then writes
			// over that file.
			String APK_PATH = Environment.getExternalStorageDirectory() + "/SmartClient/";
			File file = new File(APK_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			File apkfile = new File(file, getResources().getString(R.string.app_name) + ".apk");
			if (!apkfile.exists()) {
				try {
					apkfile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				float lenghtCount = (float) conexion.getContentLength();
				InputStream inputStream = new BufferedInputStream(url.openStream());
				OutputStream outputStream = new FileOutputStream(apkfile);
				byte data[] = new byte[1024];
				long total = 0;
				int cou;
				// The loop also ends when isupdateing is cleared by the Cancel button. The partial
				// file is still returned and goes through the checks in onPostExecute.
				while ((cou = inputStream.read(data)) != -1 && HomeActivi.this.isupdateing) {
					total += cou;
					outputStream.write(data, 0, cou);
					// Percent is bytes read over the Content-Length. Example: 512000 of 2048000
					// bytes gives 25.
					publishProgress((int) (total / lenghtCount * 100));
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				apkfile = null;
			}
			return apkfile;
		};

		protected void onPostExecute(File result) {
			// Closes the progress dialog before the result checks, so it is closed on success and
			// on failure.
			alertDialog.dismiss();
			// The install prompt appears only for an existing regular file whose package name and
			// signatures match this app; otherwise a failure toast is shown.
			if (result == null || (!result.exists()) || (!result.isFile())
					|| !HomeActivi.this.hasMatchingSignature(result)) {
				Toast.makeText(HomeActivi.this, HomeActivi.this.getString(R.string.updata_fail), Toast.LENGTH_SHORT).show();
			} else {
				// When the activity is already finishing, no installer is started.
				if(!isFinishing()){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
					HomeActivi.this.startActivity(intent);
					HomeActivi.this.finish();
				}
				super.onPostExecute(result);
			}
		};

		// Runs on the main thread, so it can update the progress bar and the percent text.
		protected void onProgressUpdate(Integer... values) {
			HomeActivi.this.progressBar.setProgress(values[0]);
			HomeActivi.this.progressTv.setText(values[0] + "%");
			super.onProgressUpdate(values);
		};

	};

	/**
	 * Returns true only if the archive can be parsed, has signatures, has this app's package name
	 * and its signature array equals the installed app's. Every other case returns false.
	 */
	private boolean hasMatchingSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Builds the non-cancelable download dialog. Its button clears isupdateing, which ends the
	 * download loop on its next read, and closes the dialog.
	 */
	private void showLoadlayout() {
		mbuilder = new AlertDialog.Builder(this);
		mbuilder.setTitle(getString(R.string.updataing));
		mbuilder.setIcon(android.R.drawable.ic_dialog_info);
		mbuilder.setCancelable(false);
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(HomeActivi.this)
				.inflate(R.layout.layout_loadapk, null);
		progressBar = (ProgressBar) linearLayout.findViewById(R.id.down_pb);
		progressBar.setProgress(0);
		progressTv = (TextView) linearLayout.findViewById(R.id.tv2);
		mbuilder.setView(linearLayout);
		mbuilder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				HomeActivi.this.isupdateing = false;
				HomeActivi.this.alertDialog.dismiss();
			};
		});
		alertDialog = mbuilder.create();
		alertDialog.show();
	}

	/**
	 * Compares the first three parts in order. The first part that is lower than the new one
	 * decides. Example: old 1.2.3 and new 1.3.0 give true at the second part; equal versions give
	 * false.
	 */
	public boolean needUpdate(String[] oldcode, String[] newcode) {
		boolean update = false;
		if (Integer.valueOf(oldcode[0]) < Integer.valueOf(newcode[0])) {
			update = true;
		} else if (Integer.valueOf(oldcode[0]) == Integer.valueOf(newcode[0])
				&& Integer.valueOf(oldcode[1]) < Integer.valueOf(newcode[1])) {
			update = true;
		} else if (Integer.valueOf(oldcode[0]) == Integer.valueOf(newcode[0])
				&& Integer.valueOf(oldcode[1]) == Integer.valueOf(newcode[1])
				&& Integer.valueOf(oldcode[2]) < Integer.valueOf(newcode[2])) {
			update = true;
		}
		return update;
	}

	String getwarrurl = "";
	CustomProgressDialog dialog;

	/**
	 * Asks for the warnings of carousel entry x from today 06:00 to today 21:00, with both times
	 * URL-encoded. The reply goes to handler, which calls this method for the next index.
	 */
	private void getwarr(int x) {
		Calendar calendar = Calendar.getInstance();
		String firstTime = Utils.DateFormat("yyyy-MM-dd 06:00:00", calendar.getTime());
		String lastTime = Utils.DateFormat("yyyy-MM-dd 21:00:00", calendar.getTime());
		System.out.println("===============firstTime:" + firstTime);
		System.out.println("===============lastTime:" + lastTime);
		String sdate = null, edate = null;
		try {
			sdate = URLEncoder.encode(firstTime, "UTF-8");
			edate = URLEncoder.encode(lastTime, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// x must be below Utils.carousels.size(). Entries are created in plantdata order by
		// plantinfohandler.
		String qid = Utils.carousels.get(x).plant.getId();
		String action = Misc.printf2Str(
				"&action=queryWarnPlantsV2&pid=%s&lang=zh_CN&sdate=%s&edate=%s&page=0&pagesize=0", qid, sdate, edate);
		getwarrurl = Utils.fomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, getwarrurl, false,"数据加载中...");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
