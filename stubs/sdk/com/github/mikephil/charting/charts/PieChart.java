// Stand-in for MPAndroidChart 2.x's PieChart (a chart renderer): a plain TextView that keeps its data and legend and
// shows the centre text (in the centre-text colour) when centre text is on; slices, hole and animation are not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends TextView {
	private final Legend legend = new Legend();
	private PieData data;
	private String centerText = "";
	private boolean drawCenterText = true;

	public PieChart(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setData(PieData data) {
		this.data = data;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setCenterText(String text) {
		centerText = text == null ? "" : text;
		setText(drawCenterText ? centerText : "");
	}

	public void setDrawCenterText(boolean draw) {
		drawCenterText = draw;
		setText(draw ? centerText : "");
	}

	public void setCenterTextColor(int color) {
		setTextColor(color);
	}

	// Options of the slice drawing, which this stand-in does not do.
	public void setHoleColorTransparent(boolean transparent) {
	}

	public void setHoleRadius(float percent) {
	}

	public void setTransparentCircleRadius(float percent) {
	}

	public void setDrawSliceText(boolean draw) {
	}

	/**
	 * The description is dropped, whereas MPAndroidChart 2.x draws the description text in a
	 * corner of the chart.
	 */
	public void setDescription(String description) {
	}

	public void setDrawHoleEnabled(boolean enabled) {
	}

	public void setRotationAngle(float angle) {
	}

	public void setRotationEnabled(boolean enabled) {
	}

	public void setUsePercentValues(boolean enabled) {
	}

	public void animateXY(int durationX, int durationY) {
	}
}
