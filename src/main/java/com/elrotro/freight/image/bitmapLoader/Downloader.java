package com.elrotro.freight.image.bitmapLoader;

import android.content.Context;

import com.elrotro.freight.image.bitmapLoader.cache.FileCache;
import com.elrotro.freight.image.bitmapLoader.utils.CacheBitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image into the file cache as its "origin" file (images/md5(url)), where
 * FileCache.getBitmap reads it back at the wanted size.
 */
public class Downloader {

	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_CANCELLED = 2;

	private static final int TIMEOUT_MS = 15000;

	public interface CheckCancelState {
		boolean isCancelled();
	}

	/**
	 * Blocking; run it off the main thread. The checker is polled between chunks.
	 * @return RESULT_OK (0) once the file is complete; any other value means nothing was stored
	 */
	public static int downloadImage(Context context, String url, CheckCancelState checker) {
		String path = CacheBitmapUtils.getFilePath(context, FileCache.getCacheFileName(url));
		File target = new File(path);
		// written aside and renamed at the end, so a broken download never looks like an image
		File part = new File(path + ".part");

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		// Only the rename sets RESULT_OK; every other return leaves this failed, so finally
		// deletes the .part file.
		int result = RESULT_FAILED;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// HttpURLConnection does not follow redirects between http and https; those end with a
			// non-200 code and RESULT_FAILED.
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return RESULT_FAILED;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				// Checked after each read, so a cancel stops before that chunk is written.
				if (isCancelled(checker)) {
					return RESULT_CANCELLED;
				}
				out.write(buf, 0, n);
			}
			// Closed before the rename so all bytes are on disk; nulled so finally does not close
			// it twice.
			out.close();
			out = null;
			if (isCancelled(checker)) {
				return RESULT_CANCELLED;
			}
			// An older copy is removed so the rename can take its place.
			if (target.exists()) {
				target.delete();
			}
			if (part.renameTo(target)) {
				result = RESULT_OK;
			}
			return result;
		} catch (IOException e) {
			// also MalformedURLException for an empty or bad url
			e.printStackTrace();
			return RESULT_FAILED;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return RESULT_FAILED;
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
			if (result != RESULT_OK) {
				part.delete();
			}
		}
	}

	private static boolean isCancelled(CheckCancelState checker) {
		return checker != null && checker.isCancelled();
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
