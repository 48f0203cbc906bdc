/*
 * Stand-in for the map SDK's GeocodeSearch. There is no address data on this machine: the only
 * address it can place is one that carries its own coordinates in its text ("lat,lng" in degrees,
 * both with decimals, e.g. "文三路90号 30.2741,120.1551"), placed at that point; any other address
 * gets no places, and no point gets a name. Every search answers code 0 (the search ran) on the
 * main Looper. It never invents coordinates.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeocodeSearch {
	/** Coordinate type of a query: the map's own (GCJ-02) coordinates. */
	public static final String AMAP = "gcj02";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private static final Pattern LAT_LNG = Pattern.compile("(?<![\\d.])(-?\\d{1,2}\\.\\d+)\\s*,\\s*(-?\\d{1,3}\\.\\d+)");

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRegeocodeSearched(
							new RegeocodeResult(new RegeocodeAddress(null)), 0);
				}
			}
		});
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<GeocodeAddress> places = new ArrayList<GeocodeAddress>();
				String name = query.getLocationName();
				Matcher m = LAT_LNG.matcher(name == null ? "" : name);
				if (m.find()) {
					double lat = Double.parseDouble(m.group(1));
					double lng = Double.parseDouble(m.group(2));
					// Out-of-range pairs give no places. The real SDK sends the address text to
					// the map service instead of reading coordinates.
					if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
						places.add(new GeocodeAddress(name, new LatLonPoint(lat, lng)));
					}
				}
				if (mListener != null) {
					mListener.onGeocodeSearched(new GeocodeResult(places), 0);
				}
			}
		});
	}
}
