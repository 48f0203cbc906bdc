package com.dorvozo.freight.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class Utility {

	/** The app's versionName, or "" when the package cannot be read. */
	public static String GetVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionName may be absent from the manifest, hence the second null check.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** The app's versionCode, or 0 when the package cannot be read. */
	public static int GetVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** The Wi-Fi MAC address as the system reports it, or "" when it cannot be read. */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			// Newer Android versions report a fixed placeholder here instead of the real address.
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (SecurityException e) {
			// Thrown when the app lacks permission to read the Wi-Fi state.
			return "";
		}
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0: only the basic fields, version name and code, are needed.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
