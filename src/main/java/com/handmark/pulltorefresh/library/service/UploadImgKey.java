/*
 * Carries one image upload: the context, request parameters and response handler the uploader
 * posts with, plus the file path and a state code that starts at STATE_READY.
 */
package com.handmark.pulltorefresh.library.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.elrotro.freight.network.FreightResponseHandler;

public class UploadImgKey {

	/**
	 * State codes stored by updateResult; the uploaders set STATE_SENDING just before posting.
	 */
	public static final int STATE_ERR = -1;
	public static final int STATE_READY = 0;
	public static final int STATE_SENDING = 1;
	public static final int STATE_OVER = 2;

	Context context;

	String imgFilePath;

	RequestParams params;

	private FreightResponseHandler handler;

	private int state = STATE_READY;

	public String getImgFilePath() {
		return imgFilePath;
	}

	public void setImgFilePath(String imgFilePath) {
		this.imgFilePath = imgFilePath;
	}

	public RequestParams getRequestParams() {
		return params;
	}

	public void setRequestParams(RequestParams params) {
		this.params = params;
	}

	public FreightResponseHandler getFreightResponseHandler() {
		return handler;
	}

	public void setFreightResponseHandler(FreightResponseHandler handler) {
		this.handler = handler;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public int getState() {
		return state;
	}

	/**
	 * Stores any int as given, with no check that it is one of the STATE_ constants.
	 */
	public void updateResult(int res) {
		this.state = res;
	}

}
