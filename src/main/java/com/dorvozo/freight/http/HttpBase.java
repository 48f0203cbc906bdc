/*
 * Base for the request senders: holds the context, method and URL that subclasses set and use, and
 * the parameter names they check for credentials.
 */
package com.dorvozo.freight.http;

import android.content.Context;

import com.dorvozo.freight.utils.RpcResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

public abstract class HttpBase {

	public static final String USER_ID = "user_id";
	public static final String ACCESS_TOKEN = "access_token";
	
	protected Context context;
	protected HttpRequest.HttpMethod method;
	protected String url;


	public HttpBase(Context context) {
		this.context = context;
	}

	protected abstract void doSend(Map<String, String> params,
			boolean isSecurityRequest, boolean showToast);

	/**
	 * onSuccess and onError receive the parsed server reply; onFailure receives a transport or
	 * parsing exception and its text.
	 */
	public interface HttpCallBack {
		public void onSuccess(RpcResult rpcResult);

		public void onError(RpcResult rpcResult);

		public void onFailure(HttpException arg0, String arg1);
	}

}
