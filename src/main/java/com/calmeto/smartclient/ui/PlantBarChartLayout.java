/*
 * Parses a list of Kv values once in initView and draws them as bars scaled to the largest value.
 * A value that fails to parse becomes 0.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Kv;

import java.util.List;

/**
 * Bar chart: one bar per Kv, its height the value (a float string) over the highest value.
 */
public class PlantBarChartLayout extends View {

	private float[] values = new float[0];
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PlantBarChartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Only the values are drawn; the two flags and the unit are not shown. */
	public void initView(List<Kv> data, boolean a, boolean b, String unit) {
		values = new float[data.size()];
		for (int i = 0; i < values.length; i++) {
			try {
				values[i] = Float.parseFloat(data.get(i).getVal());
			} catch (Exception e) {
				values[i] = 0;
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float max = 0;
		for (float v : values) {
			max = Math.max(max, v);
		}
		// This also covers empty data, so the width is never divided by a length of 0.
		if (max <= 0) {
			return;
		}
		// Each value gets an equal slot and its bar fills the middle half: width 400 with 4 values
		// gives slot 100, so bar 1 spans 125 to 175.
		float slot = (float) getWidth() / values.length, h = getHeight();
		paint.setColor(getResources().getColor(R.color.barcolor));
		for (int i = 0; i < values.length; i++) {
			// Zero and negative values leave their slot empty.
			if (values[i] > 0) {
				canvas.drawRect(slot * i + slot / 4, h - h * values[i] / max, slot * (i + 1) - slot / 4, h, paint);
			}
		}
	}
}
