/*
 * Binds a list of Admininfobean to rows, inflating admin_item only when the list hands in no
 * recycled view to refill.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Admininfobean;

import java.util.List;

/**
 * Rows of the owner's sub-accounts (SubadminorAct): the account name, then its mobile and email.
 */
public class AdminAdapter extends BaseAdapter {

	private List<Admininfobean> data;
	private Context context;

	/**
	 * The list is stored as given, not copied, so the caller's later edits show after
	 * notifyDataSetChanged.
	 */
	public AdminAdapter(List<Admininfobean> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list must be set before the adapter is attached.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the root layout params of admin_item are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.admin_item, null);
		}
		Admininfobean bean = data.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(bean.getUser());
		((TextView) convertView.findViewById(R.id.tv)).setText(bean.getMobile() + "  " + bean.getEmail());
		return convertView;
	}
}
