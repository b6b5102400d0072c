/*
 * Shows the devices of one solar plant in a single list that switches between six device types,
 * and loads each type's readings with chains of HTTP requests. The host calls initview with a
 * plant id. That starts a plant device status request, whose reply sorts every device into one
 * list per type, and a collector query that fills the collector rows. Inverter rows are then
 * filled one at a time: today's energy first, then rated power, then the next inverter. Meter,
 * monitor and fanggudao readings load the same way, the first time their type is picked from the
 * type popup. Replies come back as Handler messages whose what field is matched against the hash
 * code of the URL field last built for each request kind, so every chain keeps its URL and its
 * index in fields of this view.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.CaijiqiinfoAct;
import com.calmeto.smartclient.DianbiaoAct;
import com.calmeto.smartclient.FanggudaoAct;
import com.calmeto.smartclient.JianceyiAct;
import com.calmeto.smartclient.NibainqiinfoAct;
import com.calmeto.smartclient.adapter.CaijiqiAdapter;
import com.calmeto.smartclient.adapter.DeviceAdapter;
import com.calmeto.smartclient.adapter.JiaceyiAdapter;
import com.calmeto.smartclient.adapter.NibianqiAdapter;
import com.calmeto.smartclient.bean.CaijiqiBean;
import com.calmeto.smartclient.bean.Databean;
import com.calmeto.smartclient.bean.DeviceBean;
import com.calmeto.smartclient.bean.Jianceyibean;
import com.calmeto.smartclient.bean.NibainqiBean;
import com.calmeto.smartclient.bean.Nibainqiinfo;
import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflates its own layout in both constructors, but needs initview before use: initview supplies
 * the Context field, the adapters and the listeners that every other method relies on.
 */
public class Plantdeviceview extends RelativeLayout implements XListView.IXListViewListener {
    private TextView top_plantname;
    private ImageView back, sousuo;
    private ImageView deviceselect, addcijiqi;
    private Context context;
    private LinearLayout lay2;
    private RelativeLayout back_lay, paixulay, xiala_lay, saixuan_lay;
    /**
     * style is the shown device type (0 to 5, the order of the typle popup entries), index records
     * which popup was opened last (0 type, 1 sort, 2 filter), and x, jianceyiindex, dianbiaoindex
     * and fgdindex are the positions reached in the four sequential request chains.
     */
    private int style = 0, index, x = 0, jianceyiindex, dianbiaoindex, fgdindex;
    /**
     * These flags mark that a type's details have been loaded or started, so each is fetched once
     * per initview call.
     */
    private boolean isjianceyi, dianbiaofs, fgdfs;

    private TextView paixutv, saixuantv;
    /**
     * Column cells of the most recent deviceDataDetail reply, one Databean per title, rebuilt for
     * each meter or fanggudao reply.
     */
    private List<Databean> shujumx = new ArrayList<Databean>();
    /**
     * nibainqidata holds the inverter rows the inverter adapter shows; allnibainqi keeps one entry
     * per inverter with the pn, devcode and sn that the energy and rated power requests need, at
     * the same positions.
     */
    private List<NibainqiBean> nibainqidata = new ArrayList<NibainqiBean>();
    private List<Nibainqiinfo> allnibainqi = new ArrayList<Nibainqiinfo>();
    /**
     * Every device in the status reply, of any type; getdevicesums counts from it and it is copied
     * to Utils.alldevice.
     */
    private List<Nibainqiinfo> alldevice = new ArrayList<Nibainqiinfo>();
    private List<CaijiqiBean> caijiqi = new ArrayList<CaijiqiBean>();
    private List<DeviceBean> dianbiao = new ArrayList<DeviceBean>();
    private List<DeviceBean> huiliuxiang = new ArrayList<DeviceBean>();
    private List<DeviceBean> fanggudao = new ArrayList<DeviceBean>();
    /**
     * Full collector list that the search restores from, while caijiqi is the list on screen.
     */
    private List<CaijiqiBean> allcaijiqi = new ArrayList<CaijiqiBean>();
    /**
     * The order entries are added in initdata is the position that itemClickListener switches on,
     * so reordering them changes which branch runs.
     */
    private List<Popbean> typle = new ArrayList<Popbean>();
    private List<Popbean> paixu = new ArrayList<Popbean>();
    private List<Popbean> satatus = new ArrayList<Popbean>();
    private Calendar calendar = null;// 若未设置，则默认为系统当前日期，时间数据
    private List<Jianceyibean> jianceyidata = new ArrayList<Jianceyibean>();
    private NibianqiAdapter niabianadapter;
    private XListView lv;

    private CaijiqiAdapter caijiqiadappter;
    private JiaceyiAdapter jianceyiadapter;
    private DeviceAdapter dianbiaoadapter;
    private DeviceAdapter huiliuxiangadaper;
    private DeviceAdapter fanggudaoadapter;
    private EditText queryplant_ed;
    /**
     * Each request kind keeps its last URL in a field like this one, and the handler tells replies
     * apart by the hash code of that field.
     */
    private String gaikuangurl = "";

    CustomProgressDialog dialog;
    String queryplant_url = "";
    /**
     * Static, so it holds the plant id from the most recent initview across every instance; the
     * URL builders read it rather than a parameter.
     */
    public static String id = "";
    String radepowerurl = "";
    private String getcaijiqiurl = "";

