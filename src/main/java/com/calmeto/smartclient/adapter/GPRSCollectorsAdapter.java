/*
 * Shows GPRS collector records in item_gprs_collector rows, each with a recharge control. The
 * adapter holds the full list, a list of already-selected records and one shared click listener,
 * all given at construction. While binding, a record found in the selected list gets a disabled
 * control with no listener. Every other row stores its position as the control's tag, which
 * OnRechargeBtnClickListener hands to the subclass callback.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.GPRSCollectorBean;
import com.calmeto.smartclient.utils.Utils;

import java.util.List;

public class GPRSCollectorsAdapter extends BaseAdapter{
	private List<GPRSCollectorBean> datas;
	private List<GPRSCollectorBean> selectedDatas;
	private Context context;
	private OnRechargeBtnClickListener listener;
	
	public GPRSCollectorsAdapter(Context context, List<GPRSCollectorBean> datas,
			List<GPRSCollectorBean> selectedDatas, OnRechargeBtnClickListener listener) {
		super();
		this.datas = datas;
		this.context = context;
		this.listener = listener;
		this.selectedDatas = selectedDatas;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_gprs_collector, null);
			// The holder is tagged before its fields are filled. Because the tag refers to the
			// same object, the assignments below are still visible through it.
			convertView.setTag(holder);
			holder.collectorIv = (ImageView) convertView.findViewById(R.id.iv_collector);
			holder.collectorCategoryTv = (TextView) convertView.findViewById(R.id.tv_collector_category);
			holder.pnTv = (TextView) convertView.findViewById(R.id.tv_pn);
			holder.adateTv = (TextView) convertView.findViewById(R.id.tv_adate);
			holder.edateTv = (TextView) convertView.findViewById(R.id.tv_edate);
			holder.ccidTv = (TextView) convertView.findViewById(R.id.tv_ccid);
			holder.loadTv = (TextView) convertView.findViewById(R.id.tv_load);
			holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);
			holder.rechargeTv = (TextView) convertView.findViewById(R.id.tv_recharge);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		GPRSCollectorBean data = datas.get(position);
		holder.collectorIv.setImageResource(Utils.pn2CollectorPic(data.pn, false));
		holder.collectorCategoryTv.setText("GPRS " + Utils.pn2name(data.pn));
		holder.ccidTv.setText(data.ccid + "");
		holder.pnTv.setText(data.pn);
		holder.adateTv.setText(data.adate + "");
		holder.edateTv.setText(data.edate + "");
		holder.statusTv.setText(data.status + "");
		holder.loadTv.setText(data.load + "");
		// Membership is tested with List.contains, so it depends on GPRSCollectorBean's equals.
		// Clearing the listener matters on a recycled row, which may still carry a listener and a
		// position tag from an earlier item.
		if(selectedDatas.contains(data)){
			holder.rechargeTv.setEnabled(false);
			holder.rechargeTv.setOnClickListener(null);
		}else{
			holder.rechargeTv.setEnabled(true);
			holder.rechargeTv.setTag(position);
			holder.rechargeTv.setOnClickListener(listener);
		}
		return convertView;
	}
	
	private static class ViewHolder{
		public ImageView collectorIv;
		public TextView collectorCategoryTv; //采集器型号文字
		public TextView ccidTv;
		public TextView pnTv;
		public TextView adateTv;
		public TextView edateTv;
		public TextView statusTv;
		public TextView loadTv;
		public TextView rechargeTv;  //我要充值
	}
	
	/**
	 * Turns a click into a position by unboxing the clicked view's tag. It therefore works only on
	 * views whose tag is an Integer, as getView sets on the recharge control.
	 */
	public static abstract class OnRechargeBtnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			onRechargeBtnClick(position, v);
		}
		
		public abstract void onRechargeBtnClick(int position, View v);
	}

}
