/*
 * Lets a caller cancel a submitted load through a weak reference to its task. It also tells the
 * loader when the handle can be dropped: after the task is cancelled or finished, or once it is no
 * longer reachable.
 */
package com.elrotro.freight.image.bitmapLoader;

import java.lang.ref.WeakReference;

public class LoadBitmapHandle {

	private WeakReference<LoadBitmapThread> mLoadBitmapThread = null;

	public LoadBitmapHandle(LoadBitmapThread loadBitmapThread) {
		mLoadBitmapThread = new WeakReference<LoadBitmapThread>(loadBitmapThread);
	}

	public void cancel() {
		LoadBitmapThread thread = mLoadBitmapThread.get();
		if(thread != null) {
			thread.cancel();
		}
	}

	public boolean shouldBeGarbageCollected() {
		boolean shouldBeCollected = isCancelled() || isFinished();
		if (shouldBeCollected) {
			mLoadBitmapThread.clear();
		}
		return shouldBeCollected;
	}

	private boolean isFinished() {
		LoadBitmapThread thread = mLoadBitmapThread.get();
		// A cleared reference counts as both finished and cancelled, so a handle that was
		// collected once stays collectible.
		return thread == null || thread.isDone();
	}

	private boolean isCancelled() {
		LoadBitmapThread thread = mLoadBitmapThread.get();
		return thread == null || thread.isCancelled();
	}
}
