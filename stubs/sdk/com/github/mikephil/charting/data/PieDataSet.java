// Stand-in for MPAndroidChart 2.x's PieDataSet: the entries of a pie with their slice colours and spacing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
	private final List<Entry> entries;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private float sliceSpace, selectionShift;

	public PieDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public void setSliceSpace(float space) {
		sliceSpace = space;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}
}
