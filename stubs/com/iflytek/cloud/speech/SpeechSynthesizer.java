/*
 * Stand-in for the speech SDK's SpeechSynthesizer. There is no speech engine: a text is logged,
 * not spoken, and its listener gets onSpeakBegin then onCompleted(null) on the main Looper.
 * A new text replaces one still pending; stopSpeaking and destroy drop it without callbacks.
 */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private static final String TAG = "SpeechSynthesizer";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> mParams = new HashMap<String, String>();
	private Runnable mPending;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context) {
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	public void startSpeaking(final String text, final SynthesizerListener listener) {
		stopSpeaking();
		Log.i(TAG, "speak [" + mParams.get("voice_name") + "]: " + text);
		mPending = new Runnable() {
			@Override
			public void run() {
				mPending = null;
				if (listener != null) {
					// No buffer or speak progress comes between these, unlike the real SDK.
					listener.onSpeakBegin();
					listener.onCompleted(null);
				}
			}
		};
		mHandler.post(mPending);
	}

	public void stopSpeaking() {
		if (mPending != null) {
			mHandler.removeCallbacks(mPending);
			mPending = null;
		}
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
