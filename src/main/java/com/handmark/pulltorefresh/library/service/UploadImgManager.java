/*
 * Static FIFO queue of upload tasks; getUploadImgTask removes the oldest task and returns null
 * when the queue is empty.
 */
package com.handmark.pulltorefresh.library.service;

import java.util.LinkedList;
import java.util.Queue;

public class UploadImgManager {

	private static Queue<UploadImgTask> mUploadThreads = new LinkedList<UploadImgTask>();

	public static void addUploadImgTask(UploadImgTask task) {
		mUploadThreads.add(task);
	}

	public static UploadImgTask getUploadImgTask() {
		return mUploadThreads.poll();
	}

}
