/*
 * Wraps a bitmap with a reference count that users raise with retain and lower with release. When
 * a release brings the count to zero or below, the bitmap is recycled unless it already was.
 */
package com.elrotro.freight.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
	static final String LOG_TAG = "CountingBitmapDrawable";
    private int mCacheRefCount = 0;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public synchronized void retain() {
        mCacheRefCount++;
    }

    /**
     * The count starts at 0, so a release with no earlier retain recycles the bitmap at once.
     */
    public synchronized void release() {
        mCacheRefCount--;
        checkState();
    }

    private void checkState() {
        if (mCacheRefCount <= 0) {
        	Bitmap bitmap = getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle(); // Remember to anul all other references to this bitmap object
            }
        }
    }
}
