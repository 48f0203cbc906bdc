/* Stand-in for xUtils 2's HttpHandler: the handle of a running request, backed by android-async-http's RequestHandle. */
package com.lidroid.xutils.http;

import com.loopj.android.http.RequestHandle;

public class HttpHandler {
	private final RequestHandle handle;

	/** handle is null for a request that failed before it was sent. */
	public HttpHandler(RequestHandle handle) {
		this.handle = handle;
	}

	public void cancel() {
		if (handle != null) {
			handle.cancel(true);
		}
	}
}
