/*
 * Draws one polyline from a list of floats stored by initview. initview and setDrawFilled each
 * store their input and call invalidate, and onDraw works out the scale again on every draw. The
 * scale always includes 0, so the bottom edge is the lower of 0 and the smallest value.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.calmeto.aiduopv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart: the y values given, evenly spaced across the view and scaled between the lowest
 * (or 0) and the highest (or 0); filled below the line when setDrawFilled(true).
 */
public class MLineChart extends View {

	private List<Float> values = new ArrayList<Float>();
	private boolean filled;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Only yValues are drawn; the x labels, label and unit are not shown. */
	public void initview(List<String> xLabels, List<Float> yValues, String label, String unit) {
		// A copy, so later changes to the caller's list don't reach the chart before the next
		// initview.
		values = new ArrayList<Float>(yValues);
		invalidate();
	}

	public void setDrawFilled(boolean filled) {
		this.filled = filled;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = values.size();
		if (n == 0) {
			return;
		}
		// Starting both at 0 keeps 0 inside the scale: values 5 and 10 give min 0 and max 10, so 5
		// sits at mid-height.
		float min = 0, max = 0;
		for (float v : values) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		// All zeros give max == min. A range of 1 avoids dividing by zero and puts every point on
		// the bottom edge.
		float range = max > min ? max - min : 1;
		float w = getWidth(), h = getHeight();
		Path line = new Path();
		for (int i = 0; i < n; i++) {
			// Points spread over the full width: 5 values on a 400 px view land at x 0, 100, 200,
			// 300 and 400. A single value sits at x 0.
			float x = n == 1 ? 0 : w * i / (n - 1);
			float y = h - h * (values.get(i) - min) / range;
			if (i == 0) {
				line.moveTo(x, y);
			} else {
				line.lineTo(x, y);
			}
		}
		paint.setColor(getResources().getColor(R.color.chartcolor));
		if (filled) {
			Path area = new Path(line);
			area.lineTo(n == 1 ? 0 : w, h);
			area.lineTo(0, h);
			area.close();
			paint.setStyle(Paint.Style.FILL);
			// Alpha is set after setColor, which would otherwise reset it. It goes back to 255 so
			// the line is drawn opaque.
			paint.setAlpha(80);
			canvas.drawPath(area, paint);
			paint.setAlpha(255);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		canvas.drawPath(line, paint);
	}
}
