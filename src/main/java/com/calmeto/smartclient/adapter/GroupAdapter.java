/*
 * Binds the groups to rows with a radio button, and checks it for the row at checkedPostion only,
 * so at most one radio shows as on.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.GroupBean;

import java.util.List;

/**
 * The groups to move accounts into, each with a radio that is on for row checkedPostion only.
 */
public class GroupAdapter extends BaseAdapter {

	private List<GroupBean> groups;
	private Context context;
	/** The row last tapped; -1 while none is. */
	public int checkedPostion = -1;

	/**
	 * The list is kept as given and must not be null.
	 */
	public GroupAdapter(Context context, List<GroupBean> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public GroupBean getItem(int position) {
		// The return type narrows to GroupBean, so callers need no cast.
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, the same value getItem takes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_activity_list, null);
		}
		((TextView) convertView.findViewById(R.id.tv_group_name)).setText(groups.get(position).name);
		((RadioButton) convertView.findViewById(R.id.rb_select_group)).setChecked(position == checkedPostion);
		return convertView;
	}
}
