/*
 * Binds search result PoiItems to rows showing the title and a joined address line.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.calmeto.aiduopv.R;

import java.util.List;

/**
 * Rows of AddPlantAct's place search: the place's name and its address. It keeps the caller's
 * list, which the caller refills before notifyDataSetChanged.
 */
public class MapSearchResultAdapter extends BaseAdapter {

	private Context context;
	private List<PoiItem> data;

	/**
	 * The list is kept, not copied, and must not be null.
	 */
	public MapSearchResultAdapter(Context context, List<PoiItem> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The count is read from the list on each call, so a refilled list shows its new size
		// after notifyDataSetChanged.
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
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false applies the row's layout params
			// but leaves adding the view to the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_map_search_result, parent, false);
		}
		// The address joins province, city, ad name and snippet with no separator; a null part
		// shows as "null".
		PoiItem item = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.tv_address)).setText(item.getProvinceName() + item.getCityName()
				+ item.getAdName() + item.getSnippet());
		return convertView;
	}
}
