/*
 * Draws a needle-like arrow: a line running from a centre point, ending in a circle, and rotated
 * about that centre. Callers set the centre, length, angle and radius through the setters. None of
 * the setters call invalidate, so callers must redraw the view themselves for a change to show.
 */
package com.priveria.shc.main.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View {
	private static int lineColor = Color.rgb(0x0, 0x54, 0xFF);
	
	private Paint fillPaint, strokePaint;
	float centerX, centerY, lineLength, degree;
	int radius;
	boolean visible = true;
	public ArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// A new Paint uses the FILL style, so this paint fills the tip circle. With the default
		// stroke width it draws the line as a hairline.
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(lineColor);
		
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(lineColor);
	}
	
	public void setTouchColor(boolean isTouch) { 
	}
	
	public void setCenter(float cX, float cY) {
		centerX = cX;
		centerY = cY;
	}
	
	public void setLineLength(float length) {
		lineLength = length;
	}
	
	public void setDegree(float degree) {
		this.degree = degree;
	}
	
	public void setRadius(int radius) {
		this.radius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(!visible) return;
		// The canvas is rotated about the centre, so the line is drawn pointing straight up and
		// the rotation turns it to the set angle, clockwise for positive degrees.
		canvas.rotate(degree, centerX, centerY);
		canvas.drawLine(centerX, centerY, centerX, centerY-lineLength, fillPaint);
		canvas.drawLine(centerX, centerY, centerX, centerY-lineLength, strokePaint);
		
		// The circle sits just beyond the end of the line. For example, with centre (100,100),
		// length 50 and radius 10, the line ends at y=50 and the circle's centre is at y=40, so
		// its edge touches the line's end.
		canvas.drawCircle(centerX, centerY-lineLength-radius, radius, fillPaint);
		canvas.drawCircle(centerX, centerY-lineLength-radius, radius, strokePaint);
	}
}
