/*
 * Stand-in for the map SDK's GeocodeSearch. There is no address data on this machine, so no
 * address can be placed and no point named: every search answers code 0 (the search ran) with an
 * empty result (no places; no address), on the main Looper. It never invents coordinates.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class GeocodeSearch {
	/** Coordinate type of a query: the map's own (GCJ-02) coordinates. */
	public static final String AMAP = "gcj02";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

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
				if (mListener != null) {
					mListener.onGeocodeSearched(
							new GeocodeResult(new ArrayList<GeocodeAddress>()), 0);
				}
			}
		});
	}
}
