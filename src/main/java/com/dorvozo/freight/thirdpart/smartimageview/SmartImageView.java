/*
 * Loads a bitmap on a shared pool of three threads and sets it on the main thread. Each setImage
 * call takes a new number from loadId, and a result is shown only if its number is still the
 * latest, so an older, slower download cannot replace a newer picture. A load that yields no
 * bitmap leaves the current image as it is.
 */
package com.dorvozo.freight.thirdpart.smartimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that loads its picture from a SmartImage off the main thread; setImageUrl uses a web image.
 */
public class SmartImageView extends ImageView {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** 只显示最后一次请求的结果 */
	private int loadId;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		setImage(new WebImage(url));
	}

	private void setImage(final SmartImage image) {
		final int id = ++loadId;
		final Context context = getContext().getApplicationContext();
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = image.getBitmap(context);
				if (bitmap == null) {
					return;
				}
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (id == loadId) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** 通过 HTTP 下载的图片 */
	private static class WebImage implements SmartImage {
		private final String url;

		WebImage(String url) {
			this.url = url;
		}

		@Override
		public Bitmap getBitmap(Context context) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				// Five seconds to connect and ten to read. A timeout, like any other exception,
				// yields null, as does a stream that does not decode as an image.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
