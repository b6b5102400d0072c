/*
 * Fills device_item rows for a list view from a list of DeviceBean records. A style fixed at
 * construction decides the device icon and how the summary field is filled. Rows are recycled
 * through a ViewHolder kept as the view's tag. Each bind writes the address, then the name or PN
 * fallback, then the PN, a coloured status dot chosen by status code, and finally the
 * style-specific icon and summary text.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.DeviceBean;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	private List<DeviceBean> data;
	private Context context;
	/**
	 * Style 0, style 1 and any other value select three different icon and summary treatments in
	 * getView. The value cannot change after construction.
	 */
	private int style;

	public DeviceAdapter(List<DeviceBean> data, Context context, int style) {
		this.context = context;
		this.data = data;
		this.style = style;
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
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.device_item, null);
			// 状态
			holder.status = (ImageView) convertView.findViewById(R.id.status);
			// 设备名
			holder.name = (TextView) convertView.findViewById(R.id.nametv);
			// pn
			holder.pn = (TextView) convertView.findViewById(R.id.pntv);
			// 地址
			holder.address = (TextView) convertView.findViewById(R.id.addar);
			// 图片
			holder.imv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Concatenating with "" turns the address into text whatever its type, so a null address
		// is shown as the word null.
		holder.address.setText(data.get(position).getDeaddress() + "");

		// Logs each bound item's name at error level, once per getView call.
		Log.e("name", "name:" + data.get(position).getName());
		if (data.get(position).getName() != null
				&& !data.get(position).getName().equals("")) {
			holder.name.setText(data.get(position).getName());
		} else {
			holder.name.setText(data.get(position).getPn());
		}
		holder.pn.setText(data.get(position).getPn());
		// These three views are looked up on every bind rather than when the row is created. The
		// holder fields are simply overwritten each time.
		holder.lay1 = (LinearLayout) convertView.findViewById(R.id.lay1);
		holder.titletv = (TextView) convertView.findViewById(R.id.titletv);
		holder.sumtv1 = (TextView) convertView.findViewById(R.id.sumtv1);
		// Status codes 0, 1 and 2 map to the green, yellow and red dot drawables.
		if (data.get(position).getStatus() == 0) {
			holder.status.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.greenyuandian));
		} else if (data.get(position).getStatus() == 1) {
			holder.status.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.yellowyuandian));
		} else if (data.get(position).getStatus() == 2) {
			holder.status.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.redyuandian));
		}
		// Style 0 appends kW to sums1, so a value of 5.2 shows as 5.2kW. The last branch shows
		// sums1 as is and retitles the row with the kaiguanliang string.
		if (style == 0) {
			holder.imv.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.dianbiao_imv));
			holder.sumtv1.setText(data.get(position).getSums1() + "kW");
		} else if (style == 1) {
			holder.imv.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.huiliuxiang_imv));
		} else {
			holder.imv.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.fanggudao_imv));
			holder.sumtv1.setText(data.get(position).getSums1());
			holder.titletv.setText(context.getResources().getString(
					R.string.kaiguanliang));
		}
		return convertView;
	}

	class ViewHolder {
		/** 状态 **/
		ImageView status;
		ImageView imv;
		/** 设备名 **/
		TextView name;
		/** pn **/
		TextView pn;
		/** 地址 **/
		TextView address;
		LinearLayout lay1;
		TextView titletv;
		TextView sumtv1;
	}

}
