/*
 * Checks connectivity through the system ConnectivityManager; a missing service or no active
 * network both count as offline.
 */
package com.dorvozo.freight.speech.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	/** Whether the device has a connected network right now. */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Requires a connected network, not one that is only connecting.
		return info != null && info.isConnected();
	}
}
