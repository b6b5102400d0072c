/*
 * Binds a list of Alarmbean records to rows of the alarm_item layout for an Android list view. The
 * list and Context come in at construction and are read on every call, and the position doubles as
 * the item id. getView inflates a row only when no recycled view is offered, caching its child
 * views in a ViewHolder stored as the view's tag. It then fills every field from the bean at that
 * position.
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
import com.calmeto.smartclient.bean.Alarmbean;

import java.util.List;

public class Alarmadapter extends BaseAdapter{
    private Context context;
    private List<Alarmbean> data;

	public Alarmadapter(List<Alarmbean> data, Context context)
	{
			this.context = context;
			this.data = data;
	}
	@Override
    public int getCount()
	{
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
	    ViewHolder holder = null;
		if (convertView == null) {
		    holder = new ViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.alarm_item, null);
			//名字
			holder.name = (TextView) convertView.findViewById(R.id.name);
			//时间
			holder.time = (TextView) convertView.findViewById(R.id.starttime_tv);
			//PN号
			holder.pn=(TextView)convertView.findViewById(R.id.pn_tv);
			//设备
			holder.device=(TextView)convertView.findViewById(R.id.devcice_typletv);
			//信息
			holder.info=(TextView)convertView.findViewById(R.id.info_tv);
			//错误码
			holder.code=(TextView)convertView.findViewById(R.id.code);
			//状态
			holder.status=(TextView)convertView.findViewById(R.id.status);
			//类型
			holder.typle=(ImageView)convertView.findViewById(R.id.typle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(data.get(position).getName());
		holder.time.setText(data.get(position).getTime());	
		holder.pn.setText(data.get(position).getPN());
		holder.info.setText(data.get(position).getInfo());
		holder.code.setText(data.get(position).getCode());
		holder.device.setText(data.get(position).getDevice());
		// Status 0 shows the unclear string and colour, and any other value counts as cleared.
		// Both branches set text and colour, so a recycled row never keeps the previous item's
		// status look.
		if (data.get(position).getStatus() == 0) {
			holder.status.setText(context.getResources().getString(R.string.unclear));
			holder.status.setTextColor(context.getResources().getColor(R.color.unclear));
		}else {
			holder.status.setText(context.getResources().getString(R.string.cleared));
			holder.status.setTextColor(context.getResources().getColor(R.color.cleared));
		}
		// Typle 0 picks the gaojing_imv background and every other value picks guzhang_imv.
		// Setting it in both branches likewise overwrites whatever a reused row showed.
		if (data.get(position).getTyple() ==0) {
			holder.typle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gaojing_imv));
		}else {
			holder.typle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.guzhang_imv));
		}
		return convertView;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated, so rebinding a recycled
	 * row needs no findViewById calls.
	 */
	class ViewHolder {
		/** 名字 **/
		TextView name;
		/** 时间 **/
		TextView time;
		/** PN号 **/
		TextView pn;
		TextView device;
		TextView info;
		TextView code;
		TextView status;
		ImageView typle;
	}
}
