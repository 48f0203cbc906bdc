/* Stand-in for the map SDK's AMap: the map a MapView shows; there is no map engine behind it. */
package com.amap.api.maps;

public class AMap {
	AMap() {
	}
}
