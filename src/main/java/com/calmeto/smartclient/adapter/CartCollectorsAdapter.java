/*
 * Binds the cart's collectors to rows that show a picture chosen from the pn, the pn itself and a
 * delete button. Each row's position goes into the delete button's tag, and every button gets the
 * same listener. OnDeleteBtnClickListener reads that tag back in onClick and hands the position to
 * the caller's onDeleteBtnClick.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.GPRSCollectorBean;
import com.calmeto.smartclient.utils.Utils;

import java.util.List;

/**
 * The cart: the collectors picked for recharge, each row with a delete button. It shows the list
 * instance it was given, so changes the caller makes to that list show after notifyDataSetChanged.
 */
public class CartCollectorsAdapter extends BaseAdapter {

	private Context context;
	private List<GPRSCollectorBean> datas;
	private OnDeleteBtnClickListener listener;

	public CartCollectorsAdapter(Context context, List<GPRSCollectorBean> datas, OnDeleteBtnClickListener listener) {
		this.context = context;
		this.datas = datas;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list shows no rows, so getItem and getView are never asked for a position while
		// it is null.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a fresh row is inflated; a recycled one keeps its views and is refilled below.
			convertView = View.inflate(context, R.layout.item_cart_collector, null);
		}
		GPRSCollectorBean data = datas.get(position);
		((ImageView) convertView.findViewById(R.id.iv_collector)).setImageResource(Utils.pn2CollectorPic(data.pn, false));
		((TextView) convertView.findViewById(R.id.tv_pn)).setText(data.pn);
		View deleteView = convertView.findViewById(R.id.iv_delete);
		// The tag is rewritten on every bind, because a recycled button still holds the position
		// of the row it showed before.
		deleteView.setTag(position);
		// One listener object serves every row; it tells the rows apart only by the tag.
		deleteView.setOnClickListener(listener);
		return convertView;
	}

	/**
	 * Turns a click on a row's delete button into the row position kept in the button's tag.
	 */
	public static abstract class OnDeleteBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the Integer boxed by setTag(position); a view with no tag, or a tag of
			// another type, would throw here.
			onDeleteBtnClick((Integer) v.getTag(), v);
		}

		/**
		 * position is the row as of the last bind, which matches the list only while it has not
		 * changed since then.
		 */
		public abstract void onDeleteBtnClick(int position, View view);
	}
}
