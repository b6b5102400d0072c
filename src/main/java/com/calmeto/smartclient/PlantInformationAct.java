/*
 * Shows one plant's details on a screen whose radio group switches among five stacked panels:
 * info, map, live data, devices and alarms. On creation it registers a receiver for commands sent
 * by those panels and requests the plant record; the handler copies name, address, coordinates,
 * capacity and profit into fields that the panels and the map read later. Map view lifecycle calls
 * are forwarded from the activity's own callbacks. Picture requests chain through activity
 * results: a camera or picker result leads to a crop request, whose bitmap is saved, uploaded and
 * shown by the info panel, while the edit result refreshes the address and marker.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calmeto.smartclient.ui.Plantalarmview;
import com.calmeto.smartclient.ui.Plantdataview;
import com.calmeto.smartclient.ui.Plantdeviceview;
import com.calmeto.smartclient.ui.Plantinfoview;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONObject;

/**
 * 电站详情
 */
public class PlantInformationAct extends Activity {
    /**
     * Its checked id decides which single panel is visible; the listener is attached at the end of
     * initview.
     */
    private RadioGroup radiogroup;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private RadioButton radio4;
    private RadioButton radio5;
    private Plantinfoview Plantinfoview;
    private Plantdataview Plantdataview;
    private Plantdeviceview Plantdeviceview;
    private Plantalarmview Plantalarmview;
    private LinearLayout Plantmapview;
    private ImageView back;
    private ImageView xiugai;
    /**
     * Holds 0 to 4 to match the last checked radio branch; onRestart refreshes the info panel only
     * when it is 0.
     */
    private int index;
    private MapView mapview;// 地图
    /**
     * Stays null until inits runs, which onCreate calls after initview, so nothing in initview may
     * touch it.
     */
    private AMap aMap = null;
    private TextView plantnametv;// 电站名称
    private TextView plantaddresstv;// 电站详细地址
    private Button daohangbtn;
    private RelativeLayout back_lay, daohang_lay, xiugai_lay;

    private static final int REQUEST_CODE_EDIT = 2;// 修改电站
    /**
     * Read from preferences in initview. Values 0, 1 and 4 (the plant list's status) each pick one of the three marker icons
     * in addMarkersToMap.
     */
    private int status = 0;
    /**
     * Starts empty and is replaced by the server response and by the edit result; the navigation
     * button and map panel read it.
     */
    String addresss = "";// 电站地址
    String room = "0.0";// 装机容量
    /**
     * Keeps 0 when the response has an empty "lon", so the marker and navigation then use 0 for
     * longitude.
     */
    double lo = 0;// 经度
    double la = 0;// 纬度
    /**
     * Serves both as the filter action and as the action the receiver compares against before
     * acting.
     */
    private String ACTION = "ACTION";
    /**
     * Serves as the camera's output file and is later overwritten by the cropped bitmap before it
     * is uploaded.
     */
    private File tempFile = new File(Utils.savePath + "plant.jpg");
    /**
     * Comes from the "qid" extra and is passed to every panel, to the scanner bundle, to the plant
     * request and to the edit screen.
     */
    private String qid = "";
    String name = "";
    String money = "";
    /**
     * Holds the marker from the latest addMarkersToMap call, which clears the map first, so only
     * one marker exists at a time.
     */
    Marker maker = null;

