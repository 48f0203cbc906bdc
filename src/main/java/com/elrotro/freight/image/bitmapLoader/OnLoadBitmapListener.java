package com.elrotro.freight.image.bitmapLoader;

import android.graphics.Bitmap;

/**
 * Callback for a finished load; the bitmap is null when loading failed.
 */
public interface OnLoadBitmapListener {

	/**
	 * called when the bitmap is loaded
	 *
	 * @param bitmap the bitmap loaded
	 */
	public void onLoadBitmap(Bitmap bitmap);
}
