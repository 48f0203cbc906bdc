/* Stand-in for the map SDK's AMapNaviLocation: a navigation callback argument; nothing reads it. */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
