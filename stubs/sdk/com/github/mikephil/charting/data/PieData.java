// Stand-in for MPAndroidChart 2.x's PieData: the x labels and the data set of a pie, with the value text style.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {
	private final List<String> xVals;
	private final PieDataSet dataSet;
	private float valueTextSize;
	private int valueTextColor;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}
}
