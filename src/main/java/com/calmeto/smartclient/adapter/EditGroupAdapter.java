/*
 * Binds the groups to editable rows, with one click listener per bind shared by the row's rename
 * and delete buttons. A tap reports the row position and the tapped view to
 * OnItemBtnClickListener, and the receiver decides what to do.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.GroupBean;

import java.util.List;

/**
 * The groups with a rename (tv_edit) and a delete (tv_delete) button per row; a tap on either is
 * handed to the listener with the row position and the tapped view.
 */
public class EditGroupAdapter extends BaseAdapter {

	private List<GroupBean> groups;
	private Context context;
	private OnItemBtnClickListener listener;

	public EditGroupAdapter(Context context, List<GroupBean> groups, OnItemBtnClickListener listener) {
		this.context = context;
		this.groups = groups;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// The list must not be null; it is kept as given, so edits show after
		// notifyDataSetChanged.
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_edit_activity_list, null);
		}
		((TextView) convertView.findViewById(R.id.tv_group_name)).setText(groups.get(position).name);
		// A new listener is made on each bind so it captures this bind's position; keeping the
		// listener of a recycled row would report the old position.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// v is the button that was tapped, so the receiver can tell rename from delete by
				// its id.
				listener.onItemBtnClick(position, v);
			}
		};
		convertView.findViewById(R.id.tv_delete).setOnClickListener(click);
		convertView.findViewById(R.id.tv_edit).setOnClickListener(click);
		return convertView;
	}

	public interface OnItemBtnClickListener {
		/**
		 * position is the row as of the bind that set up the listener.
		 */
		void onItemBtnClick(int position, View v);
	}
}
