/*
 * Shows a list of NibainqiBean entries as rows from nibainqilv_item, each with a name, serial,
 * power figures, address, status dot and ring chart. getView reuses rows through a Viewholder
 * cached in the view tag and fills the text fields. When the bean has an edpower string, getView
 * derives two slice values and a percentage from edpower and getSimperpower. getPieData turns
 * those values into two-colour PieData, and initPieChart1 styles the chart, puts the percentage in
 * its centre and starts the animation. Both helpers read colours and display metrics through the
 * adapter's context.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.NibainqiBean;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;

public class NibianqiAdapter extends BaseAdapter {

	private List<NibainqiBean> data;

	private Context context;

	/**
	 * Stores the list, and the context used for inflation and resources.
	 */
	public NibianqiAdapter(List<NibainqiBean> list, Context context) {
		super();
		this.context = context;
		this.data = list;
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
		// The first bind of a row inflates the layout and caches its views in the holder; later
		// binds take the holder back from the tag.
		if (convertView == null) {
			holder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nibainqilv_item, null);
			holder.nametv = (TextView) convertView.findViewById(R.id.nametv);
			holder.piechart = (PieChart) convertView
					.findViewById(R.id.pieChart1);
			holder.pntv = (TextView) convertView.findViewById(R.id.pntv);
			holder.simplepowertv = (TextView) convertView
					.findViewById(R.id.simplepowertv);
			holder.todayfdtv = (TextView) convertView
					.findViewById(R.id.dayfdltv);
			holder.totalfdltv = (TextView) convertView
					.findViewById(R.id.totalfdltv);
			holder.status = (ImageView) convertView.findViewById(R.id.status);
			holder.addartv = (TextView) convertView.findViewById(R.id.addar);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		// Logs the name under tag "dwb" on every bind.
		Log.e("dwb","name:"+ data.get(position).getName());
		// A null or empty name falls back to getPn for the title.
		if (data.get(position).getName() != null
				&& !data.get(position).getName().equals("")) {
			holder.nametv.setText(data.get(position).getName());
		} else {
			holder.nametv.setText(data.get(position).getPn());
		}
		holder.pntv.setText(data.get(position).getSn() + "");

		holder.simplepowertv.setText(data.get(position).getSimperpower() + "kW");

		holder.todayfdtv.setText(data.get(position).getDayfdl() + "kWh");
		holder.totalfdltv.setText(data.get(position).getTotalfdl() + "kWh");
		holder.addartv.setText(data.get(position).getDeviceaddr() + "");
		// Every status gets a dot: 0 green, 1 huiseyuandian, 2 red, and any other value yellow.
		if (data.get(position).getStatus() == 0) {
			holder.status
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.greenyuandian));
		} else if (data.get(position).getStatus() == 1) {
			holder.status
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.huiseyuandian));

		} else if (data.get(position).getStatus() == 2) {

			holder.status
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.redyuandian));
		} else {
			holder.status
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.yellowyuandian));
		}
		// The chart is built and shown only when getEdpower is non-null and non-empty; otherwise
		// it is hidden.
		if (data.get(position).getEdpower()!=null) {
			if (!data.get(position).getEdpower().equals("")) {
				// Both strings are parsed as floats, so they must hold numeric text, e.g. edpower
				// "10" and simperpower "2.5".
				float zedl = Float.parseFloat(data.get(position).getEdpower());
				float dayfdl = Float.parseFloat(data.get(position)
						.getSimperpower());
				// The first slice is the remainder of edpower and the second is the current power;
				// both are truncated to int, so 10 and 2.5 give slices 7 and 2.
				float xx = zedl - dayfdl;
				int[] arr = new int[] { (int) xx, (int) dayfdl };
				// The percentage is the current power divided by edpower, times 100; 2.5 of 10
				// gives 25.0.
				float counter = (dayfdl / zedl) * 100;
				String all = String.valueOf(counter);
				// Keeps the characters up to and including the decimal point, so "25.0" becomes
				// "25." before the percent sign is added for the centre text.
				all = (String) all.subSequence(0, all.indexOf(".") + 1);
				PieData piedata = getPieData(arr);
				initPieChart1(holder.piechart, piedata, all + "%");
				holder.piechart.setVisibility(View.VISIBLE);
			} else {
				holder.piechart.setVisibility(View.GONE);
			}
		}
		else{
			holder.piechart.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Builds the chart data from the slice values, with one empty label and one Entry per value,
	 * indexed by position.
	 */
	private PieData getPieData(int[] yy) {
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < yy.length; i++) {
			xValues.add("");
		}
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		for (int i = 0; i < yy.length; i++) {
			yValues.add(new Entry(yy[i], i));
		}

		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		pieDataSet.setSliceSpace(0f);
		// Colours are applied in slice order, so the remainder slice is text_color and the power
		// slice is green.
		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(context.getResources().getColor(R.color.text_color));
		colors.add(context.getResources().getColor(R.color.green));
		pieDataSet.setColors(colors);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Converts 5 dp to pixels for the selection shift; at 480 dpi this is 5 × 3 = 15 px.
		float px = 5 * (metrics.densityDpi / 160f);
		pieDataSet.setSelectionShift(px);
		PieData pieData = new PieData(xValues, pieDataSet);
		pieData.setValueTextSize(12);
		// Transparent value text hides the slice numbers, which leaves the centre text as the only
		// label.
		pieData.setValueTextColor(Color.TRANSPARENT);
		return pieData;
	}

	/**
	 * Styles the ring: a transparent hole at 70% radius inside a 74% translucent circle, no slice
	 * labels or description, a rotation angle of 90 degrees, raw values rather than percentages,
	 * and no legend.
	 */
	private void initPieChart1(PieChart pieChart, PieData pieData, String text) {

		pieChart.setHoleColorTransparent(true);
		pieChart.setHoleRadius(70f);
		pieChart.setTransparentCircleRadius(74f);
		pieChart.setDrawSliceText(false);
		pieChart.setDescription("");

		pieChart.setDrawCenterText(true);

		pieChart.setDrawHoleEnabled(true);
		pieChart.setRotationAngle(90);

		pieChart.setRotationEnabled(true);
		pieChart.setUsePercentValues(false);

		// The centre text carries the percentage string built in getView.
		pieChart.setCenterText(text);
		pieChart.setCenterTextColor(context.getResources().getColor(R.color.text_color));
		pieChart.setData(pieData);
		Legend mLegend = pieChart.getLegend();
		mLegend.setEnabled(false);
		// Animates both axes over 1000 ms on each bind that shows the chart.
		pieChart.animateXY(1000, 1000);
	}

	/**
	 * Holds the cached child views of one row, including its chart.
	 */
	class Viewholder {
		TextView nametv;
		PieChart piechart;
		TextView pntv;
		TextView simplepowertv;
		TextView todayfdtv;
		TextView totalfdltv;
		TextView addartv;
		ImageView status;
	}

}
