/*
 * Shows one loading overlay, a spinner with a truck image, as a window added directly to the
 * WindowManager, and removes it again. All state is static, so every caller shares the same
 * overlay: showPopupWindow adds it once and ignores repeat calls until hidePopupWindow removes it.
 */
package com.dorvozo.freight.driver.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.utils.DensityUtil;

public class LoadingUtils {

	private static final String LOG_TAG = "WindowUtils";

	private static View mView = null;
	private static WindowManager mWindowManager = null;
	private static Context mContext = null;
	/**
	 * True from the moment the overlay is added until it is removed; it keeps a second view from
	 * being added.
	 */
	public static Boolean isShown = false;

	public static void showPopupWindow(Context context) {

		if (isShown) {
			Log.i(LOG_TAG, "return cause already shown");
			return;
		}
		isShown = true;
		Log.i(LOG_TAG, "showPopupWindow");
		// The WindowManager comes from the application context, while the view is inflated with
		// the context passed in.
		mContext = context.getApplicationContext();
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mView = setUpView(context);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		mWindowManager.addView(mView, params);
		Log.i(LOG_TAG, "add view");
	}

	public static void hidePopupWindow() {
		Log.i(LOG_TAG, "hide " + isShown + ", " + mView);
		// Does nothing when no overlay is shown, so extra hide calls have no effect.
		if (isShown && mView != null) {
			Log.i(LOG_TAG, "hidePopupWindow");
			mWindowManager.removeView(mView);
			isShown = false;
		}
	}

	private static View setUpView(Context context) {
		Log.i(LOG_TAG, "setUp view");
		ProgressBar pb_loading;
		ViewGroup.LayoutParams params;
		View view = LayoutInflater.from(context).inflate(R.layout.view_loading,
				null);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		params = pb_loading.getLayoutParams();
		// Sizes scale with window width against a 540-pixel baseline: on a 1080-pixel screen the
		// spinner is 246 px square and the image 134 by 62 px.
		params.width = 123 * DensityUtil.getWindowWidth(context) / 540;
		params.height = params.width;
		pb_loading.setLayoutParams(params);
				ImageView iv_loading = (ImageView) view
						.findViewById(R.id.iv_loading);
				iv_loading.setImageResource(R.drawable.loadingcar);
				params = iv_loading.getLayoutParams();
				params.width = 67 * DensityUtil.getWindowWidth(context) / 540;
				params.height = params.width * 31 / 67;
				iv_loading.setLayoutParams(params);
				return view;
	}
}
