/* Stand-in for xUtils 2's IOUtils: closeQuietly closes a stream and ignores any failure. */
package com.lidroid.xutils.util;

import java.io.Closeable;

public class IOUtils {
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable ignored) {
			}
		}
	}
}
