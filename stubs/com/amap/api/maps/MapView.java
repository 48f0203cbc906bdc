/* Stand-in for the map SDK's MapView: an empty view that holds its AMap and takes the lifecycle calls; it draws no map. */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private AMap mMap;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onCreate(Bundle savedInstanceState) {
		mMap = new AMap();
	}

	public AMap getMap() {
		if (mMap == null) {
			mMap = new AMap();
		}
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap = null;
	}
}
