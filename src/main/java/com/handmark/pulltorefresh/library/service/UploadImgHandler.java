/*
 * Each message pulls the next queued upload task, marks its key as sending, and posts its
 * parameters to upload_avatar on the common base URL.
 */
package com.handmark.pulltorefresh.library.service;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.elrotro.freight.network.NetworkClient;

public class UploadImgHandler extends Handler {

	private final int SLEEP_TIME = 10 * 1000;

	public UploadImgHandler() {

	}

	@Override
	public void handleMessage(Message msg) {
		UploadImgTask task = UploadImgManager.getUploadImgTask();
		if (task != null) {
			UploadImgKey key = task.getUploadImgKey();
			RequestParams params = key.getRequestParams();
			key.updateResult(UploadImgKey.STATE_SENDING);
			NetworkClient.shareInstance().post(key.getContext(),
					NetworkClient.getCommonBaseUrl(),
					"upload_avatar", params,
					key.getFreightResponseHandler());
		}
		// Reschedules itself after 10 seconds even when the queue was empty, so one message keeps
		// polling.
		this.sendEmptyMessageDelayed(0, SLEEP_TIME);
	}
}
