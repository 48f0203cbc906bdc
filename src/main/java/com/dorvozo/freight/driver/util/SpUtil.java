package com.dorvozo.freight.driver.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvozo.freight.driver.DriverApplication;
import com.dorvozo.freight.utils.MD5;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's preferences (one file, keys in SpConstant) read through the application context.
 */
public class SpUtil {

	private static final String PREFS_NAME = "driver_prefs";

	/** Uploaded file ids by "path" + image index, kept for this process only. */
	public static Map<String, String> ImageInfo = new HashMap<String, String>();

	private static SharedPreferences sp() {
		// Android returns the same instance for a name within a process, so fetching it on every
		// call is cheap.
		return DriverApplication.getContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// apply writes to disk in the background; a following get already sees the new value.
		sp().edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).apply();
	}

	public static int getInt(String key, int defValue) {
		return sp().getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		sp().edit().putInt(key, value).apply();
	}

	/** Lower-case hex MD5 of the (salted) password, as the server stores it. */
	public static String MD5(String text) {
		return MD5.encode(text);
	}

	/**
	 * Password strength: one point for each kind of character used (digits, lower-case letters,
	 * upper-case letters, others), so 0 for an empty password and 4 at most.
	 */
	public static int getSafeLevel(String password) {
		// Null scores 0, the same as an empty password.
		if (password == null) {
			return 0;
		}
		boolean digit = false, lower = false, upper = false, other = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (c >= '0' && c <= '9') {
				digit = true;
			} else if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else {
				other = true;
			}
		}
		// Example: "abc123" scores 2 and "Ab1!" scores 4. Letters outside ASCII count as others.
		return (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (other ? 1 : 0);
	}

	/**
	 * Returns the shared image loader, set up on first use with a disc cache in the app's cache
	 * folder cacheName.
	 */
	public static ImageLoader initImageLoader(Context context, ImageLoader imageLoader,
			String cacheName) {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		// Set up only once per process. Later calls return the same loader and ignore their
		// cacheName.
		if (!imageLoader.isInited()) {
			File cacheDir = new File(context.getCacheDir(), cacheName);
			cacheDir.mkdirs();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext())
					.discCache(new UnlimitedDiscCache(cacheDir))
					.defaultDisplayImageOptions(options).build();
			imageLoader.init(config);
		}
		return imageLoader;
	}
}