    /**
     * Dispatches on the "message" extra: "message" closes the screen, "saomiao" opens the scanner
     * (request 1003), "xunze" opens an image picker (102) and "paizhao" opens the camera (101);
     * other values are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION)) {
                String result = intent.getStringExtra("message");
                if (result.equals("message")) {
                    backClick();
                } else if (result.equals("saomiao")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("class", getClass().getName());
                    bundle.putString("id", qid);
                    Intent intents = new Intent(PlantInformationAct.this, CaptureActivity.class);
                    intents.putExtras(bundle);
                    startActivityForResult(intents, 1003);
                } else if (result.equals("xunze")) {
                    Intent intents = new Intent(Intent.ACTION_GET_CONTENT);
                    intents.addCategory(Intent.CATEGORY_OPENABLE);
                    intents.setType("image/*");
                    startActivityForResult(intents, 102);
                } else if (result.equals("paizhao")) {
                    // 判断是否存在摄像头
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Because the camera writes into tempFile, result 101 carries no image and
                        // onActivityResult reads the file instead.
                        intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        startActivityForResult(intent2, 101);
                    } else {
                        Utils.showToast(context, "");
                    }
                }
            }
        }
    };

    /**
     * Set to the current instance in initview and handed to the panels, preference reads and
     * network calls.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plantmain);
        initview();
        // Must run before the next two lines, since both go through the map view, and the last one
        // dereferences aMap.
        inits();
        // The map view needs the saved state forwarded here, matching onSaveInstanceState below.
        mapview.onCreate(savedInstanceState);
        aMap.getUiSettings().setZoomControlsEnabled(false);// 不显示地图默认的放大缩小控件
    }

    /**
     * 初始化视图
     */
    private void initview() {
        // Assigned first because the preference read, the panels and getplantinfo all take this
        // context.
        context = this;
        IntentFilter filter = new IntentFilter(ACTION);
        // Only senders holding the app's signature permission (its own views) reach the receiver.
        registerReceiver(receiver, filter, "com.calmeto.aiduopv.permission.BROADCAST", null);
        qid = getIntent().getStringExtra("qid");
        // Chooses the marker icon later; the value is stored under "status" by other screens.
        status = SharedPreferencesUtils.getsum(context, "status");
        radio3 = (RadioButton) findViewById(R.id.radio3);
        xiugai = (ImageView) findViewById(R.id.xiugai);

        back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        xiugai_lay = (RelativeLayout) findViewById(R.id.xiugai_lay);
        xiugai_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                xiugaiClick();
            }
        });
        back_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        daohang_lay = (RelativeLayout) findViewById(R.id.daohang_lay);

        xiugai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                xiugaiClick();
            }
        });
        // Checked before the group listener is attached, so no panel callback runs now; the
        // live-data panel is filled when the plant response arrives.
        radio3.setChecked(true);// 默认选择电站实时
        Plantinfoview = (Plantinfoview) findViewById(R.id.Plantinfoview);
        Plantdataview = (Plantdataview) findViewById(R.id.Plantdataview);
        // Gives the data panel its context before any initview call from the handler or from the
        // radio listener.
        Plantdataview.initpar(context);
        Plantmapview = (LinearLayout) findViewById(R.id.Plantmapview);
        Plantdeviceview = (Plantdeviceview) findViewById(R.id.Plantdeviceview);
        Plantalarmview = (Plantalarmview) findViewById(R.id.Plantalarmview);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });

        mapview = (MapView) findViewById(R.id.mapView);
        plantnametv = (TextView) findViewById(R.id.plantnametv);
        plantaddresstv = (TextView) findViewById(R.id.mapaddresstv);
        daohangbtn = (Button) findViewById(R.id.daohangbtn);
        daohangbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation works only if that package is installed; the URI carries the current
                // address, latitude and longitude fields.
                if (Utils.isAvilible(context, "com.autonavi.minimap")) {
                    try {
                        // Intent.getIntent parses the URI string and throws URISyntaxException on
                        // malformed input, which is only logged.
                        Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=慧医" + "&poiname=" + addresss
                                + "&lat=" + la + "&lon=" + lo + "&dev="
                                + 0);
                        context.startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.nogaode), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        // Each branch shows one panel, hides the other four and records index; the info, data,
        // device and alarm branches reload their panel on every selection.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio1) {
                    Plantinfoview.initview(qid, context);
                    Plantinfoview.setVisibility(View.VISIBLE);
                    Plantmapview.setVisibility(View.INVISIBLE);
                    Plantdataview.setVisibility(View.INVISIBLE);
                    Plantdeviceview.setVisibility(View.INVISIBLE);
                    Plantalarmview.setVisibility(View.INVISIBLE);
                    index = 0;
                } else if (checkedId == R.id.radio2) {
                    Plantinfoview.setVisibility(View.INVISIBLE);
                    Plantmapview.setVisibility(View.VISIBLE);
                    Plantdataview.setVisibility(View.INVISIBLE);
                    Plantdeviceview.setVisibility(View.INVISIBLE);
                    Plantalarmview.setVisibility(View.INVISIBLE);
                    // Redrawn on each map selection so the marker uses the latest la and lo and
                    // the bounce replays.
                    addMarkersToMap();
                    if (maker != null) {
                        jumpPoint(maker);
                    }
                    index = 1;
                } else if (checkedId == R.id.radio3) {
                    Plantdataview.initview(qid, room, money, name, context);
                    Plantinfoview.setVisibility(View.INVISIBLE);
                    Plantmapview.setVisibility(View.INVISIBLE);
                    Plantdataview.setVisibility(View.VISIBLE);
                    Plantdeviceview.setVisibility(View.INVISIBLE);
                    Plantalarmview.setVisibility(View.INVISIBLE);
                    index = 2;
                } else if (checkedId == R.id.radio4) {
                    Plantinfoview.setVisibility(View.INVISIBLE);
                    Plantmapview.setVisibility(View.INVISIBLE);
                    Plantdataview.setVisibility(View.INVISIBLE);
                    Plantdeviceview.setVisibility(View.VISIBLE);
                    Plantalarmview.setVisibility(View.INVISIBLE);
                    Plantdeviceview.initview(qid, name, context);
                    index = 3;
                } else {
                    Plantinfoview.setVisibility(View.INVISIBLE);
                    Plantmapview.setVisibility(View.INVISIBLE);
                    Plantdataview.setVisibility(View.INVISIBLE);
                    Plantdeviceview.setVisibility(View.INVISIBLE);
                    Plantalarmview.setVisibility(View.VISIBLE);
                    Plantalarmview.initview(PlantInformationAct.this,qid);
                    index = 4;
                }
            }
        });
        // Called last because the handler writes into the text views and data panel found above.
        getplantinfo();
    }

    private void inits() {
        // The map is fetched and its UI configured only once, even if inits is called again.
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.getUiSettings().setLogoBottomMargin(-50);// 隐藏logo
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
        Log.e("dwbq", "onPause");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in initview; the receiver stays active while the activity
        // is alive.
        mapview.onDestroy();
        unregisterReceiver(receiver);
        Log.e("dwbq", "onDestroy");
    }

    /**
     * 在地图上添加marker
     */
    private void addMarkersToMap() {
        // Removes the previous marker before adding the new one, so repeated calls never stack
        // markers.
        aMap.clear();
        // 设置缩放
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14f));
        // 移动到电站位置
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(la, lo)));
        LatLng latlng = new LatLng(la, lo);
        MarkerOptions markerOption = null;
        // Status 0 uses the normal icon, 1 the error icon and 4 the warning icon.
        if (status == 0) {
            markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.shanliang)))
                    .position(latlng)
                    .draggable(true);
        } else if (status == 1) {
            markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.error_dianzhan)))
                    .position(latlng)
                    .draggable(true);
        } else if (status == 4) {
            markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.warring_dianzhan)))
                    .position(latlng)
                    .draggable(true);
        }
        maker = aMap.addMarker(markerOption);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scanned code (request 1003) is forwarded with the plant id to AddcollectAct.
        if (resultCode == Activity.RESULT_OK && requestCode == 1003) {
            String code = data.getStringExtra("code");
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            bundle.putString("id", qid);
            startActivity(AddcollectAct.class, bundle);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            startPhotoZoom(Uri.fromFile(tempFile));
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            startPhotoZoom(data.getData());
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            if (data != null) {
                savePicToView(data);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT) {
            // Missing extras keep the current coordinates, while the address is replaced by
            // whatever the extra holds.
            la = data.getDoubleExtra("com.calmeto.smartclient.AddPlantAct.EXTRA_LA", la);
            lo = data.getDoubleExtra("com.calmeto.smartclient.AddPlantAct.EXTRA_LO", lo);
            addresss = data.getStringExtra("com.calmeto.smartclient.AddPlantAct.EXTRA_ADDRESS");
            plantaddresstv.setText(addresss);
            addMarkersToMap();
            if (maker != null) {
                jumpPoint(maker);
            }
        }
    }

    /**
     * Reads the cropped bitmap from the "data" extra, writes it into tempFile, has the info panel
     * upload that path and shows the bitmap; a failed write is only logged and the upload still
     * goes ahead.
     */
    private void savePicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap image = extras.getParcelable("data");
            if (image != null) {
                try {
                    Utils.save(image, tempFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Plantinfoview.uploadImg(tempFile.getAbsolutePath());
                Drawable drawable = new BitmapDrawable(image);
                Plantinfoview.setimagev(drawable);
            }
        }
    }

    /**
     * Asks for a square crop scaled to 150 by 150 pixels and returned inside the result intent,
     * which arrives as request 103.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 103);
    }

    /**
     * Opens toClass with the given extras; a null bundle opens it with none.
     */
    public void startActivity(Class<?> toClass, Bundle bundle) {
        Intent intent = new Intent(PlantInformationAct.this, toClass);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 标记弹跳动画
     */
    public void jumpPoint(final Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        final LatLng markerLatlng = marker.getPosition();
        Point markerPoint = proj.toScreenLocation(markerLatlng);
        // A negative y offset moves the point up the screen; it is converted back to a map
        // position on the next line.
        markerPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(markerPoint);
        final long duration = 3000;

        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Blends the two positions: at t = 0 the marker sits at the raised start point,
                // and at t = 1 it is back on its true position.
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Re-runs about every 16 ms, roughly 60 frames per second.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        // Runs before super.onRestart and reloads only the info panel, and only when it is the
        // selected tab.
        if (index == 0)
            Plantinfoview.getinplantinfo();
        super.onRestart();
    }

    String getinfoplanturl = "";

    /**
     * Puts the plant id into the action, lets Utils.fomaturl complete the URL, and has the
     * response delivered to handler below.
     */
    private void getplantinfo() {
        String action = "&action=plantsV2&id=%s";
        action = Misc.printf2Str(action, qid);
        getinfoplanturl = Utils.fomaturl(context, action);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, getinfoplanturl, false, "数据加载中...");
    }

    /**
     * Acts only when desc is "WS_ERR_NONE", reading the first entry of "dat"; any exception, such
     * as a non-JSON reply or a bad number, is logged, and fields set before it keep their new
     * values.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject object = new JSONObject(msg.obj.toString());
                if (object.optString("desc").equals("WS_ERR_NONE")) {
                    JSONObject pobj = object.optJSONArray("dat").optJSONObject(0);
                    room = pobj.optString("nominal_power");
                    // optString returns "" rather than null for a missing key, so the empty check
                    // is what keeps the old longitude.
                    if (pobj.optString("lon") != null && !pobj.optString("lon").equals("")) {
                        lo = Double.parseDouble(pobj.optString("lon"));
                    }
                    if (pobj.optString("lat") != null && !pobj.optString("lat").equals("")) {
                        la = Double.parseDouble(pobj.optString("lat"));
                    }
                    addresss = pobj.optString("address");
                    money = pobj.optString("profit_money");
                    name = pobj.optString("name");
                    plantnametv.setText(name);
                    plantaddresstv.setText(addresss);
                    // Refreshes the live-data panel with the values just read, since it was never
                    // set up through the radio listener.
                    Plantdataview.initview(qid, room, money, name, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens AddPlantAct in "modify" mode for this plant; its result is read in the
     * REQUEST_CODE_EDIT branch of onActivityResult.
     */
    private void xiugaiClick() {
        Intent intent = new Intent(PlantInformationAct.this, AddPlantAct.class);// 修改电站
        intent.putExtra("com.calmeto.smartclient.AddPlantAct.EXTRA_PID", qid);
        intent.putExtra("com.calmeto.smartclient.AddPlantAct.EXTRA_OP_PLANT", "modify");
        startActivityForResult(intent, PlantInformationAct.REQUEST_CODE_EDIT);
    }

    private void backClick() {
        finish();
    }

}
