/*
 * Binds Plantlistbean entries to rows from plantlistview_item, each showing a name, daily energy,
 * power, an earnings line, a plant picture and a status icon. Rows are reused through a ViewHolder
 * cached in the view tag. Missing numeric strings fall back to zero texts. The picture starts as
 * the plant_img1 placeholder and is handed to ImageDownloadTask when the bean has an image path.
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
import com.calmeto.smartclient.bean.Plantlistbean;
import com.calmeto.smartclient.utils.ImageDownloadTask;

import java.util.List;

public class Plantlistadapter extends BaseAdapter {

	List<Plantlistbean> data;
	private Context context;

	/**
	 * Stores the list and context; the context is also passed to each ImageDownloadTask.
	 */
	public Plantlistadapter(List<Plantlistbean> data2, Context contexts) {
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
		ViewHolder viewholder;
		// Inflation and view lookup run only for a new row; reused rows take the holder from the
		// tag.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.plantlistview_item, null);
			viewholder.plantiv = (ImageView) convertView
					.findViewById(R.id.plantiv);
			viewholder.iv = (ImageView) convertView.findViewById(R.id.status);
			viewholder.plantname = (TextView) convertView
					.findViewById(R.id.plantname);
			viewholder.day_sum = (TextView) convertView
					.findViewById(R.id.day_sum);
			viewholder.simple_gl = (TextView) convertView
					.findViewById(R.id.simplegv_sum);
			viewholder.leiji = (TextView) convertView.findViewById(R.id.leiji_sum);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.plantname.setText(data.get(position).getName());
		// A null daycount shows "0.0kWh" in place of a value.
		if (data.get(position).getDaycount() != null) {
			viewholder.day_sum.setText(data.get(position).getDaycount() + "kWh");
		} else {
			viewholder.day_sum.setText("0.0kWh");

		}
		if (data.get(position).getSimplegl() != null) {
			viewholder.simple_gl
					.setText(data.get(position).getSimplegl() + "kW");
		} else {
			viewholder.simple_gl.setText("0.0kW");
		}
		// The earnings line is the currency text followed directly by getTodayshouyi, with no
		// separator, or by "0.0" when that is null.
		if (data.get(position).getTodayshouyi() != null) {
			viewholder.leiji
					.setText(data.get(position).getCurrency()
							+ data.get(position).getTodayshouyi());
		} else {
			viewholder.leiji
					.setText(data.get(position).getCurrency() + "0.0");
		}
		String imageurl = data.get(position).getImageviewpath();
		// The placeholder is set on every bind, before any download starts, so a row whose bean
		// has no path always shows plant_img1.
		viewholder.plantiv.setBackgroundResource(R.drawable.plant_img1);
		if (!TextUtils.isEmpty(imageurl)) {
			// The ImageView is tagged with the URL, and a new task is started on each bind, given
			// the URL, the view and the placeholder id.
			viewholder.plantiv.setTag(imageurl);
			ImageDownloadTask imageDownloadTask = new ImageDownloadTask(context);
			imageDownloadTask.execute(imageurl, viewholder.plantiv,
					R.drawable.plant_img1);
		}
		// Status 0, 4 and 1 pick the normal, alarm and offline icons; any other value leaves the
		// icon's background unchanged, so a reused row keeps its previous icon.
		if (data.get(position).getStatus() == 0) {
			viewholder.iv
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.normal_plant));
		} else if (data.get(position).getStatus() == 4) {
			viewholder.iv
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.alarm_plant));

		} else if (data.get(position).getStatus() == 1) {
			viewholder.iv
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.offline_plant));
		}
		return convertView;
	}

	/**
	 * Holds the cached views of one row.
	 */
	class ViewHolder {
		TextView plantname;
		TextView day_sum;
		TextView simple_gl;
		TextView leiji;
		ImageView iv;
		ImageView plantiv;
	}
}
