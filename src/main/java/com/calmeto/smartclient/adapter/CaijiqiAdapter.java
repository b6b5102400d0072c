/*
 * Feeds a list of CaijiqiBean collector records into caijiqi_item rows for a list view, using the
 * position as the item id. getView reuses a recycled row's tagged ViewHolder, or inflates a new
 * row and caches its views. It then sets an icon chosen from the PN's first character, a display
 * name, the PN and the three count values.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.CaijiqiBean;
import com.calmeto.smartclient.utils.Utils;

import java.util.List;

/**
 * @ClassName: CaijiqiAdapter
 * @Description: 采集器适配器
 *               
 */
public class CaijiqiAdapter extends BaseAdapter {

	private List<CaijiqiBean> data;
	private Context context;

	public CaijiqiAdapter(List<CaijiqiBean> data, Context context) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.caijiqi_item, null);
			// 名称
			holder.name = (TextView) convertView.findViewById(R.id.caijiqi_name);
			// PN
			holder.pn = (TextView) convertView.findViewById(R.id.pn);
			// 在线
			holder.online = (TextView) convertView.findViewById(R.id.ilinetv);
			// 不在线
			holder.unline = (TextView) convertView.findViewById(R.id.unlinetv);
			// 总
			holder.total = (TextView) convertView.findViewById(R.id.totaltv);
			// 图片
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Requires a non-null PN with at least one character. Only that leading character goes to
		// Utils.pn2CollectorPic, together with false as its second argument.
		String pn = data.get(position).getPn().substring(0, 1);
		holder.iv.setImageResource(Utils.pn2CollectorPic(pn, false));
		// An item whose name is null or "" is titled with its PN instead, so this branch never
		// leaves the title empty.
		if (data.get(position).getName() != null && !data.get(position).getName().equals("")) {
			holder.name.setText(data.get(position).getName());
		} else {
			holder.name.setText(data.get(position).getPn());
		}
		holder.pn.setText(data.get(position).getPn());
		holder.online.setText(data.get(position).getInline());
		holder.unline.setText(data.get(position).getUnline());
		holder.total.setText(data.get(position).getTotal());
		return convertView;
	}

	/**
	 * Caches the six row views found at inflation. getView reads it back from the row's tag when a
	 * view is recycled.
	 */
	class ViewHolder {
		/** 名称 **/
		TextView name;
		/** PN **/
		TextView pn;
		/** 在线 **/
		TextView online;
		/** 不在线 **/
		TextView unline;
		/** 总 **/
		TextView total;
		/** 图片 **/
		ImageView iv;
	}

}
