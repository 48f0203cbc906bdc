/*
 * Stand-in for xUtils 2's HttpUtils: send, sendSync and download handed on to android-async-http
 * 1.4.8. Callbacks of send and download run on the thread that called them (through its Looper, as
 * on Android's main thread; send from a thread without one calls back on the main thread); onStart
 * runs before the request goes out.
 */
package com.lidroid.xutils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import java.nio.charset.Charset;

public class HttpUtils {
	private static final int DEFAULT_TIMEOUT = 15000;
	private static final int RETRIES = 3;
	private static final int RETRY_SLEEP = 1500;
	/** Message posted by send's handler when the response starts: upload progress ends there. */
	private static final int MSG_RESPONSE_STARTED = 100;
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private int timeout;
	private AsyncHttpClient asyncClient;
	private SyncHttpClient syncClient;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	/** Connect and read timeout in ms. */
	public synchronized HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		if (asyncClient != null) {
			asyncClient.setTimeout(timeout);
		}
		if (syncClient != null) {
			syncClient.setTimeout(timeout);
		}
		return this;
	}

	public HttpHandler send(HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		callBack.onStart();
		// callbacks come back on the caller's Looper, or on the main thread for a caller without one
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(looper) {
			private boolean uploading = true;

			@Override
			public void sendResponseMessage(HttpResponse response) throws IOException {
				sendMessage(obtainMessage(MSG_RESPONSE_STARTED, null));
				super.sendResponseMessage(response);
			}

			@Override
			protected void handleMessage(Message message) {
				if (message.what == MSG_RESPONSE_STARTED) {
					uploading = false;
				} else {
					super.handleMessage(message);
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				callBack.onLoading(totalSize, bytesWritten, uploading);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				callBack.onSuccess(new ResponseInfo<String>(responseBody == null ? null : new String(responseBody, UTF_8)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable throwable) {
				HttpException e = toHttpException(statusCode, throwable);
				callBack.onFailure(e, e.getMessage());
			}
		};
		try {
			return new HttpHandler(execute(asyncClient(), method, url, params, handler));
		} catch (FileNotFoundException ex) {
			HttpException e = toHttpException(0, ex);
			callBack.onFailure(e, e.getMessage());
			return new HttpHandler(null);
		}
	}

	/** Blocks until the response has been read; a connection error or a non-2xx status throws. */
	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params)
			throws HttpException {
		SyncResult result = new SyncResult();
		try {
			execute(syncClient(), method, url, params, result);
		} catch (FileNotFoundException ex) {
			throw toHttpException(0, ex);
		}
		if (result.error != null) {
			throw toHttpException(result.statusCode, result.error);
		}
		return new ResponseStream(result.body);
	}

	/**
	 * GETs url into the file target. autoResume continues a partial file with a Range request;
	 * autoRename renames the file to the name in the response's Content-Disposition, if any.
	 */
	public HttpHandler download(String url, String target, boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		callBack.onStart();
		final File file = new File(target);
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			HttpException e = new HttpException(0, "cannot create " + parent, null);
			callBack.onFailure(e, e.getMessage());
			return new HttpHandler(null);
		}
		if (!autoResume) {
			// without a partial file the handler sends no Range header
			file.delete();
		}
		RangeFileAsyncHttpResponseHandler handler = new RangeFileAsyncHttpResponseHandler(file) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				callBack.onLoading(totalSize, bytesWritten, false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				File result = response;
				String name = autoRename ? fileNameOf(headers) : null;
				if (name != null && !name.equals(response.getName())) {
					File renamed = new File(response.getParentFile(), name);
					if (response.renameTo(renamed)) {
						result = renamed;
					}
				}
				callBack.onSuccess(new ResponseInfo<File>(result));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					File response) {
				HttpException e = toHttpException(statusCode, throwable);
				callBack.onFailure(e, e.getMessage());
			}
		};
		return new HttpHandler(asyncClient().get(url, handler));
	}

	private synchronized AsyncHttpClient asyncClient() {
		if (asyncClient == null) {
			asyncClient = new AsyncHttpClient();
			asyncClient.setTimeout(timeout);
			asyncClient.setMaxRetriesAndTimeout(RETRIES, RETRY_SLEEP);
		}
		return asyncClient;
	}

	private synchronized SyncHttpClient syncClient() {
		if (syncClient == null) {
			syncClient = new SyncHttpClient();
			syncClient.setTimeout(timeout);
			syncClient.setMaxRetriesAndTimeout(RETRIES, RETRY_SLEEP);
		}
		return syncClient;
	}

	/** A GET carries all parameters in its URL; a POST carries the query ones there and the rest in its body. */
	private static RequestHandle execute(AsyncHttpClient client, HttpMethod method, String url,
			RequestParams params, ResponseHandlerInterface handler) throws FileNotFoundException {
		if (method == HttpMethod.GET) {
			return client.get(url, params == null ? null : params.toLoopjParams(true), handler);
		}
		if (params == null) {
			return client.post(url, null, handler);
		}
		String query = params.getQueryString();
		if (query.length() > 0) {
			url += (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		return client.post(url, params.toLoopjParams(false), handler);
	}

	private static HttpException toHttpException(int statusCode, Throwable cause) {
		String msg = cause == null ? "HTTP " + statusCode
				: cause.getMessage() != null ? cause.getMessage() : cause.toString();
		return new HttpException(statusCode, msg, cause);
	}

	private static String fileNameOf(Header[] headers) {
		if (headers == null) {
			return null;
		}
		for (Header h : headers) {
			if (!"Content-Disposition".equalsIgnoreCase(h.getName())) {
				continue;
			}
			for (HeaderElement element : h.getElements()) {
				NameValuePair p = element.getParameterByName("filename");
				if (p != null && p.getValue() != null) {
					String name = new File(p.getValue()).getName();
					if (name.length() > 0) {
						return name;
					}
				}
			}
		}
		return null;
	}

	/** Collects the outcome of a request run by the SyncHttpClient on the calling thread. */
	private static class SyncResult extends AsyncHttpResponseHandler {
		int statusCode;
		byte[] body;
		Throwable error;

		SyncResult() {
			// no Looper: the sync client runs the callbacks on the calling thread
			super(true);
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			// nobody listens to a sync request's progress
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			this.statusCode = statusCode;
			body = responseBody;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			this.statusCode = statusCode;
			this.error = error;
		}
	}
}
