package com.elrotro.freight.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Device values that NetworkClient adds to every request (mac, device_id, agent_id). Its callers
 * pass no Context (and some requests are made with a null one), so the library keeps the
 * application context given once to init(), e.g. from Application.onCreate.
 */
public class AppUtils {

	private static final String TAG = "AppUtils";

	// Client type sent when a request does not set its own; the driver app's screens send "1" too.
	private static final String AGENT_ID = "1";

	private static Context sContext;
	private static String sMac;
	private static String sDeviceId;

	public static void init(Context context) {
		// Only the application context is kept, so no activity is held for the life of the
		// process.
		sContext = context.getApplicationContext();
	}

	/**
	 * The Wi-Fi MAC address, or null if unknown (loopj then leaves the parameter out).
	 */
	public static synchronized String getMac() {
		// Cached once found; while it stays null, each call asks the system again.
		if (sMac == null && checkContext()) {
			try {
				WifiManager wifi = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
				if (info != null) {
					sMac = info.getMacAddress();
				}
			} catch (RuntimeException e) {
				// Logged rather than thrown, so the request still goes out without mac.
				Log.w(TAG, "no mac address: " + e);
			}
		}
		return sMac;
	}

	/**
	 * The phone's IMEI/MEID when the app may read it, else the ANDROID_ID; null if unknown.
	 */
	public static synchronized String getDeviceId() {
		if (sDeviceId == null && checkContext()) {
			try {
				TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					sDeviceId = tm.getDeviceId();
				}
			} catch (RuntimeException e) {
				// SecurityException without READ_PHONE_STATE, and always on Android 10+
			}
			// Also taken when the telephony id is empty, not only when it is null.
			if (sDeviceId == null || sDeviceId.length() == 0) {
				sDeviceId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		return sDeviceId;
	}

	public static String getAgentId() {
		return AGENT_ID;
	}

	private static boolean checkContext() {
		// Warns on every call until init has run.
		if (sContext == null) {
			Log.w(TAG, "AppUtils.init(Context) was not called");
			return false;
		}
		return true;
	}
}
