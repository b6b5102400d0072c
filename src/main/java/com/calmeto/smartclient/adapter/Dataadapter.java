/*
 * Binds a list of Databean to data_item rows, one title and one value per row.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Databean;

import java.util.List;

/**
 * One row per Databean: its title and its value (R.layout.data_item).
 */
public class Dataadapter extends BaseAdapter {

	private List<Databean> data;
	private Context context;

	/**
	 * The caller's list is kept, not copied, and must not be null, since getCount calls size on
	 * it.
	 */
	public Dataadapter(List<Databean> data, Context context) {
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
		// Ids are the positions, so they carry no meaning beyond the current order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row skips inflation, and both texts are overwritten below.
			convertView = LayoutInflater.from(context).inflate(R.layout.data_item, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(data.get(position).getTitle());
		((TextView) convertView.findViewById(R.id.message)).setText(data.get(position).getMessage());
		return convertView;
	}
}
