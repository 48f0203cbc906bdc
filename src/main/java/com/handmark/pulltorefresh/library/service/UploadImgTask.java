/*
 * Timer task that uploads one avatar: run marks its key as sending, posts the key's parameters to
 * upload_avatar on the common base URL, and keeps the returned request handle.
 */
package com.handmark.pulltorefresh.library.service;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.network.NetworkClient;

import java.util.TimerTask;

public class UploadImgTask extends TimerTask {

	private final int SLEEP_TIME = 10 * 1000;

	private UploadImgKey msgKey;

	private RequestHandle mRequestHandle;

	/**
	 * The key must be set before run, which dereferences it without a null check.
	 */
	public UploadImgTask(UploadImgKey msgKey) {
		this.msgKey = msgKey;
	}

	public UploadImgKey getUploadImgKey() {
		return msgKey;
	}

	public void setMsgKey(UploadImgKey msgKey) {
		this.msgKey = msgKey;
	}

	@Override
	public void run() {
		RequestParams params = msgKey.getRequestParams();
		msgKey.updateResult(UploadImgKey.STATE_SENDING);
		mRequestHandle = NetworkClient.shareInstance().post(msgKey.getContext(),
				NetworkClient.getCommonBaseUrl(), "upload_avatar",
				params, msgKey.getFreightResponseHandler());
	}

}
