/*
 * Anything that can produce a Bitmap on demand, given a Context.
 */
package com.dorvozo.freight.thirdpart.smartimageview;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
