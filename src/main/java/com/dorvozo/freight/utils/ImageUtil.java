package com.dorvozo.freight.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads thumbnails from URLs: a bitmap already in memory or in the given cache file comes back at
 * once; otherwise the image is downloaded in the background (and written to the cache file when
 * one is given) and handed to the callback on the main thread.
 */
public class ImageUtil {

	public interface ImageCallback {
		/** bitmap is null when the image could not be loaded; imagePath is the url asked for. */
		void loadImage(Bitmap bitmap, String imagePath);
	}

	private static final int MAX_SIZE = 480;
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	/**
	 * Capacity is counted in bytes, since sizeOf returns bitmap bytes. It is 1/16 of the heap
	 * limit, for example 16 MB for a 256 MB heap.
	 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * @param cachePath file that keeps a copy of the image between runs, or "" for none
	 * @return the bitmap when it is already at hand (the callback is then not called), else null
	 */
	public static Bitmap loadThumbnailImage(final String cachePath, final String url, final ImageCallback callback) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// The memory cache is keyed by url only, so the same url with a different cachePath
		// returns the same bitmap.
		Bitmap bitmap = sCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		if (!TextUtils.isEmpty(cachePath) && new File(cachePath).isFile()) {
			// A cache file that fails to decode is ignored and the image is downloaded again. A
			// good download then rewrites the file.
			bitmap = PictureUtil.getSmallBitmap(cachePath);
			if (bitmap != null) {
				sCache.put(url, bitmap);
				return bitmap;
			}
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// This runs on a pool thread. The callback is posted even on failure, with a null
				// bitmap.
				final Bitmap loaded = download(cachePath, url);
				if (loaded != null) {
					sCache.put(url, loaded);
				}
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.loadImage(loaded, url);
						}
					}
				});
			}
		});
		return null;
	}

	private static Bitmap download(String cachePath, String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			// The whole body is kept in memory because it is decoded twice (bounds, then pixels)
			// and may also be written to the cache file.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			byte[] data = bytes.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (options.outWidth <= 0) {
				return null; // not an image
			}
			// Both sides stay at least 480. Example: 1920x1080 gets a sample size of 2 and decodes
			// to 960x540.
			options.inSampleSize = PictureUtil.calculateInSampleSize(options, MAX_SIZE, MAX_SIZE);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// A failed decode never writes the cache file.
			if (bitmap != null && !TextUtils.isEmpty(cachePath)) {
				saveQuietly(cachePath, data);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void saveQuietly(String path, byte[] data) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			// Missing folders are created. A write error is only logged, and the bitmap is still
			// returned.
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
