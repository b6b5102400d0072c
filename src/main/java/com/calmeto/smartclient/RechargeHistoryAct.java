/*
 * Fetches the recharge order history ten entries per page and shows it in an XListView. onCreate
 * requests page 0, and each load-more gesture increments page and requests the next page. Replies
 * arrive on a WeakHandler, which forwards them to handleMessage only while the activity is still
 * reachable. handleMessage parses the JSON, fills the list shared with the adapter, and turns
 * load-more on or off by comparing the list size with the server's total.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.RechargeHistoryAdapter;
import com.calmeto.smartclient.bean.RechargeOrderBean;
import com.calmeto.smartclient.eneity.RechargeHistoryRsp;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.xlistview.XListView;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RechargeHistoryAct extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	private XListView xlv;
	private BaseAdapter adapter;
	
	/**
	 * The adapter holds this list by reference, so the code changes it in place and then calls
	 * notifyDataSetChanged. Reassigning the field would detach it from the adapter.
	 */
	private List<RechargeOrderBean> orders = new ArrayList<RechargeOrderBean>();
	private Handler handler;
	private View backView;
	/**
	 * Total order count from the last successful reply, compared with orders.size() to decide
	 * whether more pages exist.
	 */
	private int total;
	
	/**
	 * Holds the URL of the most recent request. handleMessage accepts a message only when msg.what
	 * equals this URL's hash, so a reply whose what matches an earlier page's URL is ignored once
	 * a newer request has been sent.
	 */
	private String queryOrderHistoryUrl = "";
	private int page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_history);
		
		initView();
		initData();
		
		queryOrderHistory(page);
	}
	
	private void initView() {
		xlv = (XListView) findViewById(R.id.xlv_recharge_history);
		backView = findViewById(R.id.rl_back);
	}
	
	private void initData() {
		adapter = new RechargeHistoryAdapter(this, orders);
		xlv.setAdapter(adapter);
		xlv.setXListViewListener(this);
		// Both gestures start disabled, and handleMessage enables load-more once a reply shows
		// orders.size() below total.
		xlv.setPullRefreshEnable(false);
		xlv.setPullLoadEnable(false);
		
		backView.setOnClickListener(this);
		
		handler = new WeakHandler(this);
	}
	
	private void queryOrderHistory(int page) {
		String action = Misc.printf2Str("&action=queryGprsRechargeQrCodeOrderHistory&page=%s&pagesize=10", page);
		queryOrderHistoryUrl = Utils.ownervenderfomaturl(this, action);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this, handler, queryOrderHistoryUrl, false, "");
	}
	
	private void handleMessage(Message msg) {
		int what = msg.what;
		int urlHash = queryOrderHistoryUrl.hashCode();
		try {
			if (what == urlHash) {
				Rsp<RechargeHistoryRsp> rsp = (Rsp<RechargeHistoryRsp>) Misc.json2type(
						msg.obj.toString(),
						new TypeToken<Rsp<RechargeHistoryRsp>>() {
						}.getType());
				if ("ERR_NONE".equals(rsp.desc)) {
					List<RechargeOrderBean> order = rsp.dat.order;
					total = rsp.dat.total;
					// This reads the page field, not a parameter. Page 0 replaces the list and
					// later pages append to it.
					if (page == 0) {
						orders.clear();
					}
					orders.addAll(order);
				} else {
					if (page == 0) {
						orders.clear();
					} else {
						xlv.setPullLoadEnable(false);
					}
				}
				
				xlv.stopLoadMore();
				xlv.stopRefresh();
				
				// Example with total 25: after page 0 the size is 10, so load-more stays on; after
				// page 2 the size is 25, so it is turned off.
				if (orders.size() < total) {
					xlv.setPullLoadEnable(true);
				} else {
					xlv.setPullLoadEnable(false);
				}
				
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			handler.removeCallbacksAndMessages(null);
			this.finish();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		page++;
		queryOrderHistory(page);
	}
	
	private static class WeakHandler extends Handler {
		private WeakReference<RechargeHistoryAct> activity;
		
		public WeakHandler(RechargeHistoryAct activity) {
			this.activity = new WeakReference<RechargeHistoryAct>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (activity.get() != null) {
				activity.get().handleMessage(msg);
			}
		}
	}
}
