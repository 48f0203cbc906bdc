/*
 * Runs one load: it checks the memory cache, then the file cache, and otherwise downloads the URL
 * and reads the file cache again. Any bitmap found in the file cache is copied into the memory
 * cache. It passes itself to the downloader so the download can check the cancel flag too. The
 * flag is also checked between steps, and a cancelled run sends no message.
 */
package com.elrotro.freight.image.bitmapLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.elrotro.freight.image.bitmapLoader.cache.BitmapCache;

public class LoadBitmapThread implements Runnable, Downloader.CheckCancelState {

	private Context mApplicationContext = null;

	private 		String 		mUrl = null;
	private			int			mWidth = 0;
	private			int			mHeight = 0;

	/**
	 * Set by cancel from the caller's thread. Each check in run stops the task before its next
	 * step.
	 */
	private boolean mIsCancelled = false;
	private boolean mIsFinished = false;

	private LoadBitmapHandler mLoadBitmapHandler = null;

	private BitmapCache mMemCache = null;
	private BitmapCache mFileCache = null;

	public LoadBitmapThread(Context context, String url, int width, int height, LoadBitmapHandler handler, BitmapCache memCache, BitmapCache fileCache) {
		mApplicationContext = context.getApplicationContext();

		mUrl = url;
		mWidth = width;
		mHeight = height;

		mLoadBitmapHandler = handler;

		mMemCache = memCache;
		mFileCache = fileCache;
	}

	@Override
	public void run() {
		if(isCancelled()) {
			// Dropping the handler on cancel releases the listener it holds, even while the handle
			// or queue still references this task.
			mLoadBitmapHandler = null;
			return;
		}

		Bitmap bitmap = mMemCache.getBitmap(mUrl, mWidth, mHeight);
		if(isCancelled()) {
			mLoadBitmapHandler = null;
			return;
		}

		if(bitmap == null) {
			bitmap = mFileCache.getBitmap(mUrl, mWidth, mHeight);
			if(bitmap != null) {
				mMemCache.cacheBitmap(mUrl, mWidth, mHeight, bitmap);
			}
		}
		if(isCancelled()) {
			mLoadBitmapHandler = null;
			return;
		}

		if(bitmap == null) {
			int result = Downloader.downloadImage(mApplicationContext, mUrl, this);
			if(isCancelled()) {
				mLoadBitmapHandler = null;
				return;
			}

			// The file cache is read again only on RESULT_OK. Any other result leaves bitmap null,
			// and null is delivered.
			if (result == Downloader.RESULT_OK) {
				bitmap = mFileCache.getBitmap(mUrl, mWidth, mHeight);
			}
			if(bitmap != null) {
				mMemCache.cacheBitmap(mUrl, mWidth, mHeight, bitmap);
			}
			if(isCancelled()) {
				mLoadBitmapHandler = null;
				return;
			}
		}

		if(isCancelled()) {
			mLoadBitmapHandler = null;
			return;
		}

		if(mLoadBitmapHandler != null) {
			Message message = Message.obtain();
			message.what = LoadBitmapHandler.MESSAGE_LOAD_BITMAP_FINISHED;
			message.obj = bitmap;
			mLoadBitmapHandler.sendMessage(message);
		}
		// Set even when bitmap is null, so isDone turns true and the handle can be pruned.
		// Cancelled runs return earlier and count as done through isCancelled.
		mIsFinished = true;
	}

	public void cancel() {
		mIsCancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return mIsCancelled;
	}

	public boolean isDone() {
		return isCancelled() || mIsFinished;
	}
}
