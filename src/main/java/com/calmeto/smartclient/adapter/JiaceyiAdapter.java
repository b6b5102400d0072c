/*
 * Binds a list of Jianceyibean records to rows inflated from jianceyiitem, one row per list entry.
 * getView inflates a row once and caches its child views in a Viewholder stored as the row's tag.
 * On every bind it copies the bean's name (or sn), its readings with unit suffixes, its address
 * and a status dot into those views.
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
import com.calmeto.smartclient.bean.Jianceyibean;

import java.util.List;

public class JiaceyiAdapter extends BaseAdapter {

	private List<Jianceyibean> data;
	private Context context;

	

	/**
	 * Keeps the caller's list and context; the context is later used for inflation and for
	 * resource lookups.
	 */
	public JiaceyiAdapter(List<Jianceyibean> data2, Context contexts) {
		super();
		this.data = data2;
		this.context = contexts;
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
		Viewholder holder;
		// A null convertView means no row can be reused, so the layout is inflated and its child
		// views are looked up once and cached in the holder; otherwise the cached holder is taken
		// back from the tag.
		if (convertView == null) {
			holder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.jianceyiitem, null);
			holder.imv = (ImageView) convertView.findViewById(R.id.status);
			holder.name = (TextView) convertView.findViewById(R.id.nametv);
			holder.sn = (TextView) convertView.findViewById(R.id.pntv);
			holder.fengsu = (TextView) convertView.findViewById(R.id.fengsu);
			holder.rizhao = (TextView) convertView.findViewById(R.id.rizhao);
			holder.huanjing = (TextView) convertView.findViewById(R.id.huangjin);
			holder.beiban = (TextView) convertView.findViewById(R.id.beiban);
			holder.addar = (TextView) convertView.findViewById(R.id.addar);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		// A null or empty name falls back to the serial, so a bean whose name is "" shows its
		// getSn value as the title.
		if (data.get(position).getName()!=null&&!data.get(position).getName().equals("")) {
			holder.name.setText(data.get(position).getName());			
		}
		else {
			holder.name.setText(data.get(position).getSn());		

		}
		// Each reading is shown with its unit appended, e.g. a fengsu of 3.2 shows as "3.2m/s".
		holder.fengsu.setText(data.get(position).getFengsu()+"m/s");
		holder.beiban.setText(data.get(position).getBanben()+"℃");
		holder.rizhao.setText(data.get(position).getRizhao()+"W/m²");
		holder.huanjing.setText(data.get(position).getHuanjin()+"℃");
		holder.sn.setText(data.get(position).getSn());
		// Appending "" turns the address into text whatever its type.
		holder.addar.setText(data.get(position).getDeviceaddr()+"");
		// Status 0, 1 and 2 pick the green, yellow and red dots; any other value leaves the
		// image's background as it was, so a reused row keeps the previous bean's dot.
		if (data.get(position).getStatus()==0) {
			holder.imv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.greenyuandian));
		}
		else if (data.get(position).getStatus()==1) {
			holder.imv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yellowyuandian));
		}
		else if (data.get(position).getStatus()==2) {
			holder.imv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.redyuandian));
		}
		return convertView;
	}

	/**
	 * Holds one row's looked-up views so that binding a reused row skips findViewById.
	 */
	class Viewholder {
		TextView name;
		TextView sn;
		TextView fengsu;
		TextView rizhao;
		TextView huanjing;
		TextView beiban;
		TextView addar;
		ImageView imv;
	}

}
