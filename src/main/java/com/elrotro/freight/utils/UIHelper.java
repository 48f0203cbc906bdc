package com.elrotro.freight.utils;

import android.content.Context;

public class UIHelper {

	/**
	 * dp → px for the screen's density, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds half up: 10 dp at density 1.5 gives 15 px, and 1 dp gives 2.
		return (int) (dpValue * density + 0.5f);
	}
}
