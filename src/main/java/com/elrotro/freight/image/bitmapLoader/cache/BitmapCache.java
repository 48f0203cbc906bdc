/*
 * Defines the contract shared by the memory and file bitmap caches, where each entry is keyed by
 * URL plus requested width and height.
 */
package com.elrotro.freight.image.bitmapLoader.cache;

import android.graphics.Bitmap;

public abstract class BitmapCache {

	public abstract Bitmap getBitmap(String url, int width, int height);

	public abstract void cacheBitmap(String url, int width, int height,
			Bitmap bitmap);

	public abstract void clearBitmap(String url, int width, int height);

	public abstract void clearAll();

}
