/*
 * Runs a three-page form for adding a plant and, in modify mode, a single page for changing an
 * existing plant's address. The location page fills the address and coordinates from a one-shot
 * AMap location fix or from a picked POI search result, and marks the spot on the map. The picture
 * picker sends a broadcast to this activity's own receiver, which launches the gallery or camera;
 * the chosen image is cropped, saved to tempFile, shown and uploaded. Each network reply comes
 * back on handler, which tells requests apart by comparing msg.what with the hashCode of the URL
 * stored for that request. The fields la, lo, address, picBig and picSmall are shared state,
 * written by the callbacks and read when the add or edit request is built.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.MapSearchResultAdapter;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.eneity.UploadImageRsp;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the POI search listener so that searchMapAddress results arrive in onPoiSearched on
 * this activity.
 */
public class AddPlantAct extends Activity implements PoiSearch.OnPoiSearchListener {

	/**
	 * The three form pages; visibility toggles move between them: okbtn goes from 1 to 2, next1
	 * from 2 to 3, and the back buttons go the other way.
	 */
	private LinearLayout coot1, coot2, coot3;
	private TextView next1, finish, pageTitleTv, addressSureTipTv;
	private ImageView back1, back2, back3, plantimv, selset;
	private RelativeLayout back_lay1, back_lay2, back_lay3;
	private EditText room_edt, plantname_edt, money_edt, jieyue_edt, co2_edt,
			so2_edt, plant_info_edt, plantaddress_etv, company_edt;
	private AMap aMap;
	private MapView mapview;
	private TextView address_tv, datetv;
	private Button cancelbtn, okbtn;
	private String plantOp;
	/**
	 * The action and extras below are used only between the picture dialog and receiver in this
	 * class.
	 */
	private static final String ACTION_IMAGE_SELECT = "com.calmeto.smartclient.AddPlantAct.ACTION_IMAGE_SELECT";
	private static final String EXTRA_KEY_MESSAGE = "com.calmeto.smartclient.AddPlantAct.EXTRA_KEY_MESSAGE";
	private static final String EXTRA_VALUE_GALLARY = "com.calmeto.smartclient.AddPlantAct.EXTRA_VALUE_GALLARY";
	private static final String EXTRA_VALUE_CAPTURE = "com.calmeto.smartclient.AddPlantAct.EXTRA_VALUE_CAPTURE";
	/**
	 * Request codes for the camera and gallery results; the crop step uses the literal 103
	 * instead.
	 */
	private static final int REQUST_CODE_CAPTURE = 101;
	private static final int REQUST_CODE_GALLARY = 102;
	private AMapLocationClient locationClient = null;
	private String getlong = "";
	/**
	 * Shared by the camera, which writes its full image here, and by savePicToView, which then
	 * overwrites it with the cropped bitmap before uploading.
	 */
	private File tempFile = new File(Utils.savePath + "plant.jpg");
	/**
	 * Registered in onCreate and unregistered in onDestroy; turns the dialog choice into a gallery
	 * picker or camera launch.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_IMAGE_SELECT)) {
				String result = intent.getStringExtra(EXTRA_KEY_MESSAGE);
				if (result.equals(EXTRA_VALUE_GALLARY)) {
					Intent intents = new Intent(Intent.ACTION_GET_CONTENT);
					intents.addCategory(Intent.CATEGORY_OPENABLE);
					intents.setType("image/*");
					startActivityForResult(intents, REQUST_CODE_GALLARY);
				} else if (result.equals(EXTRA_VALUE_CAPTURE)) {
					if (!getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_CAMERA)) {
						Utils.showToast(context, "no camera");
					} else {
						Intent imageCaptureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// With EXTRA_OUTPUT the camera writes to tempFile, so onActivityResult
						// crops tempFile rather than reading the returned intent.
						imageCaptureIntent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(tempFile));
						startActivityForResult(imageCaptureIntent,
								REQUST_CODE_CAPTURE);
					}
				}
			}

		}
	};
	/**
	 * Current plant coordinates, overwritten by the location listener, a POI list tap or
	 * processMapResult; they stay 0.0 until one of these runs.
	 */
	double la;
	double lo;
	/**
	 * Set just before an upload so handler can recognise the upload reply by this string's
	 * hashCode.
	 */
	private String uploadImgUrl = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUST_CODE_CAPTURE && resultCode == RESULT_OK) {
			startPhotoZoom(Uri.fromFile(tempFile));
		} else if (requestCode == REQUST_CODE_GALLARY && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			startPhotoZoom(uri);
		} else if (requestCode == 103 && resultCode == RESULT_OK) {
			if (data != null) {
				savePicToView(data);
			}
		}

	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {

		// The crop asks for a 1:1 ratio at 150 by 150 pixels, and return-data true makes the
		// bitmap come back in the "data" extra that savePicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 103);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void savePicToView(Intent picdata) {
		// Saves the bitmap to tempFile, starts the upload from that path and shows the bitmap as
		// the picture background; a failed save is only logged.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				try {
					Utils.save(photo, tempFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				uploadImage(tempFile.getAbsolutePath());
				Drawable drawable = new BitmapDrawable(photo);
				plantimv.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * The reply sets picBig and picSmall, which creatnewplant later puts into the add request.
	 */
	private void uploadImage(String filePath) {
		String action = "&action=uploadImg&thumbnail=true";
		uploadImgUrl = Utils.ownervenderfomaturl(this, action);
		NetWorkUtil.getInstance().uploadFile(this, uploadImgUrl, handler,
				filePath, false, "");
	}

	/**
	 * Holds OP_MODIFY or OP_ADD; any other value or none at all runs the add flow, since isModify
	 * checks only for OP_MODIFY.
	 */
	public static final String EXTRA_OP_PLANT = "com.calmeto.smartclient.AddPlantAct.EXTRA_OP_PLANT";

	public static final String OP_MODIFY = "modify", OP_ADD = "add";

	/**
	 * Id of the plant whose address is edited; sent as plantid by modifyPlantAddress.
	 */
	public static final String EXTRA_PID = "com.calmeto.smartclient.AddPlantAct.EXTRA_PID";

	private String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addplant_main);
		if (getIntent() != null) {
			plantOp = getIntent().getStringExtra(EXTRA_OP_PLANT);
			pid = getIntent().getStringExtra(EXTRA_PID);
		}

		if (savedInstanceState != null) {
			// Saved state is read only when the launching intent gave no operation;
			// onSaveInstanceState stores both values.
			if (TextUtils.isEmpty(plantOp)) {
				plantOp = savedInstanceState.getString(EXTRA_OP_PLANT);
				pid = savedInstanceState.getString(EXTRA_PID);
			}
		}

		// Must be registered before the picture dialog can send its broadcast.
		registerReceiver(receiver, new IntentFilter(ACTION_IMAGE_SELECT));

		initview();

		initLocation();

		inits();

		mapview.onCreate(savedInstanceState);
		aMap.getUiSettings().setZoomControlsEnabled(false);
	}

	private boolean isModify() {
		return OP_MODIFY.equals(plantOp);
	}

	/**
	 * Binds views for all three pages and wires every listener; the modify-mode texts replace the
	 * default hint just set above.
	 */
	private void initview() {
		coot1 = (LinearLayout) findViewById(R.id.coot1);
		coot2 = (LinearLayout) findViewById(R.id.coot2);
		coot3 = (LinearLayout) findViewById(R.id.coot3);
		back1 = (ImageView) findViewById(R.id.back1);

		pageTitleTv = (TextView) findViewById(R.id.tv_page_title);
		addressSureTipTv = (TextView) findViewById(R.id.tv_address_tip);
		plantaddress_etv = (EditText) findViewById(R.id.plantaddress_etv);
		plantaddress_etv.setHint(R.string.enteraddress);

		if (isModify()) {
			pageTitleTv.setText(R.string.plant_address_edit);
			addressSureTipTv.setText(R.string.plant_address_sure_tip);
			plantaddress_etv.setHint(R.string.plant_address_enter_tip);
		}

		mapview = (MapView) findViewById(R.id.mapView);
		address_tv = (TextView) findViewById(R.id.address_tv);
		okbtn = (Button) findViewById(R.id.okbtn);
		cancelbtn = (Button) findViewById(R.id.cancelbtn);
		// Keeps the initial focus on the button instead of an input field.
		okbtn.setFocusable(true);
		okbtn.requestFocus();

		// The adapter is given the same mapListData instance that onPoiSearched clears and
		// refills; that field's initializer runs before onCreate, so the list is not null here.
		mapSearchRusultLv = (ListView) findViewById(R.id.lv_search_result);
		mapSearchAdapter = new MapSearchResultAdapter(this, mapListData);
		mapSearchRusultLv.setAdapter(mapSearchAdapter);
		mapSearchRusultLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Builds the address by joining province, city, area name and snippet
						// without separators, then moves the marker to the item's coordinates.
						try {
							PoiItem poiItem = mapListData.get(position);
							province = poiItem.getProvinceName();
							city = poiItem.getCityName();
							district = poiItem.getAdName();
							address = poiItem.getProvinceName()
									+ poiItem.getCityName()
									+ poiItem.getAdName()
									+ poiItem.getSnippet();
							address_tv.setText(address);
							la = poiItem.getLatLonPoint().getLatitude();
							lo = poiItem.getLatLonPoint().getLongitude();
							LatLng p = new LatLng(la, lo);
							addMarkersToMap(p);
						} catch (Exception e) {
							Log.e("dwb", "设置地址出现错误");
						}
					}
				});
		back_lay1 = (RelativeLayout) findViewById(R.id.back_lay1);
		back_lay2 = (RelativeLayout) findViewById(R.id.back_lay2);
		back_lay3 = (RelativeLayout) findViewById(R.id.back_lay3);
		back_lay1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back1BtnClick();
			}
		});
		back_lay2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back2BtnClick();
			}
		});
		back_lay3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back3BtnClick();
			}
		});
		// In modify mode the address is sent at once; otherwise the form moves on to page 2.
		okbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isModify()) {
					modifyPlantAddress();
				} else {
					coot1.setVisibility(View.INVISIBLE);
					coot2.setVisibility(View.VISIBLE);
				}
			}
		});
		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		room_edt = (EditText) findViewById(R.id.room_edv);
		money_edt = (EditText) findViewById(R.id.money_edt);
		jieyue_edt = (EditText) findViewById(R.id.jieyue_edt);
		co2_edt = (EditText) findViewById(R.id.co2_edt);
		so2_edt = (EditText) findViewById(R.id.so2_edt);
		company_edt = (EditText) findViewById(R.id.et_company);
		datetv = (TextView) findViewById(R.id.datetv);
		// The install date is prefilled with today as yyyy-MM-dd and sent as the install
		// parameter.
		String dateDisplay = Utils.DateFormat("yyyy-MM-dd",
				Calendar.getInstance().getTime());
		datetv.setText(dateDisplay);
		back2 = (ImageView) findViewById(R.id.back2);
		next1 = (TextView) findViewById(R.id.next1);

		back1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back1BtnClick();

			}
		});
		// Nominal power is the only field checked on page 2; an empty value blocks the move to
		// page 3.
		next1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String nominal_power = room_edt.getText().toString();
				if (TextUtils.isEmpty(nominal_power)) {
					Utils.showToast(AddPlantAct.this, R.string.enter_room);
					return;
				}
				coot2.setVisibility(View.INVISIBLE);
				coot3.setVisibility(View.VISIBLE);
			}
		});
		back2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back2BtnClick();

			}
		});
		finish = (TextView) findViewById(R.id.finish);
		back3 = (ImageView) findViewById(R.id.back3);
		plantname_edt = (EditText) findViewById(R.id.plantname_edt);
		plant_info_edt = (EditText) findViewById(R.id.plant_info_edt);
		plantimv = (ImageView) findViewById(R.id.plantimv);
		selset = (ImageView) findViewById(R.id.selset);
		// Opens a title-less dialog with gallery, camera and cancel; the first two reach receiver
		// by broadcast.
		selset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(AddPlantAct.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(true);
				View layout = View.inflate(AddPlantAct.this,
						R.layout.butoompop, null);
				TextView select = (TextView) layout
						.findViewById(R.id.selecttv);
				TextView paizhao = (TextView) layout
						.findViewById(R.id.paizhaotv);
				TextView cancel = (TextView) layout
						.findViewById(R.id.canceltv);
				select.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent i = new Intent(ACTION_IMAGE_SELECT);
						i.putExtra(EXTRA_KEY_MESSAGE, EXTRA_VALUE_GALLARY);
						sendBroadcast(i);
					}
				});
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				paizhao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent i = new Intent(ACTION_IMAGE_SELECT);
						i.putExtra(EXTRA_KEY_MESSAGE, EXTRA_VALUE_CAPTURE);
						sendBroadcast(i);
					}
				});
				dialog.setContentView(layout);
				dialog.show();
			}
		});
		// An empty plant name shows a toast; otherwise the add request is built and sent.
		finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (TextUtils.isEmpty(plantname_edt.getText().toString())) {
					Utils.showToast(AddPlantAct.this, R.string.query_plant);
				} else {
					if (!plantname_edt.getText().toString().equals("")) {
						creatnewplant();
					}
				}
			}
		});
		back3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back3BtnClick();

			}
		});

		// On the keyboard action the soft keyboard is toggled away and a POI search runs on the
		// typed text; returning true consumes the action.
		plantaddress_etv
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView,
												  int actionId, KeyEvent keyEvent) {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
						String keyword = plantaddress_etv.getText().toString();
						searchMapAddress(keyword);
						Log.e("dwb", "kaishi");
						return true;
					}
				});
	}

	/**
	 * Goes from page 2 back to page 1.
	 */
	private void back2BtnClick() {
		coot2.setVisibility(View.INVISIBLE);
		coot1.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the activity from page 1.
	 */
	private void back1BtnClick() {
		finish();
	}

	/**
	 * Starts a single location fix; the listener stops the client after the first non-null result.
	 */
	private void initLocation() {
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationOption(getDefaultOption());
		// 设置定位监听
		locationClient.setLocationListener(locationListener);

		locationClient.startLocation();
		Log.e("dwb", "开始定位了");
	}

	/**
	 * One-shot, high-accuracy mode with a 30000 ms (30 s) network timeout, address lookup on,
	 * Wi-Fi scan and cached fixes allowed.
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度
		mOption.setGpsFirst(false);// 设置不优先使用gps
		mOption.setHttpTimeOut(30000);// 设置网络请求超时时间
		mOption.setInterval(10000);// 设置定位间隔
		mOption.setNeedAddress(true);// 设置返回逆地理地址信息
		mOption.setOnceLocation(true);// 设置单次定位
		mOption.setOnceLocationLatest(false);// 设置不等待wifi刷新
		// setLocationProtocol is a static call, so it sets the protocol for every location client
		// in the process, not just this option.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 设置网络请求的协议为HTTP
		mOption.setSensorEnable(false);// 设置不使用传感器
		mOption.setWifiScan(true); // 设置开启wifi扫描
		mOption.setLocationCacheEnable(true); // 设置使用缓存定位

		return mOption;
	}

	private void stopLocation() {
		locationClient.stopLocation();
	}

	/**
	 * Releases the client and clears the field; the null check lets it run even if initLocation
	 * never ran.
	 */
	private void destroyLocation() {
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	/**
	 * The null guard makes the map be fetched and its logo margin set just once.
	 */
	private void inits() {
		if (aMap == null) {
			aMap = mapview.getMap();
			aMap.getUiSettings().setLogoBottomMargin(-50);
		}
	}

	/**
	 * Each non-null fix overwrites address, province, city, district and coordinates, shows the
	 * address and moves the marker.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation loc) {
			if (null != loc) {
				address = loc.getAddress();
				province = loc.getProvince();
				city = loc.getCity();
				district = loc.getDistrict();
				la = loc.getLatitude();
				lo = loc.getLongitude();
				LatLng l = new LatLng(la, lo);
				address_tv.setText(address);
				addMarkersToMap(l);
				Log.e("dwb", "sdsds:" + loc);
				stopLocation();
			}
		}
	};
	/**
	 * Also returned to the caller in the modify result; processMapResult and creatnewplant declare
	 * locals with this name and do not change this field.
	 */
	private String address = "";

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each lifecycle call forwarded from the activity.
		mapview.onResume();
	};

	protected void onPause() {
		super.onPause();
		mapview.onPause();
		Log.e("dwbq", "onPause");
	};

	/**
	 * Also keeps the operation and plant id so that modify mode survives recreation.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview.onSaveInstanceState(outState);
		if (!TextUtils.isEmpty(plantOp))
			outState.putString(EXTRA_OP_PLANT, plantOp);
		if (!TextUtils.isEmpty(pid))
			outState.putString(EXTRA_PID, pid);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; the location client is released last.
		unregisterReceiver(receiver);
		mapview.onDestroy();
		destroyLocation();
		Log.e("dwbq", "onDestroy");
	};

	/**
	 * Adapter and list view for POI search results.
	 */
	private BaseAdapter mapSearchAdapter;

	private ListView mapSearchRusultLv;

	/**
	 * Clearing the map first means only one marker is shown; the camera zooms to level 11 and then
	 * centers on the point.
	 */
	private void addMarkersToMap(LatLng LatLng) {
		aMap.clear();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng)); // 移动镜头
		MarkerOptions markerOption = new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.dianzhan)))
				.position(LatLng).draggable(true);
		aMap.addMarker(markerOption);
	}

	private GeocodeSearch geocoderSearch;

	/**
	 * 1000 is the success code of AMap's search services; the first geocode hit sets coordinates,
	 * marker and text, but its address lives in a local, not the address field.
	 */
	private void processMapResult(GeocodeResult result, int resultCode) {
		Log.e("dwb", "code" + resultCode);
		if (resultCode == 1000) {
			Log.e("dwb", "mess:" + result.toString());
			try {
				la = result.getGeocodeAddressList().get(0).getLatLonPoint()
						.getLatitude();
				lo = result.getGeocodeAddressList().get(0).getLatLonPoint()
						.getLongitude();
				String address = result.getGeocodeAddressList().get(0)
						.getFormatAddress();
				Log.e("dwb", "address:" + address);
				LatLng lal = new LatLng(la, lo);
				addMarkersToMap(lal);
				if (address != null) {
					address_tv.setText(address);
				}
			} catch (Exception e) {
				// The literal 1 passed as duration equals Toast.LENGTH_LONG.
				Toast.makeText(
						AddPlantAct.this,
						getResources().getString(
								R.string.xiangxidizhi),
						1).show();
			}
		} else {
			Toast.makeText(AddPlantAct.this, getResources().getString(
									R.string.address_error), 1)
					.show();
		}

	}

	/**
	 * Request URLs kept so handler can match replies by hashCode; add and modify each have one.
	 */
	private String url = "";
	private String modifyPlantAddressUrl = "";
	/**
	 * Checks in order: add reply, address edit reply, picture upload reply; a desc of "ERR_NONE"
	 * means success.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == url.hashCode()) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String desc = jsonObject.optString("desc");

					// Success shows a toast and closes the activity; any other desc is silently
					// ignored.
					if (desc.equals("ERR_NONE")) {

						Toast.makeText(AddPlantAct.this,
								getResources().getString(R.string.finish_plant),
								1).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == modifyPlantAddressUrl.hashCode()) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String desc = jsonObject.optString("desc");

					if (desc.equals("ERR_NONE")) {

						Utils.showToast(AddPlantAct.this,
								R.string.plant_address_edit_success);

						// Returns the coordinates and the address field to the caller under
						// EXTRA_LA, EXTRA_LO and EXTRA_ADDRESS; the server was sent address_tv's
						// text instead.
						Intent intent = new Intent();
						intent.putExtra(EXTRA_LA, la);
						intent.putExtra(EXTRA_LO, lo);
						intent.putExtra(EXTRA_ADDRESS, address);
						setResult(RESULT_OK, intent);

						finish();
					} else {

						Utils.showToast(AddPlantAct.this,
								R.string.plant_address_edit_failed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == uploadImgUrl.hashCode()) {
				try {
					// Parses the reply into Rsp of UploadImageRsp using a Gson TypeToken so the
					// generic type is kept.
					final Rsp<UploadImageRsp> rsp = (Rsp<UploadImageRsp>) Misc.json2type(
							msg.obj.toString(),
							new TypeToken<Rsp<UploadImageRsp>>() {
							}.getType());

					if ("ERR_NONE".equals(rsp.desc)) {
						picBig = rsp.dat.picBig;
						picSmall = rsp.dat.picSmall;
						// Null picture paths become empty strings so that no null reaches the add
						// request.
						if (picBig == null) {
							picBig = "";
						}
						if (picSmall == null) {
							picSmall = "";
						}
						Utils.showToast(AddPlantAct.this,
								R.string.plant_pic_set_success);
					} else {

						Utils.showToast(AddPlantAct.this,
								R.string.plant_pic_set_failed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 修改电站地址
	 */
	private void modifyPlantAddress() {
		// Sends the shown address, trimmed and UTF-8 URL-encoded, with pid, lo and la; if encoding
		// fails, no request is made.
		String add = address_tv.getText().toString();
		try {
			add = URLEncoder.encode(add.trim(), "UTF-8");
		} catch (Exception e) {
			return;
		}

		String action = Misc.printf2Str("&action=editPlant&plantid=%s&address.address=%s&address.lon=%s&address.lat=%s", pid, add, lo, la);

		// Stored in the field before the request so handler can match the reply.
		modifyPlantAddressUrl = Utils.ownervenderfomaturl(this, action);

		NetWorkUtil.getInstance()
				.startMultiHttpRequestWithParams(this, handler, modifyPlantAddressUrl, false, "");
	}

	/**
	 * Filled by location and POI picks but not sent by either request.
	 */
	private String province = "", city = "", district = "";

	/**
	 * Paths from the last successful upload; they stay empty if no picture was uploaded or its
	 * reply has not come in yet.
	 */
	private String picBig = "", picSmall = "";


	/**
	 * Collects the fields of all three pages into one addPlant request; free text is URL-encoded,
	 * while nominal power, money, coal, CO2 and SO2 values go in as typed.
	 */
	private void creatnewplant() {
		String nominal_power = room_edt.getText().toString();
		String design_company = company_edt.getText().toString();
		if (TextUtils.isEmpty(design_company)) {
			// An empty design company is replaced with a fixed default name.
			design_company = "acmesolar";
		}
		String area = "";
		// UTF-8 is always supported in Java, so these encoding catch blocks do not run in
		// practice.
		try {
			area = URLEncoder.encode("中国", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String name = "";
		try {
			name = URLEncoder.encode(plantname_edt.getText().toString().trim(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String time = "";
		try {
			time = URLEncoder.encode(datetv.getText().toString().trim(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String address = "";
		try {
			address = URLEncoder.encode(address_tv.getText().toString().trim(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String money = money_edt.getText().toString();
		// A fixed timezone value sent for every new plant.
		int timezone = 28800;

		String currency = "￥";
		try {
			design_company = URLEncoder.encode(design_company, "UTF-8");
			currency = URLEncoder.encode(currency, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String moneyFormat = money;
		String jiebiaofomat = jieyue_edt.getText().toString();
		String co2fomat = co2_edt.getText().toString();
		String so2fomat = so2_edt.getText().toString();

		// Sixteen placeholders matched to the sixteen arguments in order; note that lon comes
		// before lat and the jieyue field fills profit.coal.
		String action = Misc.printf2Str("&action=addPlant&name=%s&nominalPower=%s&designCompany=%s&address.country=%s&address.address=%s&address.timezone=%s&address.lon=%s&address.lat=%s&profit.unitProfit=%s&profit.currency=%s&profit.coal=%s&profit.co2=%s&profit.so2=%s&install=%s&picBig=%s&picSmall=%s",
				name, nominal_power, design_company, area, address, timezone, lo, la, moneyFormat, currency, jiebiaofomat, co2fomat, so2fomat, time, picBig, picSmall);

		// Stored in url before sending so handler can tell this reply apart.
		url = Utils.ownervenderfomaturl(this, action);

		Log.e("dwb", "url:" + url);

		NetWorkUtil.getInstance()
				.startOneHttpRequestWithParams(AddPlantAct.this, handler, url,
						true, "电站创建中。。。");
	}

	/**
	 * Goes from page 3 back to page 2.
	 */
	private void back3BtnClick() {
		coot3.setVisibility(View.INVISIBLE);
		coot2.setVisibility(View.VISIBLE);
	}

	/**
	 * 搜索高德地图地址
	 * 
	 * @param keyword 搜索关键字
	 */
	private void searchMapAddress(String keyword) {
		// Empty type and city leave the keyword search unrestricted; it asks for the first page
		// (0) of up to 20 results, delivered to onPoiSearched.
		PoiSearch.Query query = new PoiSearch.Query(keyword, "", "");
		query.setPageSize(20);
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}
	private List<PoiItem> mapListData = new ArrayList<PoiItem>();

	@Override
	public void onPoiSearched(PoiResult result, int code) {
		// The list is cleared first, so a failed search leaves it empty.
		mapListData.clear();
		if (code == 1000) {
			mapListData.addAll(result.getPois());
			if (mapListData.size() == 0) {
				Toast.makeText(AddPlantAct.this, getResources().getString(
						R.string.address_error), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(AddPlantAct.this, getResources().getString(
					R.string.xiangxidizhi), Toast.LENGTH_LONG)
					.show();
		}
		mapSearchAdapter.notifyDataSetChanged();
		// An empty list shrinks to wrap content; otherwise its height follows its rows, capped at
		// HEIGHT_LIST_MAX dp converted to pixels.
		if (mapListData.size() == 0) {
			android.view.ViewGroup.LayoutParams params = mapSearchRusultLv
					.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mapSearchRusultLv.setLayoutParams(params);

		} else {
			Utils.setListViewHeightBasedOnChildren(mapSearchRusultLv,
					Utils.dp2px(HEIGHT_LIST_MAX, AddPlantAct.this));
		}
	}

	/**
	 * No single-item search is started here, so this callback does nothing.
	 */
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int i) {

	}

	/**
	 * Height cap in dp for the search list; the EXTRA constants below name the modify result's
	 * latitude, longitude and address extras.
	 */
	private static final int HEIGHT_LIST_MAX = 200;
	public static final String EXTRA_LA = "com.calmeto.smartclient.AddPlantAct.EXTRA_LA";
	public static final String EXTRA_LO = "com.calmeto.smartclient.AddPlantAct.EXTRA_LO";
	public static final String EXTRA_ADDRESS = "com.calmeto.smartclient.AddPlantAct.EXTRA_ADDRESS";
}
