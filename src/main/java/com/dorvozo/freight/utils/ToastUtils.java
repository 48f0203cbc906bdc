/*
 * Each public method ends in show, which reposts itself to the main looper when called from
 * another thread, and so returns before the toast appears. lastToast holds the newest toast and is
 * touched only on the main thread, which lets showToastNoRepeat cancel it first.
 */
package com.dorvozo.freight.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorvozo.freight.driver.DriverApplication;

/** Toasts on the application context; callable from any thread. */
public class ToastUtils {

	private static Toast lastToast;

	public static void showToast(String msg) {
		show(DriverApplication.getContext(), msg, Toast.LENGTH_SHORT, false);
	}

	public static void showLongToast(String msg) {
		show(DriverApplication.getContext(), msg, Toast.LENGTH_LONG, false);
	}

	/**
	 * Uses the application context, so a toast shown after the activity ends holds no reference to
	 * it.
	 */
	public static void showLongToast(Context context, String msg) {
		show(context.getApplicationContext(), msg, Toast.LENGTH_LONG, false);
	}

	/** Replaces the toast still on screen instead of queueing another one after it. */
	public static void showToastNoRepeat(String msg) {
		show(DriverApplication.getContext(), msg, Toast.LENGTH_SHORT, true);
	}

	private static void show(final Context context, final String msg, final int duration,
			final boolean replace) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(context, msg, duration, replace);
				}
			});
			return;
		}
		if (replace && lastToast != null) {
			lastToast.cancel();
		}
		lastToast = Toast.makeText(context, msg, duration);
		lastToast.show();
	}
}
