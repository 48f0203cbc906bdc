/*
 * Adapts AsyncHttpClient's JSON callbacks to a FreightResponseHandler and turns every failure into
 * a ServerError. A JSON object body with a non-empty error_code is reported as a failure even when
 * the HTTP status is a success. JSON arrays pass straight through as success. When no server error
 * can be read from the body, a generic error carries the request URI, the HTTP status as its code
 * and a fixed retry message.
 */
package com.elrotro.freight.network;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.URI;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonResponseHandler extends JsonHttpResponseHandler {

	private FreightResponseHandler mResponseHandler;

	public JsonResponseHandler(FreightResponseHandler responseHandler) {
		this.mResponseHandler = responseHandler;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject) {

		// Example: a body with error_code "1001" goes to onFailure, while a body without
		// error_code goes to onSuccess.
		ServerError serverError = ServerError.serverError(jsonObject);
		if (serverError != null) {

			mResponseHandler.onFailure(serverError);

		} else {
			mResponseHandler.onSuccess(jsonObject);
		}

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

		mResponseHandler.onSuccess(response);

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {

		ServerError serverError = ServerError.serverError(errorResponse);
		// Falls back to a generic error when the error body is null or has no error_code; status
		// 500, for example, gives code "500".
		if (serverError == null) {
			URI uri = getRequestURI();
			String request = null;

			if (uri != null) {
				request = uri.toString();
			}

			serverError = ServerError.serverError(request,
					String.valueOf(statusCode), "网络错误，请稍后重试");

		}

		mResponseHandler.onFailure(serverError);

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {

		URI uri = getRequestURI();
		String request = null;

		request = uri.toString();

		ServerError serverError = ServerError.serverError(request,
				String.valueOf(statusCode), "网络错误，请稍后重试");

		mResponseHandler.onFailure(serverError);

	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {

		URI uri = getRequestURI();
		String request = null;

		request = uri.toString();

		ServerError serverError = ServerError.serverError(request,
				String.valueOf(statusCode), "网络错误，请稍后重试");

		mResponseHandler.onFailure(serverError);

	}
}
