/*
 * Delivers a finished load to its listener on the thread whose Looper this Handler bound to when
 * it was built.
 */
package com.elrotro.freight.image.bitmapLoader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class LoadBitmapHandler extends Handler {

	public final static int MESSAGE_LOAD_BITMAP_FINISHED = 1;

	private OnLoadBitmapListener mOnLoadBitmapListener = null;

	public LoadBitmapHandler(OnLoadBitmapListener onLoadBitmapListener) {
		mOnLoadBitmapListener = onLoadBitmapListener;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_LOAD_BITMAP_FINISHED:
			if (mOnLoadBitmapListener != null) {
				// The bitmap is null when neither cache had it and the download produced nothing,
				// and the listener is still called.
				Bitmap bitmap = (Bitmap) msg.obj;
				mOnLoadBitmapListener.onLoadBitmap(bitmap);
			}
			break;
		}
	}
}
