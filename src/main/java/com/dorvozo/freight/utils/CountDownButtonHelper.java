package com.dorvozo.freight.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on a "get code" button: disabled and showing "<finishText>(n秒)" while it runs,
 * enabled again with finishText at the end.
 */
public class CountDownButtonHelper {

	public interface OnFinishListener {
		void finish();
	}

	private Button button;
	private String finishText;
	/** Total and step, in seconds. */
	private int max;
	private int interval;
	private OnFinishListener listener;

	public CountDownButtonHelper(Button button, String finishText, int max, int interval) {
		this.button = button;
		this.finishText = finishText;
		this.max = max;
		this.interval = interval;
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void start() {
		// The button stays disabled until onFinish runs.
		button.setEnabled(false);
		new CountDownTimer(max * 1000L, interval * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// This rounds up to whole seconds. Ticks arrive slightly early, so 59,990 ms shows
				// 60 rather than 59, and the first tick shows max.
				button.setText(finishText + "(" + (millisUntilFinished + 999) / 1000 + "秒)");
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				button.setText(finishText);
				if (listener != null) {
					listener.finish();
				}
			}
		}.start();
	}
}
