/*
 * Builds a popup holding a ListView over a fixed list of Popbeans, each row showing its drawable
 * and name. The caller's item listener is attached to the list directly, so the position it
 * receives is the index into the list. The popup never dismisses itself on a pick.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Popbean;

import java.util.List;

/**
 * Drop-down list of Popbeans (icon and name). The listener gets the list index of the row picked.
 */
public class SpinnerPopwindow extends PopupWindow {

	public SpinnerPopwindow(final Context context, final List<Popbean> list,
			AdapterView.OnItemClickListener listener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		ListView lv = (ListView) view.findViewById(R.id.listview);
		lv.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row id is the position as well.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled: an offered convertView is only refilled, and a new row is
				// inflated only when none is offered.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.spiner_item_layout, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.imv)).setImageDrawable(list.get(position).getDrawable());
				((TextView) convertView.findViewById(R.id.name)).setText(list.get(position).getName());
				return convertView;
			}
		});
		lv.setOnItemClickListener(listener);
		setContentView(view);
		// The popup sizes itself to its content.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key and touch focus while it is shown.
		setFocusable(true);
		// A background lets a touch outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}
}
