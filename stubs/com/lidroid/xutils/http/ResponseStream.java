/* Stand-in for xUtils 2's ResponseStream: the body of a request made by HttpUtils.sendSync. */
package com.lidroid.xutils.http;

import java.nio.charset.Charset;

public class ResponseStream {
	private final byte[] body;

	public ResponseStream(byte[] body) {
		this.body = body == null ? new byte[0] : body;
	}

	public String readString() {
		return new String(body, Charset.forName("UTF-8"));
	}
}
