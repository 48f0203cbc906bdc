/*
 * Loads bitmaps by URL and target size on a background executor. Each task tries a memory cache,
 * then a file cache, then a download, and the result reaches the listener through a Handler. Every
 * request returns a LoadBitmapHandle for cancelling. Handles whose task has finished or been
 * cancelled are pruned from the list whenever a new request is made.
 */
package com.elrotro.freight.image.bitmapLoader;

import android.content.Context;

import com.elrotro.freight.image.bitmapLoader.cache.BitmapCache;
import com.elrotro.freight.image.bitmapLoader.cache.FileCache;
import com.elrotro.freight.image.bitmapLoader.cache.MemCache;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapLoader {

	private Context mApplicationContext = null;

	private static BitmapLoader mBitmapLoader = null;

	private ExecutorService mExecutorService = null;

	private BitmapCache mMemCache = null;
	private BitmapCache mFileCache = null;

	private List<LoadBitmapHandle> mLoadBitmapHandleList = null;

	public static BitmapLoader getInstance(Context context) {
		if (mBitmapLoader == null) {
			synchronized (BitmapLoader.class) {
				if (mBitmapLoader == null) {
					mBitmapLoader = new BitmapLoader(context);
				}
			}
		}
		return mBitmapLoader;
	}

	public BitmapLoader(Context context) {
		mApplicationContext = context.getApplicationContext();

		int cpuNum = Runtime.getRuntime().availableProcessors();
		// With core size 0 and an unbounded queue, the executor starts a worker only when none is
		// running, so tasks run one at a time in submit order. The keep-alive of 0 lets an idle
		// worker end at once.
		mExecutorService = new ThreadPoolExecutor(0, cpuNum, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		mMemCache = new MemCache();
		mFileCache = new FileCache(mApplicationContext);

		// The wrapper synchronizes individual add and remove calls made from different threads.
		mLoadBitmapHandleList = Collections.synchronizedList(new LinkedList<LoadBitmapHandle>());
	}

	public void clearMemCache() {
		mMemCache.clearAll();
	}

	public void clearFileCache() {
		mFileCache.clearAll();
	}

	public void clearAllCache() {
		clearMemCache();
		clearFileCache();
	}

	public LoadBitmapHandle loadBitmap(String url, int width, int height, OnLoadBitmapListener onLoadBitmapListener) {
		// The handler binds to the calling thread's Looper, so loadBitmap must be called on a
		// thread that has one. Listener callbacks then run on that thread.
		LoadBitmapHandler handler = new LoadBitmapHandler(onLoadBitmapListener);
		LoadBitmapThread task = new LoadBitmapThread(mApplicationContext, url, width, height, handler, mMemCache, mFileCache);
		mExecutorService.submit(task);
		// The handle keeps only a weak reference to the task. The executor queue keeps the task
		// alive until it has run.
		LoadBitmapHandle loadBitmapHandle = new LoadBitmapHandle(task);
		mLoadBitmapHandleList.add(loadBitmapHandle);
		gabageCollect();
		return loadBitmapHandle;
	}

	public void gabageCollect() {
		Iterator<LoadBitmapHandle> iter = mLoadBitmapHandleList.iterator();
		while (iter.hasNext()) {
			LoadBitmapHandle loadBitmapHandle = iter.next();
			// shouldBeGarbageCollected also clears the weak reference of each handle it drops, so
			// a caller's copy of that handle can no longer cancel its task.
			if (loadBitmapHandle.shouldBeGarbageCollected()) {
				iter.remove();
			}
		}
	}
}
