/*
 * Lets the list report the full height of all its rows, by measuring with a very large AT_MOST
 * height while passing the width spec through unchanged.
 */
package com.dorvozo.freight.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：量出全部行的高度，整表展开。
 */
public class MeasuredListview extends ListView {

	public MeasuredListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right two bits because MeasureSpec keeps the mode in the top two bits.
		super.onMeasure(widthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
