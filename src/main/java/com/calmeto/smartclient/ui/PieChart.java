/*
 * Draws a pie from an int array that initview copies, and redraws whenever the values or the text
 * flag change. onDraw sums the counts, treating negatives as 0, and gives each slice an angle in
 * proportion to its share. The colour row is picked by how many values there are.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calmeto.aiduopv.R;

/**
 * Pie of counts, one slice per value with its count written on it (unless
 * setDrawSliceText(false)). Colours: 2 values cleared/unclear alarms; 3 values normal/fault/
 * offline; 4 values normal/alarm/fault/offline.
 */
public class PieChart extends View {

	private static final int[][] COLORS = { { R.color.cleared, R.color.unclear },
			{ R.color.zc_color, R.color.gz_color, R.color.lx_color },
			{ R.color.zc_color, R.color.jg_color, R.color.gz_color, R.color.lx_color } };

	private int[] values = new int[0];
	private boolean drawSliceText = true;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The flag the callers pass is not used. */
	public void initview(int[] values, boolean flag) {
		this.values = values.clone();
		invalidate();
	}

	public void setDrawSliceText(boolean drawSliceText) {
		this.drawSliceText = drawSliceText;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int total = 0;
		for (int v : values) {
			total += Math.max(v, 0);
		}
		if (total == 0) {
			return;
		}
		// The pie is the largest circle centred in the view: a 300 by 200 view gives radius 100 at
		// (150, 100).
		float r = Math.min(getWidth(), getHeight()) / 2f, cx = getWidth() / 2f, cy = getHeight() / 2f;
		RectF box = new RectF(cx - r, cy - r, cx + r, cy + r);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
		// -90 degrees starts the first slice at 12 o'clock, and Canvas angles run clockwise.
		// Values {3, 1} give sweeps of 270 and 90.
		float start = -90;
		for (int i = 0; i < values.length; i++) {
			float sweep = 360f * Math.max(values[i], 0) / total;
			// 2 values use row 0, 3 use row 1 and 4 use row 2, so only arrays of 2 to 4 values
			// have colours.
			paint.setColor(getResources().getColor(COLORS[values.length - 2][i]));
			canvas.drawArc(box, start, sweep, true, paint);
			// Empty slices get no label. A label sits on its slice's middle angle at 0.6 of the
			// radius.
			if (drawSliceText && sweep > 0) {
				double mid = Math.toRadians(start + sweep / 2);
				// White for the label. The next slice sets its own colour before drawing its arc.
				paint.setColor(0xffffffff);
				canvas.drawText(String.valueOf(values[i]), cx + (float) (0.6 * r * Math.cos(mid)),
						cy + (float) (0.6 * r * Math.sin(mid)), paint);
			}
			start += sweep;
		}
	}
}
