/*
 * Binds a list of Jingxiaoshangbean to item_plantowner_list rows: a status icon picked by
 * isEnable, then the name, typle and group name. Recycled row views are refilled in full, so no
 * field keeps a value from the row shown before.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;

import java.util.List;

/**
 * Rows of the vendor's account lists (owners, distributors, search results): enabled icon, name,
 * type and group, in the row layout the group members use.
 */
public class JingxiaoshangAdapter extends BaseAdapter {
	private List<Jingxiaoshangbean> data;
	private Context context;

	/**
	 * The list is stored as given and must not be null.
	 */
	public JingxiaoshangAdapter(List<Jingxiaoshangbean> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count follows the list's current size, so the caller's adds and removes show after
		// notifyDataSetChanged.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a fresh row is inflated; a recycled one is refilled below.
			convertView = View.inflate(context, R.layout.item_plantowner_list, null);
		}
		// Every view is set from the bean on every bind; a null name, type or group sets an empty
		// text.
		Jingxiaoshangbean bean = data.get(position);
		((ImageView) convertView.findViewById(R.id.iv_status)).setImageResource(bean.isEnable() ? R.drawable.jingxiaoshang_status : R.drawable.jingxiaoshang_statusf);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getUser());
		((TextView) convertView.findViewById(R.id.tv_type)).setText(bean.getTyple());
		((TextView) convertView.findViewById(R.id.tv_group)).setText(bean.getGroupName());
		return convertView;
	}
}
