/* Stand-in for the map SDK's AMapNaviPath: a straight-line route; length by haversine, time at a fixed 60 km/h. */
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
	public static final double SPEED_KMH = 60;
	private static final double EARTH_RADIUS_M = 6371008.8;

	private final int allLength;
	private final int allTime;

	public AMapNaviPath(List<NaviLatLng> points) {
		double metres = 0;
		for (int i = 1; i < points.size(); i++) {
			metres += haversine(points.get(i - 1), points.get(i));
		}
		allLength = (int) Math.round(metres);
		// This fixed speed differs from the SDK's road-based time: 10 000 m gives 600 s.
		allTime = (int) Math.round(metres / (SPEED_KMH / 3.6));
	}

	/** Metres. */
	public int getAllLength() {
		return allLength;
	}

	/** Seconds. */
	public int getAllTime() {
		return allTime;
	}

	private static double haversine(NaviLatLng a, NaviLatLng b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
