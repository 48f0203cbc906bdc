/* Stand-in for the speech SDK's SpeechUser: there is no speech service to sign in to, so login succeeds at once (on the main Looper). */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {
	private static SpeechUser sUser;

	private SpeechUser() {
	}

	public static synchronized SpeechUser getUser() {
		if (sUser == null) {
			sUser = new SpeechUser();
		}
		return sUser;
	}

	public boolean login(Context context, String user, String password, String params,
			final SpeechListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onCompleted(null);
				}
			});
		}
		return true;
	}
}
