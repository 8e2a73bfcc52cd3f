package com.pelbenia.android;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.round;
import static java.lang.Math.sin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ArcDrawer 
{
	private int strokeWidth = 10;
	private int dotRadius = 15;
	private Paint paint = new Paint();
	private double baseRadius;
	private double startAngle;
	private double endAngle;
	private double angleRange;
	private double minAngle;
	private double originX;		// center of circular orbit
	private double originY;
	private double width;
	private double height;
	
	/**
	 * Angles are in degrees.
	 */
	public ArcDrawer(double baseRadius, double startAngle, double endAngle, double minAngle, double offsetX, double offsetY, double width, double height)
	{
		this.baseRadius = baseRadius;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.minAngle = minAngle;
		this.width = width;
		this.height = height;
		// E.g. start 170 and end 10 give a range of 160.
		angleRange = startAngle - endAngle;
		
		// origin of circular orbit; to offset for Sun's image center & radius
		originX = dotRadius + offsetX;
		originY = dotRadius + offsetY;
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(strokeWidth);
	}
	
	public void draw(Canvas canvas, double percentDose)
	{		
		// draws sun on arc, moving from the end angle towards the start angle as the dose fraction shrinks
		double angle = endAngle + (1.0-percentDose)*angleRange;
		// percentDose 1.0 places the sun at endAngle and 0.0 at startAngle. Only the lower bound
		// is clamped, so a dose below zero can pass startAngle.
		if (angle < minAngle)
		{
			angle = minAngle;
		}
		
		// The radius grows away from vertical. With height 500 and angle 30, it adds 0.002*500*60
		// = 60.
		double radius = baseRadius + 0.002 * height * abs(90.0 - angle);	// height factor for stretched rectangle 		
		double x = radius * cos(angle * Math.PI / 180.0);
		double y = radius * sin(angle * Math.PI / 180.0);
	
		
		float x1 = round(originX + x + width/2.0);
		// Y is negated because canvas y grows downward. The drawing is centred on the view,
		// shifted by the origin.
		float y1 = round(-(originY + y) + height/2.0);
		float x0 = round(originX + width/2.0);
		float y0 = round(-originY + height/2.0);		
		
		// The dot sits at the orbit origin, and the line runs out to the arc point.
		canvas.drawCircle(x0, y0, dotRadius, paint);
		canvas.drawLine(x0, y0, x1, y1, paint);
	}	
	
}
