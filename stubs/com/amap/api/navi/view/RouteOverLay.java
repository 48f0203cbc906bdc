/* Stand-in for the map SDK's RouteOverLay: holds a route for its map; nothing is drawn. */
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {
	private AMap mAMap;
	private AMapNaviPath mPath;

	public RouteOverLay(AMap amap, AMapNaviPath path) {
		mAMap = amap;
		mPath = path;
	}

	public void setRouteInfo(AMapNaviPath path) {
		mPath = path;
	}

	public void addToMap() {
	}

	public void destroy() {
		mAMap = null;
		mPath = null;
	}
}
