/*
 * Draws several polylines that share one vertical scale. onDraw works this scale out again each
 * time from the parsed string value of every Kv. initview copies the list of lines and redraws.
 * Each line is then spaced by its own point count and coloured by its status.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Kv;
import com.calmeto.smartclient.bean.Morelinebean;

import java.util.ArrayList;
import java.util.List;

/**
 * Several lines in one chart, one per Morelinebean, all scaled between 0 and the highest value;
 * a line's status (0, 1, 2) picks its colour (green, orange, red). The two labels are not shown.
 */
public class Morlineview extends View {

	private static final int[] COLORS = { R.color.green, R.color.bgcolor_alarm, R.color.red };
	private List<Morelinebean> lines = new ArrayList<Morelinebean>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Morlineview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initview(List<Morelinebean> lines, String label, String unit) {
		this.lines = new ArrayList<Morelinebean>(lines);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Max starts at 0 and the bottom is always 0, so when no value is above 0 nothing is
		// drawn.
		float max = 0;
		for (Morelinebean line : lines) {
			for (Kv kv : line.getKv()) {
				max = Math.max(max, Float.parseFloat(kv.getVal()));
			}
		}
		if (max == 0) {
			return;
		}
		float w = getWidth(), h = getHeight();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		for (Morelinebean line : lines) {
			List<Kv> kvs = line.getKv();
			Path path = new Path();
			for (int i = 0; i < kvs.size(); i++) {
				// Spacing depends on this line only: a 3-point line lands at 0, w/2 and w even
				// when another line has 10 points.
				float x = kvs.size() == 1 ? 0 : w * i / (kvs.size() - 1);
				float y = h - h * Float.parseFloat(kvs.get(i).getVal()) / max;
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			// abs and modulo keep the index within the three colours: status 4 gives index 1, and
			// status -2 gives 2.
			paint.setColor(getResources().getColor(COLORS[Math.abs(line.getStatus()) % COLORS.length]));
			canvas.drawPath(path, paint);
		}
	}
}
