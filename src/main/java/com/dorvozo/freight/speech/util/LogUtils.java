package com.dorvozo.freight.speech.util;

import android.util.Log;

/** Error-level logging under the app's tag, or a given tag. */
public class LogUtils {

	private static final String TAG = "FreightDriver";

	public static void e(String msg) {
		// String.valueOf turns a null message into "null", which Log.e would not accept.
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
