/*
 * Draws an hour hand, a minute hand and a second hand out from the view's centre, reading the
 * clock each time the view is drawn. After drawing, it asks to be redrawn one second later, so the
 * hands keep moving. The direction flag mirrors the canvas from left to right before any hand is
 * drawn.
 */
package com.pelrivex.waktusolatlite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * A clock face drawing the current time, its hands running clockwise, or mirrored to run
 * anticlockwise after doAntiClockWise().
 */
public class AnalogClock extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean antiClockWise = false;

	public AnalogClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void doAntiClockWise() {
		antiClockWise = true;
		invalidate();
	}

	public void doClockWise() {
		antiClockWise = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		if (antiClockWise)
			canvas.scale(-1, 1, cx, cy);
		Calendar now = Calendar.getInstance();
		float minutes = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f;
		// Calendar.HOUR runs from 0 to 11, so multiplying by 30 covers the dial. At 3:30:00, hours
		// is 3.5, which puts the hour hand at 105 degrees, and the minute hand is at 30 × 6 = 180
		// degrees.
		float hours = now.get(Calendar.HOUR) + minutes / 60f;
		drawHand(canvas, cx, cy, r * 0.5f, hours * 30, r * 0.08f);
		drawHand(canvas, cx, cy, r * 0.75f, minutes * 6, r * 0.05f);
		drawHand(canvas, cx, cy, r * 0.85f, now.get(Calendar.SECOND) * 6, r * 0.02f);
		postInvalidateDelayed(1000);
	}

	private void drawHand(Canvas canvas, float cx, float cy, float length, float degrees, float width) {
		double angle = Math.toRadians(degrees);
		paint.setStrokeWidth(width);
		// Subtracting the cosine makes 0 degrees point straight up, because screen y grows
		// downward. Growing angles then turn clockwise.
		canvas.drawLine(cx, cy, cx + (float) (length * Math.sin(angle)), cy - (float) (length * Math.cos(angle)), paint);
	}
}
