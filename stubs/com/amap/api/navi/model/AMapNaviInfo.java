/* Stand-in for the map SDK's AMapNaviInfo: a navigation callback argument; nothing reads it. */
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
