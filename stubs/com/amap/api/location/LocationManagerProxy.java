/*
 * Stand-in for the map SDK's LocationManagerProxy. The machine has no positioning, so the position
 * is read from the system property "freight.location" ("lat,lng,province,city", e.g.
 * "31.2304,121.4737,上海市,上海市") at each update: a network fix always names its province and city,
 * and there is no map data to name a place otherwise. Without the setting (or if it does not parse,
 * names included) each update is a failed fix (error code 1).
 * A request delivers at once and then every minTime ms (minTime <= 0: once), on the main Looper;
 * after the first fix, a fix closer than minDistance metres to the last one delivered is skipped.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocationManagerProxy {
	public static final String POSITION_PROPERTY = "freight.location";

	private static LocationManagerProxy sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Request> mRequests = new HashMap<AMapLocationListener, Request>();

	private LocationManagerProxy() {
	}

	/**
	 * The context is ignored in this stub. The SDK's instance works through it.
	 */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy();
		}
		return sInstance;
	}

	public void setGpsEnable(boolean enable) {
		// Every source reads the same setting here.
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		removeUpdates(listener);
		Request request = new Request(provider, minTime, minDistance, listener);
		mRequests.put(listener, request);
		mHandler.post(request);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Request request = mRequests.remove(listener);
		if (request != null) {
			mHandler.removeCallbacks(request);
		}
	}

	public void destory() {
		Iterator<Request> it = mRequests.values().iterator();
		while (it.hasNext()) {
			mHandler.removeCallbacks(it.next());
		}
		mRequests.clear();
		synchronized (LocationManagerProxy.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	/** The current position from the setting, or a failed fix (the navigator reads it too). */
	public static AMapLocation readPosition(String provider) {
		String value = System.getProperty(POSITION_PROPERTY);
		if (value != null) {
			String[] parts = value.split(",");
			if (parts.length == 4) {
				try {
					double lat = Double.parseDouble(parts[0].trim());
					double lng = Double.parseDouble(parts[1].trim());
					if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
						AMapLocation location = new AMapLocation(provider,
								new AMapLocException(0, "success"));
						location.setLatitude(lat);
						location.setLongitude(lng);
						location.setTime(System.currentTimeMillis());
						location.setPlace(parts[2].trim(), parts[3].trim());
						return location;
					}
				} catch (NumberFormatException e) {
					// falls through to the failed fix
				}
			}
		}
		return new AMapLocation(provider, new AMapLocException(1,
				"no position: system property " + POSITION_PROPERTY + " (lat,lng,province,city) not set or invalid"));
	}

	private class Request implements Runnable {
		private final String provider;
		private final long minTime;
		private final float minDistance;
		private final AMapLocationListener listener;
		private AMapLocation lastFix;

		Request(String provider, long minTime, float minDistance, AMapLocationListener listener) {
			this.provider = provider;
			this.minTime = minTime;
			this.minDistance = minDistance;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (mRequests.get(listener) != this) {
				return;
			}
			if (minTime > 0) {
				mHandler.postDelayed(this, minTime);
			}
			AMapLocation location = readPosition(provider);
			if (location.getAMapException().getErrorCode() == 0) {
				if (lastFix != null && lastFix.distanceTo(location) < minDistance) {
					return;
				}
				lastFix = location;
			}
			listener.onLocationChanged(location);
		}
	}
}
