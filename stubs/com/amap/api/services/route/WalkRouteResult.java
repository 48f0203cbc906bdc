/* Stand-in for the map SDK's WalkRouteResult: a route search result type; no route search is made. */
package com.amap.api.services.route;

public class WalkRouteResult {
}
