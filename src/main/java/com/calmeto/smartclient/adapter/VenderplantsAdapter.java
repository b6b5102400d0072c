/*
 * Binds VenderplantBean records to rows of venderplant_item showing name, today's energy, today's
 * revenue, instantaneous power, install time, a cover picture and a status badge. Missing bean
 * values are replaced with display defaults before any text is built, so unit suffixes and the
 * currency prefix are never joined to a null, which would print "null". Cover pictures cycle
 * through a fixed set of six drawables by position.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.VenderplantBean;

import java.util.List;

public class VenderplantsAdapter extends BaseAdapter
{
	private List<VenderplantBean> data;
	private Context context;
	/**
	 * Cover images are chosen by position modulo this array's length. Adding or removing entries
	 * changes which picture every row gets.
	 */
	private int[] img = {R.drawable.plant_img1,R.drawable.plant_img2,R.drawable.plant_img3,R.drawable.plant_img4,R.drawable.plant_img5,R.drawable.plant_img6};
	
	public VenderplantsAdapter(List<VenderplantBean> data,Context context)
	{
		this.data = data;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if(convertView==null)
		{	
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.venderplant_item, null);
			
			holder.plantview = convertView.findViewById(R.id.plantview);//封面
			holder.status = convertView.findViewById(R.id.status);//电站状态
			holder.nametv = convertView.findViewById(R.id.plantname);//电站名称
			holder.daypower = convertView.findViewById(R.id.today_fdl);//今日发电量
			holder.daysy = convertView.findViewById(R.id.today_sy);//今日收益
			holder.simplepower = convertView.findViewById(R.id.today_power);//即时功率
			holder.installtime = convertView.findViewById(R.id.install_time);//安装时间
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		VenderplantBean bean = data.get(position);
		String name = bean.getName();
		// A null name or install time becomes an empty string. Null or empty numbers become "0.0",
		// and a missing currency becomes "¥". For example, a bean with no today power shows
		// "0.0kWh".
		if(name == null) name = "";

		String todayEnergy = bean.getTodaypower();
		if (TextUtils.isEmpty(todayEnergy)) todayEnergy = "0.0";

		String todaysy = bean.getTodaysy();
		if (TextUtils.isEmpty(todaysy)) todaysy = "0.0";

		String currency = bean.getCurrency();
		if (TextUtils.isEmpty(currency)) currency = "¥";

		String powerOutput = bean.getSimplepower();
		if (TextUtils.isEmpty(powerOutput)) powerOutput = "0.0";

		String installtime = bean.getInstalltime();
		if(installtime == null) installtime = "";

		holder.nametv.setText(name);//电站名字
		holder.daypower.setText(todayEnergy+"kWh");//今日发电量
		// The currency symbol prefixes the revenue, e.g. currency "¥" and todaysy "12.5" give
		// "¥12.5".
		holder.daysy.setText(currency+todaysy);//今日收益
		holder.simplepower.setText(powerOutput+"kW");//即时功率
		holder.installtime.setText(installtime);//安装时间
		
		// Position 7 gives 7 % 6 = 1, so plant_img2 is used; the same picture repeats every six
		// rows.
		holder.plantview.setImageDrawable(context.getResources().getDrawable(img[position%img.length]));
		
		// Only status 0, 1 and 4 set a badge. Any other value leaves the badge background as it
		// already was on this view.
		if(data.get(position).getStatus()==0) {
			holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.normal_plant));
		}else if(data.get(position).getStatus()==1) {
			holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.offline_plant));
		}else if(data.get(position).getStatus()==4) {
			holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.alarm_plant));
		}

		return convertView;
	}
	
	class ViewHolder
	{
		TextView nametv;
		TextView daypower;
		TextView daysy;
		TextView simplepower;
		TextView installtime;
		ImageView status;
		ImageView plantview;
 	}
}
