/* Stand-in for xUtils 2's LogUtils: logs to android.util.Log, tagged with the calling class, method and line. */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static void d(String msg) {
		Log.d(callerTag(), String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(callerTag(), String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(callerTag(), String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(callerTag(), String.valueOf(msg));
	}

	private static String callerTag() {
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String className = caller.getClassName();
		return className.substring(className.lastIndexOf('.') + 1) + "."
				+ caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
	}
}
