/*
 * Builds a multipart/form-data body by hand and streams it over HttpURLConnection. Text fields are
 * written first, then files, each group in the order it was added; a repeated name replaces the
 * earlier value. send writes every part and the closing boundary, then reads the whole reply into
 * memory.
 */
package com.dorvozo.freight.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A multipart/form-data POST of text fields and files to one URL. */
public class HttpPostUtil {

	/**
	 * Fixed when the class loads, and shared by every request in the process.
	 */
	private static final String BOUNDARY = "----FreightFormBoundary" + Long.toHexString(System.currentTimeMillis());
	private static final String CRLF = "\r\n";

	private final URL url;
	private final Map<String, String> textParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public HttpPostUtil(String url) throws IOException {
		this.url = new URL(url);
	}

	public void addTextParameter(String name, String value) {
		// A null value is sent as an empty field.
		textParams.put(name, value == null ? "" : value);
	}

	public void addFileParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/**
	 * Sends the form and returns the response body.
	 * @throws IOException when a file cannot be read, the connection fails or the answer is not 2xx
	 */
	public byte[] send() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> e : textParams.entrySet()) {
				out.write(("--" + BOUNDARY + CRLF
						+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF
						+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
						+ e.getValue() + CRLF).getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> e : fileParams.entrySet()) {
				File file = e.getValue();
				// The part's Content-Type is guessed from the file name's extension, falling back
				// to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				out.write(("--" + BOUNDARY + CRLF
						+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName() + "\"" + CRLF
						+ "Content-Type: " + (type == null ? "application/octet-stream" : type) + CRLF + CRLF)
						.getBytes("UTF-8"));
				// A file that cannot be opened throws after its part headers are written, ending
				// the request; the outer finally still disconnects.
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				// The CRLF after the file bytes ends the part before the next boundary.
				out.write(CRLF.getBytes("UTF-8"));
			}
			// The closing boundary carries a trailing "--".
			out.write(("--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8"));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			// Any status outside 200 to 299 is thrown as an IOException, so callers get bytes only
			// on success.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(in, body);
				return body.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies in 8 KB chunks until read reports the end of the stream.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
