/*
 * Lists the user's GPRS collectors page by page, lets the user gather collectors of a single load
 * type into a cart, then fetches tariff packages for that load and opens OrderConfirmActivity with
 * the cart's pns and the chosen package. Data flows from paged queries into datas, from recharge
 * taps into selectedCollectors (handed to both list adapters), and from a package query into
 * tariffPackage shown in a popup. notifyCartCollectorChanged must run after every cart change to
 * keep the counts, button states and both adapters in step. The shared handler matches replies by
 * comparing msg.what with the hash code of the last URL stored for each query, and each popup dims
 * the window to 0.7 alpha while its dismiss listener restores 1.0.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.CartCollectorsAdapter;
import com.calmeto.smartclient.adapter.GPRSCollectorsAdapter;
import com.calmeto.smartclient.adapter.TariffPackageAdapter;
import com.calmeto.smartclient.bean.GPRSCollectorBean;
import com.calmeto.smartclient.bean.GPRSTariffPackageBean;
import com.calmeto.smartclient.eneity.GPRSCollectorRsp;
import com.calmeto.smartclient.eneity.GPRSTariffPackageRsp;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.ui.GPRSCollectorsPopupWindow;
import com.calmeto.smartclient.ui.TariffPackagePopupWindow;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.xlistview.XListView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GPRSRechargeActivity extends Activity implements XListView.IXListViewListener,View.OnClickListener{

    private static final String TAG = "GPRSRechargeActivity";
    
    private static final String ACTION_GPRS_LIST = "queryGprsCollector";
    private static final String ACTION_WEB_GPRS_LIST = "webQueryGprsCollector";
    private static final String ACTION_GPRS_STATUS = "queryGprsCollectorStatus";
    
    private XListView gprsCollectorsLv;
    
    private GPRSCollectorsAdapter adapter;
    
    /**
     * Every collector loaded so far across pages, in arrival order; cleared when a page-0 reply
     * arrives.
     */
    private List<GPRSCollectorBean> datas = new ArrayList<GPRSCollectorBean>();
    
    /**
     * The cart; all entries share one load value because onRechargeBtnClick rejects a collector
     * whose load differs from the first entry's.
     */
    private List<GPRSCollectorBean> selectedCollectors = new ArrayList<GPRSCollectorBean>();
    
    /**
     * Zero-based page number sent as the page parameter; changed only by onLoadMore.
     */
    private int pageIndex;
    
    /**
     * Total collector count from the last successful list reply, compared by hasMore against the
     * rows loaded so far.
     */
    private int totalSize;
    
    //收藏夹View(即购物车View)
    private CartCollectorsAdapter cartAdapter;
    
    //收藏夹列表
    private GPRSCollectorsPopupWindow cartListWindow;
    
    private View backRl;
    
    private View rechargeHistoryView;
    
    private View rechargeTv;
    
    //购物车View
    private ImageView cartIv;
    
    //已选的采集器总数
    private TextView selectedCollCountTv;
    
    /**
     * Last collector whose recharge button was tapped; it is assigned even when the load check
     * then rejects it.
     */
    private GPRSCollectorBean selectedCollector;
    
    private List<GPRSTariffPackageBean> tariffPackage = new ArrayList<GPRSTariffPackageBean>();    
		
	private TariffPackagePopupWindow tariffWindow;
	
	private TariffPackageAdapter tariffAdapter;
	
	/**
	 * Package passed to the order screen; set to the first package when a list arrives and
	 * replaced on each item tap.
	 */
	private GPRSTariffPackageBean selectedPackage;
	
    private String queryAllGPRSCollectorsUrl = "";
    
    //查询套餐的URL
    private String queryGPRSPackageUrl = "";
    
    /**
     * Any exception while handling a reply, such as a null desc or dat, is only logged and leaves
     * the screen as it was.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == queryAllGPRSCollectorsUrl.hashCode()) {
                    handleGPRSList(msg);
                } else if(msg.what == queryGPRSPackageUrl.hashCode()){
                    handleGPRSPackage(msg);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gprs_recharge);
        initView();
        initData();
    }
    
    private void initView() {
        gprsCollectorsLv = (XListView) findViewById(R.id.xlv_gprs_collectors);
        backRl = findViewById(R.id.rl_back);
        rechargeHistoryView = findViewById(R.id.rl_recharge_records);
        rechargeTv = findViewById(R.id.tv_recharge);
        cartIv = (ImageView) findViewById(R.id.iv_cart);
        selectedCollCountTv = (TextView) findViewById(R.id.tv_collector_count);
        tariffWindow = new TariffPackagePopupWindow(this);
        
        // Restores the full opacity that handleGPRSPackage lowered before showing the package
        // popup.
        tariffWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        initCollectorListWindow();
    }
    
    private void initCollectorListWindow() {
        cartListWindow = new GPRSCollectorsPopupWindow(this);
        cartAdapter = new CartCollectorsAdapter(this, selectedCollectors,
            new CartCollectorsAdapter.OnDeleteBtnClickListener() {
            
            @Override
            public void onDeleteBtnClick(int position, View view) {
                // Removes by cart position; notifyCartCollectorChanged then closes the cart popup
                // if this emptied it.
                selectedCollectors.remove(position);
                notifyCartCollectorChanged();
            }
        });
        cartListWindow.setOnRechargeBtnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cleared first because handleGPRSPackage appends to tariffPackage; the first
                // entry's load stands for the whole cart, since all entries share it.
                tariffPackage.clear();
                queryGprsRechargeTariffPackage(selectedCollectors.get(0).load);
            }
        });
        cartListWindow.setOnDeleAllBtnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                selectedCollectors.clear();
                notifyCartCollectorChanged();
            }
        });
        cartListWindow.setAdapter(cartAdapter);
        
        cartListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }
    
    /**
     * With an empty cart both recharge controls are disabled and the cart popup closes, which also
     * restores the window alpha through its dismiss listener; this disabling keeps the get(0)
     * calls in the recharge handlers from meeting an empty list.
     */
    private void notifyCartCollectorChanged() {
        cartListWindow.setCollectorCount(selectedCollectors.size() + "");
        selectedCollCountTv.setText(selectedCollectors.size() + "");
        if(selectedCollectors.size() == 0) {
            rechargeTv.setEnabled(false);
            cartListWindow.setRechargeBtnEnabled(false);
            cartListWindow.dismiss();
        }else {
            rechargeTv.setEnabled(true);
            cartListWindow.setRechargeBtnEnabled(true);
        }
        cartAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }
    
    private void initData() {
        backRl.setOnClickListener(this);
        rechargeHistoryView.setOnClickListener(this);
        rechargeTv.setOnClickListener(this);
        cartIv.setOnClickListener(this);
        
        // Only load-more paging is used, so onRefresh can stay empty.
        gprsCollectorsLv.setPullRefreshEnable(false);
        gprsCollectorsLv.setXListViewListener(this);
        adapter = new GPRSCollectorsAdapter(this, datas,selectedCollectors,
            new GPRSCollectorsAdapter.OnRechargeBtnClickListener() {
                
                @Override
                public void onRechargeBtnClick(int position, View view) {
                    // position indexes datas, so the adapter's rows must follow that list's order.
                    selectedCollector = datas.get(position);
                    if(selectedCollectors.size() == 0) {
                        selectedCollectors.add(selectedCollector);
                        notifyCartCollectorChanged();
                    }else {
                        //已选的采集器不能与选择的不是同一类型的采集器
                        int originalLoad = selectedCollectors.get(0).load;
                        // E.g. a cart holding load-1 collectors rejects a tapped load-2 collector
                        // with recharge_load_diff_tip and stays unchanged.
                        if(originalLoad != selectedCollector.load) {
                            Utils.showToast(GPRSRechargeActivity.this,
                                R.string.recharge_load_diff_tip);
                        }else {
                            selectedCollectors.add(selectedCollector);
                            notifyCartCollectorChanged();
                        }
                    }
                    
                }
            });
        tariffAdapter = new TariffPackageAdapter(this, tariffPackage);
        gprsCollectorsLv.setAdapter(adapter);
        tariffWindow.setAdapter(tariffAdapter);
        tariffWindow.setItemOnClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clickItem marks the row; the package is used only when the popup's click
                // listener starts the order screen.
                selectedPackage = tariffPackage.get(position);
                tariffAdapter.clickItem(position);
            }
        });
        tariffWindow.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startOrderConfirmActivity();
            }
        });
        // pageIndex starts at zero, so this first query loads page 0, whose reply also empties the
        // cart.
        queryAllGPRSCollectors();
    }
    
    private void startOrderConfirmActivity() {
        Intent intent  = new Intent(this,OrderConfirmActivity.class);
        String pns = ""; // the cart's pns, comma-joined: one order per collector
        // E.g. a cart with pns "A" then "B" gives "A,B"; a single entry gives no comma.
        for (GPRSCollectorBean c : selectedCollectors) pns += (pns.length() == 0 ? "" : ",") + c.pn;
        intent.putExtra("pn", pns).putExtra("selectedPackage", selectedPackage);
        startActivity(intent);
    }
    
    private void queryAllGPRSCollectors() {
        // pagesize is fixed at 10, the same page size hasMore multiplies by.
        String parameter = Misc.printf2Str(
            "&action=%s&page=%s&pagesize=10", 
            ACTION_WEB_GPRS_LIST,pageIndex);
        // Stored before sending so the handler can match the reply's msg.what against its hash
        // code; the next list query overwrites it.
        queryAllGPRSCollectorsUrl = Utils.ownervenderfomaturl(this, parameter);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this, handler, queryAllGPRSCollectorsUrl, false, "");
    }
    
    //查询GPRS的套餐列表
    private void queryGprsRechargeTariffPackage(int load) {
        String parameter = Misc.printf2Str(
            "&action=queryGprsRechargeTariffPackage&ctype=%s", 
             load);
        queryGPRSPackageUrl = Utils.ownervenderfomaturl(this, parameter);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this, handler, queryGPRSPackageUrl, false, "");
    }
    
    private void handleGPRSPackage(Message msg) {
        String srcJson = msg.obj.toString();
        Rsp<GPRSTariffPackageRsp> rsp = (Rsp<GPRSTariffPackageRsp>) Misc.json2type(srcJson,
            new TypeToken<Rsp<GPRSTariffPackageRsp>>() {
            }.getType());
        // Only "ERR_NONE" counts as success; any other desc leaves the popup closed and
        // tariffPackage empty, as both callers cleared it.
        if(rsp.desc.equals("ERR_NONE")) {
            GPRSTariffPackageRsp packageRsp = rsp.dat;
            List<GPRSTariffPackageBean> beans = packageRsp.tariffPackage;
            if(beans != null) {
                tariffPackage.addAll(beans);
                //隐藏购物车 (before dimming: its dismiss listener resets the alpha)
                cartListWindow.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                tariffWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Preselects the first package so the order screen gets one even without a tap;
                // with an empty list selectedPackage keeps its earlier value.
                if(tariffPackage.size() >  0) {
                    selectedPackage = tariffPackage.get(0);
                    tariffAdapter.clickItem(0);
                }
                tariffAdapter.notifyDataSetChanged();
            }
        }
    }
    
    private void handleGPRSList(Message msg) {
        // Ends the load-more footer state before parsing, so it stops even for an error reply.
        gprsCollectorsLv.stopLoadMore();
        String srcJson = msg.obj.toString();
        Rsp<GPRSCollectorRsp> rsp = (Rsp<GPRSCollectorRsp>) Misc.json2type(srcJson,new TypeToken<Rsp<GPRSCollectorRsp>>() {
        }.getType());
        if(rsp.desc.equals("ERR_NONE")) {
            GPRSCollectorRsp collectorRsp = rsp.dat;
            totalSize = collectorRsp.total;
            List<GPRSCollectorBean> collectors = collectorRsp.collector;
            // Page 0 means a fresh load: old rows are dropped and the cart is emptied with them,
            // which also disables the recharge controls.
            if(pageIndex == 0) {
                datas.clear();
                selectedCollectors.clear();
                notifyCartCollectorChanged();
            }
            if(collectors != null) {
                datas.addAll(collectors);
                // E.g. total 25 after pageIndex 1 (20 rows) leaves more to load; after pageIndex 2
                // the 30-row span covers it and loading is turned off.
                if(hasMore(pageIndex, totalSize)) {
                    gprsCollectorsLv.setPullLoadEnable(true);
                }else {
                    gprsCollectorsLv.setPullLoadEnable(false);                    
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so handleMessage does not touch views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
    }
    
    /**
     * True while the rows covered so far, (pageIndex+1)*10, fall short of total; total 20 at
     * pageIndex 1 gives 20 > 20, false.
     */
    private boolean hasMore(int pageIndex,int total) {
        if(total > ((pageIndex+1) * 10)) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onLoadMore() {
        // pageIndex advances only when another page exists, so an extra pull at the end sends no
        // query and just turns loading off.
        if(hasMore(pageIndex, totalSize)) {
            pageIndex ++;
            queryAllGPRSCollectors();
        }else {
            gprsCollectorsLv.setPullLoadEnable(false);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backRl) {
            finish();
        }else if(v == rechargeHistoryView) {
            //进入充值历史页面
            startRechargeHistoryAct();
        }else if(v == rechargeTv) {
            //查询集合中其负载类型
            tariffPackage.clear();
            // Relies on a non-empty cart; notifyCartCollectorChanged disables rechargeTv whenever
            // the cart is empty.
            queryGprsRechargeTariffPackage(selectedCollectors.get(0).load);
        }else if(v == cartIv) {
            showCartPopWindow();
        }
    }
    
    private void showCartPopWindow() {
        // Dims the activity to 0.7 alpha behind the cart; the cart's dismiss listener restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        cartListWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    
    private void startRechargeHistoryAct() {
        Intent intent = new Intent(this,RechargeHistoryAct.class);
        startActivity(intent);
    }
}
