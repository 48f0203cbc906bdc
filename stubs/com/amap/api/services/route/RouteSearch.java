/* Stand-in for the map SDK's RouteSearch: only its listener interface is used (no search is ever made). */
package com.amap.api.services.route;

public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}
}
