/*
 * Stand-in for the map SDK's AMapNavi (one per process). There is no road network: a driving route
 * is the straight line from the first start point through the way points to the first end point,
 * and every strategy gives the same line. Navigating (any mode) follows the position of the
 * location setting, read each second: it starts with one navigation text for the whole line and
 * arrives within 50 m of the end. Results reach the listeners on the main Looper.
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int DrivingFastestTime = 4;
	public static final int GPSNaviMode = 1;
	public static final int EmulatorNaviMode = 2;

	/** onCalculateRouteFailure codes: a start, end or way point is missing or off the globe. */
	public static final int ERROR_START_POINT = 3;
	public static final int ERROR_END_POINT = 6;
	public static final int ERROR_WAY_POINT = 7;

	private static final float ARRIVE_METRES = 50;

	private static AMapNavi sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> mListeners = new ArrayList<AMapNaviListener>();
	private AMapNaviPath mPath;
	private NaviLatLng mEnd;
	private Runnable mFollow;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AMapNavi();
		}
		return sInstance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		mListeners.remove(listener);
	}

	/** Positions come from the location setting, so there is nothing to switch on. */
	public boolean startGPS() {
		return true;
	}

	/** False when a list is empty (request refused); otherwise the outcome goes to the listeners. */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
			List<NaviLatLng> wayPoints, int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return false;
		}
		final List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		int error = 0;
		if (!valid(from.get(0))) {
			error = ERROR_START_POINT;
		}
		points.add(from.get(0));
		if (wayPoints != null) {
			for (NaviLatLng p : wayPoints) {
				if (error == 0 && !valid(p)) {
					error = ERROR_WAY_POINT;
				}
				points.add(p);
			}
		}
		if (error == 0 && !valid(to.get(0))) {
			error = ERROR_END_POINT;
		}
		points.add(to.get(0));
		final int errorCode = error;
		final NaviLatLng end = to.get(0);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (errorCode == 0) {
					mPath = new AMapNaviPath(points);
					mEnd = end;
				}
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(mListeners)) {
					if (errorCode == 0) {
						l.onCalculateRouteSuccess();
					} else {
						l.onCalculateRouteFailure(errorCode);
					}
				}
			}
		});
		return true;
	}

	public AMapNaviPath getNaviPath() {
		return mPath;
	}

	/** Starts following the calculated route; false when there is none. */
	public boolean startNavi(final int naviMode) {
		if (mPath == null) {
			return false;
		}
		stopNavi();
		final AMapNaviPath path = mPath;
		final NaviLatLng end = mEnd;
		mFollow = new Runnable() {
			private boolean started;

			@Override
			public void run() {
				List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>(mListeners);
				if (!started) {
					started = true;
					for (AMapNaviListener l : listeners) {
						l.onStartNavi(naviMode);
						l.onGetNavigationText(1, "开始导航，全程" + Math.round(path.getAllLength() / 1000.0) + "公里");
					}
				}
				// Only the distance to the end is checked. Unlike the SDK, no onLocationChange or
				// onNaviInfoUpdate is ever sent.
				AMapLocation here = LocationManagerProxy.readPosition("gps");
				float[] metres = new float[1];
				if (here.getAMapException().getErrorCode() == 0) {
					Location.distanceBetween(here.getLatitude(), here.getLongitude(),
							end.getLatitude(), end.getLongitude(), metres);
					if (metres[0] <= ARRIVE_METRES) {
						mFollow = null;
						for (AMapNaviListener l : listeners) {
							l.onArriveDestination();
						}
						return;
					}
				}
				mHandler.postDelayed(this, 1000);
			}
		};
		mHandler.post(mFollow);
		return true;
	}

	public void stopNavi() {
		if (mFollow != null) {
			mHandler.removeCallbacks(mFollow);
			mFollow = null;
		}
	}

	private static boolean valid(NaviLatLng p) {
		return p != null && Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180;
	}
}
