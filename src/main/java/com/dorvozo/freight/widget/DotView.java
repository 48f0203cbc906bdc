/*
 * Draws a single filled circle centred in the view, with a diameter equal to the shorter side: a
 * 20 by 10 view gets radius 5 at (10, 5).
 */
package com.dorvozo.freight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页的圆点：画一个填满自身大小的实心圆，颜色由 setColor 改变。
 */
public class DotView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xffbfbfbf);
	}

	public void setColor(int color) {
		paint.setColor(color);
		// Requests a redraw so the new colour shows.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint);
	}
}