    /**
     * Handles the plant device status reply and the two reply kinds of the inverter chain, one
     * inverter at a time on the shared index x.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Device list reply: the lists are cleared first so that a repeated reply does not
            // duplicate rows.
            if (msg.what == queryplant_url.hashCode()) {
                nibainqidata.clear();
                nibianqidata1.clear();
                alldevice.clear();
                allnibainqi.clear();
                jianceyidata.clear();
                dianbiao.clear();
                fanggudao.clear();
                JSONObject object;
                try {
                    object = new JSONObject(msg.obj.toString());
                    if (object.optString("desc").equals("WS_ERR_NONE")) {
                        for (int i = 0; i < object.optJSONArray("dat").length(); i++) {
                            JSONObject obj = object.optJSONArray("dat").getJSONObject(i);
                            String pn = obj.optString("pn");
                            // A plant entry without a devs array is treated as having no devices
                            // instead of throwing.
                            for (int j = 0; j < (obj.optJSONArray("devs") == null ? 0 : obj.optJSONArray(
                                    "devs").length()); j++) {
                                JSONObject jsobj = obj.optJSONArray("devs").getJSONObject(j);
                                int devcode = jsobj.optInt("devcode");
                                int devaddr = jsobj.optInt("devaddr");
                                String sn = jsobj.optString("sn");
                                int status = jsobj.optInt("status");
                                String alias = jsobj.optString("alias");
                                Log.e("dwb", "alias:" + alias);
                                Nibainqiinfo deviceinfo = new Nibainqiinfo();
                                deviceinfo.setDevsaddr(devaddr);
                                deviceinfo.setDevscode(devcode);
                                deviceinfo.setDevssn(sn);
                                deviceinfo.setPn(pn);
                                deviceinfo.setStatus(status);
                                deviceinfo.setAlias(alias);
                                alldevice.add(deviceinfo);
                                // The type tests run in this order and the first match wins, so a
                                // devcode that no test accepts still lands in alldevice but in no
                                // typed list.
                                if (Utils.isInverter(devcode)) {
                                    Nibainqiinfo info = new Nibainqiinfo();
                                    NibainqiBean nbean = new NibainqiBean();
                                    info.setDevsaddr(devaddr);
                                    info.setDevscode(devcode);
                                    info.setDevssn(sn);
                                    info.setPn(pn);
                                    info.setStatus(status);
                                    info.setAlias(alias);
                                    allnibainqi.add(info);
                                    nbean.setName(alias);
                                    nbean.setPn(pn);
                                    nbean.setSn(sn);
                                    nbean.setDevicecode(devcode);
                                    nbean.setStatus(status);
                                    nbean.setDeviceaddr(devaddr);
                                    nibainqidata.add(nbean);
                                } else if (Utils.isEnvMonitor(devcode)) {
                                    Jianceyibean bean = new Jianceyibean();
                                    bean.setName(alias);
                                    bean.setPn(pn);
                                    bean.setSn(sn);
                                    bean.setDeviceaddr(devaddr);
                                    bean.setStatus(status);
                                    bean.setDevicecode(devcode);
                                    jianceyidata.add(bean);
                                } else if (Utils.isSupplyMeter(devcode)) {
                                    DeviceBean bean = new DeviceBean();
                                    bean.setPn(pn);
                                    bean.setName(alias);
                                    bean.setDeaddress(devaddr);
                                    bean.setStatus(status);
                                    bean.setDevicecode(devcode);
                                    bean.setSn(sn);
                                    dianbiao.add(bean);
                                } else if (Utils.isCombinerBox(devcode)) {
                                    DeviceBean bean = new DeviceBean();
                                    bean.setPn(pn);
                                    bean.setName(alias);
                                    bean.setDeaddress(devaddr);
                                    bean.setStatus(status);
                                    bean.setDevicecode(devcode);
                                    bean.setSn(sn);
                                    huiliuxiang.add(bean);
                                } else if (Utils.isfanggudao(devcode)) {
                                    DeviceBean bean = new DeviceBean();
                                    bean.setPn(pn);
                                    bean.setName(alias);
                                    bean.setDeaddress(devaddr);
                                    bean.setStatus(status);
                                    bean.setDevicecode(devcode);
                                    bean.setSn(sn);
                                    fanggudao.add(bean);
                                }
                            }

                        }
                        // Published for the detail screens, which read the shared device list from
                        // Utils.
                        Utils.alldevice.clear();
                        Utils.alldevice.addAll(alldevice);
                        // The inverter chain starts at index x, which initview set to 0; with no
                        // inverters there is nothing to chain and the dialog closes here.
                        if (allnibainqi.size() != 0) {
                            getgaikuang(x);
                        } else {
                            dialog.dismiss();
                        }

                    } else {
                        dialog.dismiss();

                        // 暂无数据

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == gaikuangurl.hashCode()) {
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());

                    if (object.optString("desc").equals("WS_ERR_NONE")) {
                        JSONObject obj = object.optJSONObject("dat");
                        String value = obj.optString("val");
                        // val is comma separated, and its first three fields go, in order, to
                        // today's energy, total energy and output power. Fewer than three fields
                        // throws, and the catch below goes on as for a non-success reply.
                        String todaypower = value.split(",")[0];
                        String totalpower = value.split(",")[1];
                        String shuchugl = value.split(",")[2];
                        shuchugl = Utils.cutDecimals(shuchugl, 1);
                        String dayfdl = Utils.cutDecimals(todaypower, 1);// 当日发电量
                        // nibainqidata and allnibainqi were filled side by side, so x addresses
                        // the same inverter in both.
                        nibainqidata.get(x).setDayfdl(dayfdl);
                        nibainqidata.get(x).setTotalfdl(Utils.cutDecimals(totalpower, 1));
                        nibainqidata.get(x).setSimperpower(shuchugl);
                        getradepower(x);
                    } else {
                        // A non-success reply leaves the inverter with zero values so that later
                        // power sorting can parse them.
                        nibainqidata.get(x).setDayfdl("0.0");
                        nibainqidata.get(x).setTotalfdl("0.0");
                        nibainqidata.get(x).setSimperpower("0.0");
                        getradepower(x);
                    }
                    Log.e("dwb", "开始获edingongl");
                } catch (Exception e) {
                    e.printStackTrace();
                    nibainqidata.get(x).setDayfdl("0.0");
                    nibainqidata.get(x).setTotalfdl("0.0");
                    nibainqidata.get(x).setSimperpower("0.0");
                    getradepower(x);
                }

            } else if (msg.what == radepowerurl.hashCode()) {
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());

                    if (object.optString("desc").equals("WS_ERR_NONE")) {
                        String radepower = object.optString("dat");
                        nibainqidata.get(x).setEdpower(radepower);
                        // With three inverters, x goes 0, 1, 2, then 3 equals the size and the
                        // else branch finishes the list.
                        x++;
                        if (x < allnibainqi.size()) {
                            getgaikuang(x);
                        } else {
                            // Once every inverter is loaded the rows are sorted once, and
                            // nibianqidata1 keeps that order as the base that the sort and filter
                            // popups rebuild from.
                            Collections.sort(nibainqidata, comparator);
                            nibianqidata1.addAll(nibainqidata);
                            niabianadapter.notifyDataSetChanged();
                            dialog.dismiss();
                            handler2.removeCallbacks(nibianqirunnable);
                            // The search field filters from this static copy, so search only finds
                            // inverters once the chain has finished.
                            Utils.nibainqidata.addAll(nibainqidata);
                        }
                    } else {
                        // A failed rated power reply still advances, leaving that inverter's rated
                        // power unset.
                        x++;
                        if (x < allnibainqi.size()) {
                            getgaikuang(x);
                        } else {
                            Collections.sort(nibainqidata, comparator);
                            nibianqidata1.addAll(nibainqidata);
                            dialog.dismiss();
                            niabianadapter.notifyDataSetChanged();
                            handler2.removeCallbacks(nibianqirunnable);
                            Utils.nibainqidata.addAll(nibainqidata);
                        }
                        // 获取功率失败

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    };

    /**
     * Handles collector list replies from getallcaijiqi and the environment monitor chain driven
     * by jianceyiindex.
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == getcaijiqiurl.hashCode()) {
                JSONObject object;
                try {
                    object = new JSONObject(msg.obj.toString());
                    if (object.optString("desc").equals("WS_ERR_NONE")) {
                        // Each collector becomes a CaijiqiBean; the counts of devices per
                        // collector are filled afterwards by getdevicesums from alldevice, so the
                        // device status reply has to have arrived first.
                        JSONArray array = object.optJSONArray("dat");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            String name = obj.optString("alias");
                            String pn = obj.optString("pn");
                            int dat_fetch = obj.optInt("dat_fetch");
                            int heartbeat = obj.optInt("heartbeat");
                            String banben = obj.optString("firmware");
                            String git = obj.optString("gts");
                            String lts = obj.optString("lts");
                            CaijiqiBean bean = new CaijiqiBean();
                            bean.setPn(pn);
                            bean.setName(name);
                            bean.setDat_fetch(dat_fetch);
                            bean.setHeartbeat(heartbeat);
                            bean.setGujianbanben(banben);
                            bean.setGit(git);
                            bean.setLts(lts);
                            caijiqi.add(bean);
                        }

                        handler2.removeCallbacks(nibianqirunnable);
                        getdevicesums();
                    } else {
                        dialog.dismiss();
                        // 采集器数据获取失败

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == getjianceyi.hashCode()) {
                JSONObject object;
                try {
                    object = new JSONObject(msg.obj.toString());

                    if (object.optString("desc").equals("WS_ERR_NONE")) {
                        JSONObject ob = object.optJSONObject("dat");
                        String val = ob.optString("val");
                        // val must hold at least five comma separated fields, mapped in order to
                        // fengsu, fengxiang, huanjing, rizhao and beiban; fewer throws and the
                        // catch ends the chain at this row.
                        String fengsu = val.split(",")[0];
                        String fengxiang = val.split(",")[1];
                        String huanjing = val.split(",")[2];
                        String rizhao = val.split(",")[3];
                        String beiban = val.split(",")[4];
                        jianceyidata.get(jianceyiindex).setBanben(beiban);
                        jianceyidata.get(jianceyiindex).setFengsu(fengsu);
                        jianceyidata.get(jianceyiindex).setFengxiang(fengxiang);
                        jianceyidata.get(jianceyiindex).setHuanjin(huanjing);
                        jianceyidata.get(jianceyiindex).setRizhao(rizhao);
                        // Advances to the next monitor or, after the last one, marks the type as
                        // loaded and refreshes its list.
                        jianceyiindex++;
                        if (jianceyiindex < jianceyidata.size()) {
                            getjianceyidata(jianceyiindex);
                        } else {
                            isjianceyi = true;
                            jianceyiadapter.notifyDataSetChanged();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    };

    /**
     * URL of the monitor request in flight, matched by its hash code in handler3.
     */
    String getjianceyi = "";

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {

        }
    };
    private SpinnerPopwindow mSpinerPopWindow;

    /**
     * Used when the view is inflated from XML; the layout is inflated at once, but nothing is
     * wired until initview.
     */
    public Plantdeviceview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView();

    }

    public Plantdeviceview(Context context) {
        super(context);
        setContentView();
    }

    /**
     * Inflates the plantdevice layout into this view, which is why findViewById in initview finds
     * the child views.
     */
    void setContentView() {
        inflate(getContext(), R.layout.plantdevice, this);
    }

    /**
     * Each popup list is filled only while empty, so calling initview again on the same view does
     * not add duplicate menu entries.
     */
    private void initdata() {
        if (typle.size() == 0) {
            Popbean bean = new Popbean();
            bean.setDrawable(getResources().getDrawable(R.drawable.nibainqi));
            bean.setName(context.getResources().getString(R.string.nibianqi));
            typle.add(bean);

            Popbean bean1 = new Popbean();
            bean1.setDrawable(getResources().getDrawable(R.drawable.caijiqi_abc));
            bean1.setName(context.getResources().getString(R.string.shucaiqi));
            typle.add(bean1);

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

        // Sort menu positions: 0 and 1 are the name orders, 2 and 3 the output power orders;
        // itemClickListener acts on them only while inverters are shown.
        if (paixu.size() == 0) {
            Popbean bean = new Popbean();
            bean.setName(context.getResources().getString(R.string.souzimuaz));
            bean.setDrawable(getResources().getDrawable(R.drawable.shouzimuz));
            paixu.add(bean);
            Popbean bean2 = new Popbean();
            bean2.setName(context.getResources().getString(R.string.souzimuza));
            bean2.setDrawable(getResources().getDrawable(R.drawable.shouzimu));
            paixu.add(bean2);

            Popbean bean1 = new Popbean();
            bean1.setName(context.getResources().getString(R.string.gonglvdg));
            bean1.setDrawable(getResources().getDrawable(R.drawable.gonglv));
            paixu.add(bean1);

            Popbean bean3 = new Popbean();
            bean3.setName(context.getResources().getString(R.string.gonglvgd));
            bean3.setDrawable(getResources().getDrawable(R.drawable.gonglvg));
            paixu.add(bean3);

        }

        // Filter menu positions: 0 shows all, 1 keeps status 1, 2 keeps any status other than 0 or
        // 1.
        if (satatus.size() == 0) {
            Popbean bean = new Popbean();
            bean.setName(context.getResources().getString(R.string.alltyple));
            bean.setDrawable(getResources().getDrawable(R.drawable.all));
            satatus.add(bean);

            Popbean bean1 = new Popbean();
            bean1.setName(context.getResources().getString(R.string.lx));
            bean1.setDrawable(getResources().getDrawable(R.drawable.huiseyuandian));
            satatus.add(bean1);

            Popbean bean2 = new Popbean();
            bean2.setName(context.getResources().getString(R.string.alarm));
            bean2.setDrawable(getResources().getDrawable(R.drawable.redyuandian));
            satatus.add(bean2);

        }

    }

    /**
     * Sets up the view for one plant and starts loading: it resets shared state, wires listeners,
     * builds adapters over the list fields and fires the first two requests. It can be called
     * again for another plant, since the lists, flags and chain indexes are reset here.
     */
    public void initview(String id, String name, final Context context) {
        this.context = context;
        initdata();
        style = 0;
        Utils.nibainqidata.clear();
        nibainqidata.clear();
        nibianqidata1.clear();
        // Clearing the flags makes meter, fanggudao and monitor readings load again for the new
        // plant.
        isjianceyi = dianbiaofs = fgdfs = false;
        // The inverter chain sorts with this comparator when it finishes, so it must exist before
        // any reply arrives.
        comparator =  new PinyinComparator();
        calendar = Calendar.getInstance();
        back_lay = (RelativeLayout) findViewById(R.id.back_lay);
        lay2 = (LinearLayout) findViewById(R.id.lay2);
        saixuantv = (TextView) findViewById(R.id.saixuantv);
        paixutv = (TextView) findViewById(R.id.paixutv);
        xiala_lay = (RelativeLayout) findViewById(R.id.xiala_lay);
        paixulay = (RelativeLayout) findViewById(R.id.paixulay);
        saixuan_lay = (RelativeLayout) findViewById(R.id.saixuan_lay);
        // The sort and filter popups share itemClickListener; index is set so the listener knows
        // which menu its position refers to.
        paixulay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mSpinerPopWindow = new SpinnerPopwindow(context, paixu, itemClickListener);
                mSpinerPopWindow.setOnDismissListener(dismissListener);
                mSpinerPopWindow.setWidth(LayoutParams.MATCH_PARENT);
                mSpinerPopWindow.showAsDropDown(paixulay);
                index = 1;
            }
        });
        saixuan_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mSpinerPopWindow = new SpinnerPopwindow(context, satatus, itemClickListener);
                mSpinerPopWindow.setOnDismissListener(dismissListener);
                mSpinerPopWindow.setWidth(LayoutParams.MATCH_PARENT);
                mSpinerPopWindow.showAsDropDown(saixuan_lay);
                index = 2;
            }
        });
        back_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backBtnClick(context);
            }
        });
        xiala_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deviceSelectClick(context);
            }
        });
        lv = (XListView) findViewById(R.id.lv);

        // Stores the plant name in shared preferences under the key plant.
        SharedPreferencesUtils.setData(context, "plant", name);
        // The static id must be set before getnianbianqiID and queryCollectorsById run, as both
        // build their URLs from it.
        Plantdeviceview.id = id;
        back = (ImageView) findViewById(R.id.back);
        queryplant_ed = (EditText) findViewById(R.id.queryplant_ed);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backBtnClick(context);
            }
        });
        addcijiqi = (ImageView) findViewById(R.id.addcaijiqi);
        // Sends a broadcast with action ACTION and message saomiao for a receiver elsewhere to act
        // on; this view does nothing more with the click.
        addcijiqi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent("ACTION");
                i.putExtra("message", "saomiao");
                context.sendBroadcast(i);
                Log.e("dwb", "你点击了添加按钮");
            }
        });

        deviceselect = (ImageView) findViewById(R.id.deviceselect);
        sousuo = (ImageView) findViewById(R.id.sousuo);
        top_plantname = (TextView) findViewById(R.id.top_plantname);
        top_plantname.setText(getResources().getString(R.string.nibianqi));
        deviceselect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deviceSelectClick(context);
            }
        });
        sousuo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                queryplant_ed.setVisibility(View.VISIBLE);
            }
        });
        // Runs on any editor action: hides the field and filters the current type by a case
        // sensitive substring of the row name. Only inverters (style 0) and collectors (style 1)
        // are filtered; an empty query restores the full list.
        queryplant_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                try {
                    queryplant_ed.setVisibility(View.GONE);
                    String name = queryplant_ed.getText().toString();

                    if (!name.equals("")) {
                        if (style == 0) {
                            nibainqidata.clear();
                            for (int i = 0; i < Utils.nibainqidata.size(); i++) {
                                if (Utils.nibainqidata.get(i).getName().contains(name)) {
                                    nibainqidata.add(Utils.nibainqidata.get(i));
                                }
                            }
                        } else if (style == 1) {
                            caijiqi.clear();
                            for (int i = 0; i < allcaijiqi.size(); i++) {
                                if (allcaijiqi.get(i).getName().contains(name)) {
                                    caijiqi.add(allcaijiqi.get(i));
                                }
                            }
                        }

                    } else {
                        if (style == 0) {
                            nibainqidata.clear();
                            nibainqidata.addAll(Utils.nibainqidata);
                        } else if (style == 1) {
                            caijiqi.clear();
                            caijiqi.addAll(allcaijiqi);
                        }
                    }
                    // Both adapters are refreshed whichever type was filtered; an exception, for
                    // example from a row with a null name, is only printed.
                    niabianadapter.notifyDataSetChanged();
                    caijiqiadappter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Each adapter is given the list field it shows, and the code refills those same list
        // objects and calls notifyDataSetChanged rather than replacing them.
        niabianadapter = new NibianqiAdapter(nibainqidata, context);
        caijiqiadappter = new CaijiqiAdapter(caijiqi, context);
        jianceyiadapter = new JiaceyiAdapter(jianceyidata, context);
        dianbiaoadapter = new DeviceAdapter(dianbiao, context, 0);
        huiliuxiangadaper = new DeviceAdapter(huiliuxiang, context, 1);
        fanggudaoadapter = new DeviceAdapter(fanggudao, context, 2);
        // Pull to refresh and load more are both off, so onRefresh and onLoadMore are not driven
        // by the list here.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);
        lv.setXListViewListener(this);
        lv.setAdapter(niabianadapter);
        // Opens the detail screen for the tapped row, choosing the activity and the list by style.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 is ignored and later positions are shifted down by one, so the first
                // data row arrives as position 1 and becomes index 0.
                if (position == 0) {
                    return;
                }
                try {
                    position = position - 1;
                    // The index is saved under deviceindex, next to the copied static list, so the
                    // detail screen can find the same row.
                    SharedPreferencesUtils.setsum(context, "deviceindex", position);
                    Intent intent;
                    // Each branch first copies its list into the matching static list on Utils, so
                    // the detail screen sees what this view shows, including any filter or sort.
                    Utils.alldevice.clear();
                    Utils.alldevice.addAll(alldevice);
                    if (style == 0) {
                        Utils.nibainqidata.clear();
                        Utils.nibainqidata.addAll(nibainqidata);
                        intent = new Intent(context, NibainqiinfoAct.class);
                        intent.putExtra("devicesn", nibainqidata.get(position).getSn());
                        intent.putExtra("devicepn", nibainqidata.get(position).getPn());
                        intent.putExtra("devicecode", nibainqidata.get(position).getDevicecode() + "");
                        intent.putExtra("devicename", nibainqidata.get(position).getName());
                        intent.putExtra("deviceaddr", nibainqidata.get(position).getDeviceaddr() + "");
                        context.startActivity(intent);
                    } else if (style == 1) {
                        Utils.caijiqi.clear();
                        Utils.caijiqi.addAll(caijiqi);
                        intent = new Intent(context, CaijiqiinfoAct.class);
                        intent.putExtra("devicepn", caijiqi.get(position).getPn());
                        context.startActivity(intent);
                    } else if (style == 2) {
                        Utils.jianceyi.clear();
                        Utils.jianceyi.addAll(jianceyidata);
                        intent = new Intent(context, JianceyiAct.class);
                        intent.putExtra("devicesn", jianceyidata.get(position).getSn());
                        intent.putExtra("devicepn", jianceyidata.get(position).getPn());
                        intent.putExtra("devicecode", jianceyidata.get(position).getDevicecode() + "");
                        intent.putExtra("devicename", jianceyidata.get(position).getName());
                        intent.putExtra("deviceaddr", jianceyidata.get(position).getDeviceaddr() + "");
                        context.startActivity(intent);
                    } else if (style == 3) {
                        Utils.dianbiao.clear();
                        Utils.dianbiao.addAll(dianbiao);
                        intent = new Intent(context, DianbiaoAct.class);
                        intent.putExtra("devicesn", dianbiao.get(position).getSn());
                        intent.putExtra("devicepn", dianbiao.get(position).getPn());
                        intent.putExtra("devicecode", dianbiao.get(position).getDevicecode() + "");
                        intent.putExtra("devicename", dianbiao.get(position).getName());
                        intent.putExtra("deviceaddr", dianbiao.get(position).getDeaddress() + "");
                        context.startActivity(intent);
                    } else if (style == 4) {
                        Utils.huiliuxiang.clear();
                        Utils.huiliuxiang.addAll(huiliuxiang);
                    } else if (style == 5) {
                        Utils.fanggudao.clear();
                        Utils.fanggudao.addAll(fanggudao);
                        intent = new Intent(context, FanggudaoAct.class);
                        intent.putExtra("devicesn", fanggudao.get(position).getSn());
                        intent.putExtra("devicepn", fanggudao.get(position).getPn());
                        intent.putExtra("devicecode", fanggudao.get(position).getDevicecode() + "");
                        intent.putExtra("devicename", fanggudao.get(position).getName());
                        intent.putExtra("deviceaddr", fanggudao.get(position).getDeaddress() + "");
                        context.startActivity(intent);
                    }

                } catch (Exception e) {
                    // An out of range row or any other exception ends the tap silently.
                    return;
                }

            }
        });
        // Lists are cleared after the adapters are attached, so the screen starts empty for the
        // new plant.
        shujumx.clear();
        nibainqidata.clear();
        allnibainqi.clear();
        alldevice.clear();
        caijiqi.clear();
        dianbiao.clear();
        huiliuxiang.clear();
        fanggudao.clear();
        allcaijiqi.clear();
        jianceyidata.clear();
        // All four chains restart from their first row.
        x = jianceyiindex = dianbiaoindex = fgdindex = 0;
        // Starts the plant device status request; its reply in handler2 fills every typed list and
        // then starts the inverter chain.
        getnianbianqiID();
        // The inverter chain and getdevicesums close this dialog when they finish.
        dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming),
                R.anim.frame);
        dialog.show();
        // Runs alongside the device status request; its reply in collectorHandler fills the
        // collector rows with their own counts.
        queryCollectorsById();
    }

    /**
     * Builds the plantDeviceStatus URL for the current plant id and stores it, so handler2 can
     * recognise the reply.
     */
    private void getnianbianqiID() {
        String qid = id;
        String action = Misc.printf2Str("&action=plantDeviceStatus&id=%s", qid);
        queryplant_url = Utils.fomaturl(context, action);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler2, queryplant_url, false,
                "数据加载中...");
    }

    /**
     * The parameter shadows the field x; callers pass the field, so both name the same inverter.
     */
    private void getgaikuang(int x) {
        String pn = allnibainqi.get(x).getPn();
        int devcode = allnibainqi.get(x).getDevscode();
        String sn = allnibainqi.get(x).getDevssn();
        String action = Misc.printf2Str("&action=inverterTodayEnergy&pn=%s&devcode=%s&sn=%s", pn, devcode, sn);
        gaikuangurl = Utils.fomaturl(context, action);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler2, gaikuangurl, false,
                "数据加载中...");
    }

    /**
     * Rated power request for the inverter at x; its reply advances the chain.
     */
    private void getradepower(int x) {
        String pn = allnibainqi.get(x).getPn();
        int devcode = allnibainqi.get(x).getDevscode();
        String sn = allnibainqi.get(x).getDevssn();
        String action = Misc.printf2Str("&action=inverterRatingPowerV2&pn=%s&sn=%s&devcode=%s", pn, sn, devcode);
        radepowerurl = Utils.fomaturl(context, action);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler2, radepowerurl, false,
                "电站数据加载中...");
    }

    /**
     * Collector list request answered in handler3; that reply sorts the collectors and counts
     * their devices.
     */
    private void getallcaijiqi() {
        String qid = id;
        String action = Misc.printf2Str("&action=collectors&pid=%s", qid);
        getcaijiqiurl = Utils.fomaturl(context, action);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler3, getcaijiqiurl, false,
                "电站数据加载中...");
    }

    /**
     * The size check lets an empty monitor list skip the request; x must be below the list size,
     * as jianceyiindex keeps it.
     */
    private void getjianceyidata(int x) {
        if (jianceyidata.size() != 0) {
            String pn = jianceyidata.get(x).getPn();
            int devcode = jianceyidata.get(x).getDevicecode();
            String sn = jianceyidata.get(x).getSn();
            String action = Misc.printf2Str("&action=envMonitorCurrentData&pn=%s&sn=%s&devcode=%s", pn, sn, devcode);
            getjianceyi = Utils.fomaturl(context, action);
            NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler3, getjianceyi, false,
                    "电站数据加载中...");
        }

    }

    /**
     * Counts, for each collector, the devices in alldevice sharing its pn. For example, devices
     * with statuses 0, 2, 1 under one pn give total 3, inline 1 and unline 1, as status 1 goes
     * only into the total.
     */
    private void getdevicesums() {
        for (int i = 0; i < caijiqi.size(); i++) {
            String pn = caijiqi.get(i).getPn();
            int total = 0;
            int inline = 0;
            int unline = 0;
            for (int j = 0; j < alldevice.size(); j++) {
                if (pn.equals(alldevice.get(j).getPn())) {
                    total++;
                    if (alldevice.get(j).getStatus() == 0) {
                        inline++;
                    } else if (alldevice.get(j).getStatus() == 2) {
                        unline++;
                    }
                }
            }
            caijiqi.get(i).setTotal(total + "");
            caijiqi.get(i).setInline(inline + "");
            caijiqi.get(i).setUnline(unline + "");
        }
        // 对采集器排序
        final Collator collator = Collator.getInstance();
        // Orders collectors by name with the default locale's Collator, then snapshots them into
        // allcaijiqi for the search to restore from.
        Collections.sort(caijiqi, new Comparator<CaijiqiBean>() {
            public int compare(CaijiqiBean arg0, CaijiqiBean arg1) {
                CollationKey key1 = collator.getCollationKey(arg0.getName());
                CollationKey key2 = collator.getCollationKey(arg1.getName());
                return key1.compareTo(key2);
            }
        });
        allcaijiqi.addAll(caijiqi);
        // Switches the list to collectors and closes the dialog, whatever type is shown at that
        // moment.
        lv.setAdapter(caijiqiadappter);
        dialog.dismiss();

    }

    /**
     * Created in initview and used only when the inverter chain ends.
     */
    PinyinComparator comparator;
    /**
     * Handles the replies from the owner vendor URLs: the plant's collectors with device counts, a
     * page of collectors, and one collector's device status. These replies report success as
     * ERR_NONE, not the WS_ERR_NONE of the other handlers.
     */
    private Handler collectorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == queryCollectorsUrl.hashCode()) {
                    // Closes the dialog that picking the collector type showed; while the inverters
                    // load (style 0) their chain closes it.
                    if (style == 1) {
                        dialog.dismiss();
                    }
                    JSONObject respObj = new JSONObject(msg.obj.toString());
                    if (respObj.optString("desc").equals("ERR_NONE")) {
                        handleQueryCollectorResult(respObj);
                    }
                } else if (msg.what == webQueryCollectorsUrl.hashCode()) {
                    JSONObject respObj = new JSONObject(msg.obj.toString());
                    if (style == 1){
                        lv.stopLoadMore();
                    }
                    if (respObj.optString("desc").equals("ERR_NONE")) {
                        handleWebQueryCollectorResult(respObj);
                    }
                } else {
                    // Status replies have no URL field of their own to match, since several can be
                    // in flight; the what value is looked up as a string key in the pn map
                    // instead.
                    String pn = queryDevicesStatusMap.get("" + msg.what);
                    if (pn != null) {
                        queryDevicesStatusMap.remove(msg.what);
                        JSONObject respObj = new JSONObject(msg.obj.toString());
                        if (respObj.optString("desc").equals("ERR_NONE")) {
                            handleDevicesStatusResult(respObj, pn);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Page of collectors last asked for; handleWebQueryCollectorResult clears the lists when it is
     * 0.
     */
    private int collectorPageIndex = 0;
    /**
     * Total collector count from the last collector page reply, for hasMorePage.
     */
    private int collectorTotal = 0;
    private String webQueryCollectorsUrl = "";
    private String queryCollectorsUrl = "";
    private String queryDevicesStatusUrl = "";
    /**
     * Maps the hash code of each device status URL, as a string, to the collector pn it was built
     * for.
     */
    private HashMap<String, String> queryDevicesStatusMap = new HashMap<String, String>();

    /**
     * Sorts the rows in place by output power, lowest first. The powers are parsed up front, so
     * every row needs a power string that Float.parseFloat accepts; null or non-numeric text
     * throws out of the caller.
     */
    private void sortByPower(List<NibainqiBean> nibainqi) {
        float[] array = new float[nibainqi.size()];// 根据nibainqi.size() 决定数组的长度
        List<NibainqiBean> nibainqidata = new ArrayList<NibainqiBean>();
        NibainqiBean[] beans = new NibainqiBean[nibainqi.size()];
        for (int i = 0; i < nibainqi.size(); i++) {
            array[i] = Float.parseFloat(nibainqi.get(i).getSimperpower());
            beans[i] = nibainqi.get(i);
        }
        // Bubble sort that swaps powers and beans together. For powers 3.0, 1.5, 2.0 the first
        // pass swaps 3.0 past 1.5 and then past 2.0, giving 1.5, 2.0, 3.0; equal powers are never
        // swapped, so they keep their order.
        for (int i = 0; i < array.length; i++) { // 需排序(比较)的次数
            for (int j = 0; j < array.length - 1 - i; j++) {
                if (array[j] > array[j + 1]) { // 排序条件 更大值 交换位置
                    float temp = array[j];
                    NibainqiBean bean = beans[j];
                    array[j] = array[j + 1];
                    array[j + 1] = temp;
                    beans[j] = beans[j + 1];
                    beans[j + 1] = bean;
                }
            }
        }
        // Rows are rebuilt from the beans that travel with the sorted powers, each once, even
        // where several share a name.
        for (int j = 0; j < beans.length; j++) {
            for (int i = 0; i < nibainqi.size(); i++) {
                if (beans[j] == nibainqi.get(i)) {
                    nibainqidata.add(nibainqi.get(i));
                }
            }
        }

        // Refills the caller's list in place so that any adapter over it sees the new order.
        nibainqi.clear();
        nibainqi.addAll(nibainqidata);
    }

    /**
     * The full inverter list in name order as the inverter chain finished, used as the source for
     * both name sorts and for every filter.
     */
    private List<NibainqiBean> nibianqidata1 = new ArrayList<NibainqiBean>();

    /**
     * Serves all three popups, with index set by whichever popup was opened last: 0 switches
     * device type, 1 sorts and 2 filters. Sorting and filtering act only while inverters are
     * shown.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The popup is closed first, whichever branch then runs.
            mSpinerPopWindow.dismiss();
            if (index == 0) {
                top_plantname.setText(typle.get(position).getName());
                // Position 0 is tested in its own if, so the chain below starts from position 1;
                // only the inverter type shows lay2.
                if (position == 0) {
                    lv.setAdapter(niabianadapter);
                    lv.setPullLoadEnable(false);
                    style = 0;
                    lay2.setVisibility(View.VISIBLE);
                }
                if (position == 1) {
                    style = 1;
                    lay2.setVisibility(View.GONE);
                    lv.setAdapter(caijiqiadappter);
                    // Collectors are queried again only when the list is still empty; the
                    // collector branch of collectorHandler closes the dialog because style is now
                    // 1.
                    if (caijiqi.size() == 0) {
                        queryCollectorsById();
                        dialog.show();
                    }

                } else if (position == 2) {
                    style = 2;
                    lay2.setVisibility(View.GONE);
                    lv.setPullLoadEnable(false);
                    lv.setAdapter(jianceyiadapter);
                    // Monitor readings start from jianceyiindex, so an earlier chain that stopped
                    // resumes at the row it reached.
                    if (!isjianceyi) {
                        getjianceyidata(jianceyiindex);
                    }
                } else if (position == 3) {
                    style = 3;
                    lay2.setVisibility(View.GONE);
                    lv.setPullLoadEnable(false);
                    // Meter readings are fetched once per initview; the flag is set as the chain
                    // starts, so picking the type again while it runs only shows the list. The
                    // meter adapter is set when the chain ends.
                    if (!dianbiaofs) {
                        if (dianbiao.size() != 0) {
                            getdata();
                            dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming),
                                    R.anim.frame);
                            dialog.show();
                            dianbiaofs = true;
                        } else {
                            lv.setAdapter(dianbiaoadapter);
                            dianbiaoadapter.notifyDataSetChanged();
                        }
                    } else {
                        lv.setAdapter(dianbiaoadapter);
                        dianbiaoadapter.notifyDataSetChanged();
                    }
                } else if (position == 4) {
                    style = 4;
                    lay2.setVisibility(View.GONE);
                    lv.setPullLoadEnable(false);
                    lv.setAdapter(huiliuxiangadaper);
                    huiliuxiangadaper.notifyDataSetChanged();
                } else if (position == 5) {
                    style = 5;
                    lay2.setVisibility(View.GONE);
                    lv.setPullLoadEnable(false);
                    // Same load once scheme as the meters, using the fanggudao chain and fgdindex.
                    if (!fgdfs) {
                        if (fanggudao.size() != 0) {
                            getfgddata();
                            dialog = new CustomProgressDialog(context, getResources().getString(R.string.wanming),
                                    R.anim.frame);
                            dialog.show();
                            fgdfs = true;
                        } else {
                            lv.setAdapter(fanggudaoadapter);
                            huiliuxiangadaper.notifyDataSetChanged();
                        }
                    } else {
                        lv.setAdapter(fanggudaoadapter);
                        huiliuxiangadaper.notifyDataSetChanged();
                    }
                }

            } else if (index == 1) {
                // The sort label is shown whatever type is on screen.
                paixutv.setText(paixu.get(position).getName());
                // Positions 0 and 1 restart from nibianqidata1, so they clear any status filter;
                // position 1 is its reverse.
                if (position == 0) {
                    if (style == 0) {
                        nibainqidata.clear();
                        nibainqidata.addAll(nibianqidata1);
                        niabianadapter.notifyDataSetChanged();
                    }
                } else if (position == 1) {
                    if (style == 0) {
                        nibainqidata.clear();
                        for (int i = nibianqidata1.size() - 1; i >= 0; i--) {
                            nibainqidata.add(nibianqidata1.get(i));
                        }
                        niabianadapter.notifyDataSetChanged();
                    }
                } else if (position == 2) {
                    // Power sorts work on the rows now shown, so a status filter is kept.
                    if (style == 0) {
                        sortByPower(nibainqidata);
                        niabianadapter.notifyDataSetChanged();

                    }
                } else if (position == 3) {
                    // Descending power is the ascending result reversed into the same list.
                    if (style == 0) {
                        sortByPower(nibainqidata);
                        List<NibainqiBean> data = new ArrayList<NibainqiBean>();
                        data.addAll(nibainqidata);
                        nibainqidata.clear();
                        for (int i = data.size() - 1; i >= 0; i--) {
                            nibainqidata.add(data.get(i));
                        }

                        niabianadapter.notifyDataSetChanged();

                    }
                }

            } else if (index == 2) {
                // Each filter starts from nibianqidata1, so filters replace one another rather
                // than combine, and they clear a power sort.
                saixuantv.setText(satatus.get(position).getName());
                if (position == 0) {
                    if (style == 0) {
                        saixuantv.setTextColor(getResources().getColor(R.color.text_color));
                        Log.e("dwb", "size:" + nibianqidata1.size());
                        nibainqidata.clear();
                        nibainqidata.addAll(nibianqidata1);
                        niabianadapter.notifyDataSetChanged();
                    }

                } else if (position == 1) {
                    if (style == 0) {
                        nibainqidata.clear();
                        saixuantv.setTextColor(getResources().getColor(R.color.text_color));
                        for (int i = 0; i < nibianqidata1.size(); i++) {
                            if (nibianqidata1.get(i).getStatus() == 1) {
                                nibainqidata.add(nibianqidata1.get(i));
                            }
                        }
                        niabianadapter.notifyDataSetChanged();
                    }

                } else if (position == 2) {
                    if (style == 0) {
                        nibainqidata.clear();
                        saixuantv.setTextColor(getResources().getColor(R.color.red));
                        for (int i = 0; i < nibianqidata1.size(); i++) {
                            // Keeps every status other than 0 and 1; for example a row with status
                            // 2 stays here.
                            if (nibianqidata1.get(i).getStatus() != 0 && nibianqidata1.get(i).getStatus() != 1) {
                                nibainqidata.add(nibianqidata1.get(i));
                            }

                        }
                        niabianadapter.notifyDataSetChanged();
                    }

                }
            }

        }
    };

    Runnable nibianqirunnable = new Runnable() {

        @Override
        public void run() {
        }
    };
    Runnable caijiqirunnable = new Runnable() {

        @Override
        public void run() {
        }
    };
    /**
     * URLs of the meter and fanggudao data requests in flight, matched in handler.
     */
    String dianbiaodataurl = "";
    String fgddataurl = "";
    /**
     * Handles the meter and fanggudao chains; both parse the same table of title, unit and row
     * arrays and differ in the list, the index and the column they read.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == dianbiaodataurl.hashCode()) {
                // shujumx is reused per reply, so it holds only the current device's columns.
                shujumx.clear();
                JSONObject object;
                try {
                    object = new JSONObject(msg.obj.toString());
                    if (object.optString("desc").equals("WS_ERR_NONE")) {
                        JSONObject obj = object.optJSONObject("dat");
                        JSONArray title = obj.optJSONArray("title");
                        for (int i = 0; i < title.length(); i++) {
                            Databean bean = new Databean();
                            bean.setTitle(title.getString(i));
                            shujumx.add(bean);
                        }
                        JSONArray unitarray = obj.optJSONArray("unit");
                        // Adds the unit to the title at the same index, so a title volt with unit
                        // V becomes volt(V); a JSON null unit leaves the title unchanged. The unit
                        // array must not be longer than the title array.
                        for (int i = 0; i < unitarray.length(); i++) {
                            if (unitarray.getString(i) == null || unitarray.getString(i).equals("null")) {
                                continue;
                            } else {
                                shujumx.get(i).setTitle(shujumx.get(i).getTitle() + "(" + unitarray.getString(i) + ")");
                            }

                        }
                        // Only the first row is read, and the request asks for one row per page.
                        // A day with no row yet gives no values.
                        JSONArray arry = obj.optJSONArray("row").optJSONArray(0);
                        // Fills column values from the first row by position; a row longer than
                        // the titles would run past shujumx and throw.
                        for (int i = 0; i < (arry == null ? 0 : arry.length()); i++) {
                            shujumx.get(i).setMessage(arry.optString(i));
                        }
                        // Every column whose title contains the a_v text writes into sums1, so if
                        // several match the last one wins.
                        for (int i = 0; i < shujumx.size(); i++) {
                            if (shujumx.get(i).getTitle().contains(getResources().getString(R.string.a_v))) {
                                dianbiao.get(dianbiaoindex).setSums1(shujumx.get(i).getMessage());
                            }
                        }
                        // Moves on even when no column matched; with two meters the chain sends
                        // requests for indexes 0 and 1, then shows the list.
                        dianbiaoindex++;
                        if (dianbiao.size() > dianbiaoindex) {
                            getdata();
                        } else {
                            lv.setAdapter(dianbiaoadapter);
                            dianbiaoadapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }

                    } else {
                        // A non-success reply skips the meter without values and keeps the chain
                        // going.
                        dianbiaoindex++;
                        if (dianbiao.size() > dianbiaoindex) {
                            getdata();
                        } else {
                            lv.setAdapter(dianbiaoadapter);
                            dianbiaoadapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == fgddataurl.hashCode()) {
                // Same parsing as the meter branch, but the value taken is the column whose title
                // contains the kaiguanliang text.
                shujumx.clear();
                JSONObject object;
                try {
                    object = new JSONObject(msg.obj.toString());
                    if (object.optString("desc").equals("WS_ERR_NONE")) {
                        JSONObject obj = object.optJSONObject("dat");
                        JSONArray title = obj.optJSONArray("title");
                        for (int i = 0; i < title.length(); i++) {
                            Databean bean = new Databean();
                            bean.setTitle(title.getString(i));
                            shujumx.add(bean);
                        }
                        JSONArray unitarray = obj.optJSONArray("unit");
                        for (int i = 0; i < unitarray.length(); i++) {
                            if (unitarray.getString(i) == null || unitarray.getString(i).equals("null")) {
                                continue;
                            } else {
                                shujumx.get(i).setTitle(shujumx.get(i).getTitle() + "(" + unitarray.getString(i) + ")");
                            }

                        }
                        JSONArray arry = obj.optJSONArray("row").optJSONArray(0);
                        for (int i = 0; i < (arry == null ? 0 : arry.length()); i++) {
                            shujumx.get(i).setMessage(arry.optString(i));
                        }
                        for (int i = 0; i < shujumx.size(); i++) {
                            if (shujumx.get(i).getTitle().contains(getResources().getString(R.string.kaiguanliang))) {
                                fanggudao.get(fgdindex).setSums1(shujumx.get(i).getMessage());
                            }
                        }
                        fgdindex++;
                        if (fanggudao.size() > fgdindex) {
                            getfgddata();
                        } else {
                            lv.setAdapter(fanggudaoadapter);
                            huiliuxiangadaper.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    } else {
                        fgdindex++;
                        if (fanggudao.size() > fgdindex) {
                            getfgddata();
                        } else {
                            lv.setAdapter(fanggudaoadapter);
                            huiliuxiangadaper.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    };

    /**
     * Requests one page of one row of data for the meter at dianbiaoindex, limited to 06:00 to
     * 22:00 of the calendar day set in initview.
     */
    private void getdata() {
        String time = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
        String stime = time + " 06:00:00";
        String etime = time + " 22:00:00";
        try {
            // The times hold a space and colons, so they are URL encoded before going into the
            // query.
            stime = URLEncoder.encode(stime, "UTF-8");
            etime = URLEncoder.encode(etime, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String pn = dianbiao.get(dianbiaoindex).getPn();
        int devcode = dianbiao.get(dianbiaoindex).getDevicecode();
        String sn = dianbiao.get(dianbiaoindex).getSn();
        // Language zh asks for zh_CN column titles and any other language for en_US, which the a_v
        // match then relies on.
        String curLocale = Locale.getDefault().getLanguage();
        String action;
        if (curLocale.equals("zh")) {
            action = Misc.printf2Str(
                    "&action=deviceDataDetail&pn=%s&devcode=%s&sn=%s&sdate=%s&edate=%s&lang=%s&page=%s&pagesize=%s",
                    pn, devcode, sn, stime, etime, "zh_CN", 0, 1);
        } else {
            action = Misc.printf2Str(
                    "&action=deviceDataDetail&pn=%s&devcode=%s&sn=%s&sdate=%s&edate=%s&lang=%s&page=%s&pagesize=%s",
                    pn, devcode, sn, stime, etime, "en_US", 0, 1);

        }
        // Stored before the request starts, so the reply can be matched by its hash code.
        dianbiaodataurl = Utils.fomaturl(context, action);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, dianbiaodataurl, false,
                "数据加载中...");
    }

    /**
     * Same request as getdata, for the fanggudao at fgdindex.
     */
    private void getfgddata() {
        String time = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
        String stime = time + " 06:00:00";
        String etime = time + " 22:00:00";
        try {
            stime = URLEncoder.encode(stime, "UTF-8");
            etime = URLEncoder.encode(etime, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String pn = fanggudao.get(fgdindex).getPn();
        int devcode = fanggudao.get(fgdindex).getDevicecode();
        String sn = fanggudao.get(fgdindex).getSn();
        String curLocale = Locale.getDefault().getLanguage();
        String action;
        if (curLocale.equals("zh")) {
            action = Misc.printf2Str(
                    "&action=deviceDataDetail&pn=%s&devcode=%s&sn=%s&sdate=%s&edate=%s&lang=%s&page=%s&pagesize=%s",
                    pn, devcode, sn, stime, etime, "zh_CN", 0, 1);
        } else {
            action = Misc.printf2Str(
                    "&action=deviceDataDetail&pn=%s&devcode=%s&sn=%s&sdate=%s&edate=%s&lang=%s&page=%s&pagesize=%s",
                    pn, devcode, sn, stime, etime, "en_US", 0, 1);

        }
        fgddataurl = Utils.fomaturl(context, action);
        NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, fgddataurl, false,
                "数据加载中...");
    }

    /**
     * Broadcasts ACTION with message message for a receiver elsewhere, then clears the inverter,
     * monitor, device and collector data so that stale rows are not shown.
     */
    private void backBtnClick(Context context) {
        Intent i = new Intent("ACTION");
        i.putExtra("message", "message");
        context.sendBroadcast(i);
        Utils.nibainqidata.clear();
        Utils.jianceyi.clear();
        nibainqidata.clear();
        allnibainqi.clear();
        alldevice.clear();
        caijiqi.clear();
        allcaijiqi.clear();

    }

    /**
     * Opens the device type popup under the title; index 0 sends the choice to the type branch of
     * itemClickListener.
     */
    private void deviceSelectClick(Context context) {
        mSpinerPopWindow = new SpinnerPopwindow(context, typle, itemClickListener);
        mSpinerPopWindow.setOnDismissListener(dismissListener);
        mSpinerPopWindow.setWidth(LayoutParams.MATCH_PARENT);
        mSpinerPopWindow.showAsDropDown(top_plantname);
        index = 0;
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Applies one collector's device status reply. The pn echoed in the reply must match the pn
     * the request was made for, otherwise nothing changes. Status 0 counts as online, 1 as
     * offline, and the total is every device listed.
     */
    private void handleDevicesStatusResult(JSONObject obj, String pn) throws JSONException {
        JSONObject datObj = obj.getJSONObject("dat");
        String datPn = datObj.optString("pn");
        if (datPn.equals(pn)) {
            int onlineCount = 0;
            int offlineCount = 0;
            JSONArray devArr = datObj.getJSONArray("dev");
            int allCount = devArr.length();
            for (int i = 0; i < devArr.length(); ++i) {
                JSONObject devObj = devArr.getJSONObject(i);
                // A device with no status reads as -1 and counts only in the total.
                int status = devObj.optInt("status", -1);
                if (status == 0) {
                    onlineCount++;
                }
                if (status == 1) {
                    offlineCount++;
                }
            }
            // Only the first collector with this pn is updated before returning.
            for (int i = 0; i < caijiqi.size(); ++i) {
                CaijiqiBean caijiqiBean = caijiqi.get(i);
                if (pn.equals(caijiqiBean.getPn())) {
                    caijiqiBean.setInline("" + onlineCount);
                    caijiqiBean.setUnline("" + offlineCount);
                    caijiqiBean.setTotal("" + allCount);
                    caijiqiadappter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Builds collector rows from the queryPlantDeviceStatus reply, each with device counts
     * computed from its own device array.
     */
    private void handleQueryCollectorResult(JSONObject obj) throws JSONException {
        JSONArray jsonArray = obj.getJSONObject("dat").getJSONArray("collector");
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject collObj = jsonArray.getJSONObject(i);
            CaijiqiBean bean = new CaijiqiBean();
            bean.setPn(collObj.optString("pn"));
            // alias falls back to the pn when the collector has none; it is used as both alias and
            // display name.
            bean.setAlias(collObj.optString("alias", bean.getPn()));
            bean.setName(collObj.optString("alias", bean.getPn()));

            int onlineCount = 0;
            int offlineCount = 0;
            JSONArray devArr = collObj.getJSONArray("device");
            // The total counts every device, so a device whose status is neither 0 nor 1 is in the
            // total only; statuses 0, 0, 3 give inline 2, unline 0, total 3.
            int allCount = devArr.length();
            for (int j = 0; j < devArr.length(); ++j) {
                JSONObject devObj = devArr.getJSONObject(j);
                int status = devObj.optInt("status", -1);
                if (status == 0) {
                    onlineCount++;
                }
                if (status == 1) {
                    offlineCount++;
                }
            }
            bean.setUnline("" + offlineCount);
            bean.setInline("" + onlineCount);
            bean.setTotal("" + allCount);

            // Duplicates are dropped only as far as CaijiqiBean.equals tells beans apart.
            if (!caijiqi.contains(bean)) {
                caijiqi.add(bean);
            }
        }
        // allcaijiqi receives the whole current list on each call.
        allcaijiqi.addAll(caijiqi);
        caijiqiadappter.notifyDataSetChanged();
    }

    /**
     * Adds one page of collectors from webQueryCollectors; page 0 starts over, clearing the lists
     * and pending status lookups. Every newly added collector starts its own device status
     * request, whose reply fills its counts.
     */
    private void handleWebQueryCollectorResult(JSONObject obj) throws JSONException {
        JSONObject datObj = obj.getJSONObject("dat");
        collectorTotal = datObj.optInt("total");
        JSONArray jsonArray = datObj.getJSONArray("collector");
        if (collectorPageIndex == 0) {
            caijiqi.clear();
            allcaijiqi.clear();
            queryDevicesStatusMap.clear();
        }
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject collObj = jsonArray.getJSONObject(i);
            CaijiqiBean bean = new CaijiqiBean();
            bean.setPn(collObj.optString("pn"));
            bean.setAlias(collObj.optString("alias", bean.getPn()));
            bean.setName(collObj.optString("alias", bean.getPn()));
            if (!caijiqi.contains(bean)) {
                caijiqi.add(bean);
                queryCollectorDevicesStatus(bean.getPn());
            }
        }
        allcaijiqi.addAll(caijiqi);
        caijiqiadappter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * With 10 rows per page, page 1 of 25 collectors gives 20 < 25, so there is more; page 2 gives
     * 30, so there is not.
     */
    private boolean hasMorePage(int pageIndex, int count) {
        int pagesize = 10;
        return ((pageIndex + 1) * pagesize < count);
    }

    /**
     * Asks for the plant's collectors with their devices; the URL is stored so collectorHandler
     * can recognise the reply.
     */
    private void queryCollectorsById() {
        String action = Misc.printf2Str("&action=queryPlantDeviceStatus&plantid=%s", id);
        queryCollectorsUrl = Utils.ownervenderfomaturl(context, action);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, collectorHandler, queryCollectorsUrl, false,
                "");
    }

    /**
     * Asks for one page of ten collectors; page indexes start at 0, which resets the collector
     * lists on reply.
     */
    private void queryCollectors(int pageIndex) {
        String action = Misc.printf2Str("&action=webQueryCollectors&page=%s&pagesize=10", pageIndex);
        webQueryCollectorsUrl = Utils.ownervenderfomaturl(context, action);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, collectorHandler, webQueryCollectorsUrl,
                false, "");
    }

    /**
     * The URL hash is recorded against the pn before the request starts, so the reply can be tied
     * to its collector even with several status requests in flight.
     */
    private void queryCollectorDevicesStatus(String pn) {
        String action = Misc.printf2Str("&action=queryCollectorDevicesStatus&pn=%s", pn);
        queryDevicesStatusUrl = Utils.ownervenderfomaturl(context, action);
        queryDevicesStatusMap.put("" + queryDevicesStatusUrl.hashCode(), pn);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, collectorHandler, queryDevicesStatusUrl,
                false, "");
    }
}
