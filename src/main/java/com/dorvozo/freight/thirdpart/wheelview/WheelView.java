/*
 * A plain View that passes its context and attributes to the superclass and adds nothing more.
 */
package com.dorvozo.freight.thirdpart.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮：本包的监听器与适配器（JAdapter）为它而写。应用里没有界面显示它，也没有代码调用它的成员。
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
