package com.pelbenia.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An imageview to display a fuel gauge for the app.
 * Handles redrawing the image. Requires setDose() call to update the graphics.
 *
 */

public class FuelImageView extends ImageView {

	private float dose;

	private ArcDrawer gauge;

	private static double gaugeOffsetX = 0;
	private static double gaugeOffsetY;
	private static double gaugeRadius;
	private static int viewWidth = 315;
	private static int viewHeight = 184;

	private static double doseScale = 800.0;


	/* divisor for doseScale or dose */
	private static double doseDivisor = 294.0;


	public FuelImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public FuelImageView(Context context) {
		super(context);
	}

	public void getDimensions() {
		viewHeight = this.getMeasuredHeight();
		viewWidth = this.getMeasuredWidth();
		
		gaugeOffsetX = -0.02 * doseScale * viewHeight / doseDivisor;
		gaugeOffsetY = -0.45 * viewHeight;
		gaugeRadius = 0.6 * viewHeight;
		if (gauge == null) {
			gauge = new ArcDrawer(gaugeRadius, 154, 53, 25, gaugeOffsetX,
					gaugeOffsetY, viewWidth, viewHeight);
		}
	}

	@Override
	/* Draws the gauge scaled by the current dose */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gauge != null)
			gauge.draw(canvas, this.dose / SharedState.highThreshold);
	}

	public void setDose(float dose) {
		this.dose = dose;
	}
}
