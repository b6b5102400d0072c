/*
 * setCurrentStatus only stores the ratio. onDraw draws the background track and then the progress
 * arc over it, inside the largest centred square, inset by the stroke width.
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
 * Dial: a 270-degree track with an arc filled to the ratio (output over nominal power, 0..1).
 */
public class DialChart05View extends View {

	private float ratio;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DialChart05View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Only the ratio is drawn; the nominal power and the flag are not shown. */
	public void setCurrentStatus(float ratio, float nominalPower, Context context, boolean flag) {
		// Clamped to 0..1: a ratio of 1.4 draws as 1, and a negative ratio or NaN draws as 0.
		this.ratio = ratio > 0 ? Math.min(1, ratio) : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = 8 * getResources().getDisplayMetrics().density;
		// Shrinking the box by one stroke width keeps the half of the stroke that lies outside the
		// box within the view.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		RectF box = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
				(getWidth() + size) / 2, (getHeight() + size) / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(getResources().getColor(R.color.biaopan_bg));
		// Angles run clockwise from 3 o'clock, so 135 to 405 degrees leaves a 90-degree gap at the
		// bottom; a ratio of 0.5 fills 135 degrees.
		canvas.drawArc(box, 135, 270, false, paint);
		paint.setColor(getResources().getColor(R.color.power));
		canvas.drawArc(box, 135, 270 * ratio, false, paint);
	}
}
