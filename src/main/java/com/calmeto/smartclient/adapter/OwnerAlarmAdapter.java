/*
 * Lists DeviceWarningBean alarms in rows from alarm_item. getView reuses each row's views through
 * a ViewHolder kept in the view tag and copies the bean's public fields into the text views. It
 * then derives three shown values: the device type from devcode through the Utils checks, the
 * cleared state from handle, and the alarm icon from level. Texts and colours come from the string
 * and colour resources of the given context.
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
import com.calmeto.smartclient.bean.DeviceWarningBean;
import com.calmeto.smartclient.utils.Utils;

import java.util.List;

public class OwnerAlarmAdapter extends BaseAdapter{

	private Context context;
	private List<DeviceWarningBean> data;

	/**
	 * Keeps the alarm list, and the context used for inflation and resource lookup.
	 */
	public OwnerAlarmAdapter(List<DeviceWarningBean> data,Context context){
		super();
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
		// Inflates the row and looks up its views only when no view is offered for reuse; the
		// holder is then stored as the tag so later binds skip the lookups.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.alarm_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.starttime_tv);
			holder.pn = (TextView) convertView.findViewById(R.id.pn_tv);
			holder.device = (TextView) convertView.findViewById(R.id.devcice_typletv);
			holder.info = (TextView) convertView.findViewById(R.id.info_tv);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.typle = (ImageView) convertView.findViewById(R.id.typle);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The name view shows the sn field, while the pn view shows the pn field.
		holder.name.setText(data.get(position).sn);
		holder.time.setText(data.get(position).gts);
		holder.pn.setText(data.get(position).pn);
		holder.info.setText(data.get(position).desc);
		holder.code.setText(data.get(position).code);

		// The checks run in order, and the first one that matches names the device type. If
		// devcode matches none, the device text is cleared.
		if(Utils.isInverter(data.get(position).devcode)){
			holder.device.setText(context.getResources().getString(R.string.nibianqi));
		}else if(Utils.isCombinerBox(data.get(position).devcode)){
			holder.device.setText(context.getResources().getString(R.string.huiliuxiang));
		}else if(Utils.isEnvMonitor(data.get(position).devcode)){
			holder.device.setText(context.getResources().getString(R.string.jianceyi));
		}else if(Utils.isfanggudao(data.get(position).devcode)){
			holder.device.setText(context.getResources().getString(R.string.fanggudao));
		}else if (Utils.isSupplyMeter(data.get(position).devcode)){
			holder.device.setText(context.getResources().getString(R.string.dianbiao));
		}else{
			holder.device.setText("");
		}

		// When handle is false, the alarm is shown with the unclear text and colour; when true,
		// with the cleared text and colour.
		if(!data.get(position).handle){
			holder.status.setText(context.getResources().getString(R.string.unclear));
			holder.status.setTextColor(context.getResources().getColor(R.color.unclear));
		}else{
			holder.status.setText(context.getResources().getString(R.string.cleared));
			holder.status.setTextColor(context.getResources().getColor(R.color.cleared));

		}

		// Level 0 shows the gaojing_imv icon; every other level, including negative ones, shows
		// guzhang_imv.
		if(data.get(position).level==0){
			holder.typle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gaojing_imv));

		}else{
			holder.typle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.guzhang_imv));

		}
		return convertView;
	}

	/**
	 * Caches the row's text views and its level icon.
	 */
	class ViewHolder{
		TextView name;
		TextView time;
		TextView pn;
		TextView device;
		TextView info;
		TextView code;
		TextView status;
		ImageView typle;
	}
}
