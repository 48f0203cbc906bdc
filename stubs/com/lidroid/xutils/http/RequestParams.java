/* Stand-in for xUtils 2's RequestParams: query-string, body text and body file parameters; HttpUtils sends the body form-encoded, or multipart when it holds a file. */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
	private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	/** The file is read when the request is sent; a missing file fails the request then. */
	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** The query parameters, URL-encoded ("" when there are none). */
	public String getQueryString() {
		return URLEncodedUtils.format(queryParams, "UTF-8");
	}

	/**
	 * The body parameters in android-async-http's form (which builds the form-encoded or multipart
	 * body), with the query parameters too when withQuery (a GET carries everything in its URL).
	 */
	public com.loopj.android.http.RequestParams toLoopjParams(boolean withQuery) throws FileNotFoundException {
		com.loopj.android.http.RequestParams p = new com.loopj.android.http.RequestParams();
		if (withQuery) {
			for (NameValuePair q : queryParams) {
				p.put(q.getName(), q.getValue());
			}
		}
		for (NameValuePair b : bodyParams) {
			p.put(b.getName(), b.getValue());
		}
		for (Map.Entry<String, File> f : fileParams.entrySet()) {
			if (f.getValue() == null || !f.getValue().isFile()) {
				throw new FileNotFoundException(f.getKey() + ": " + f.getValue());
			}
			p.put(f.getKey(), f.getValue());
		}
		return p;
	}
}
