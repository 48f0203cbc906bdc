/* Stand-in for the analytics SDK's MobclickAgent: there is no analytics service, so nothing is collected; reported errors go to the log. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void reportError(Context context, String error) {
		Log.w("MobclickAgent", error);
	}
}
