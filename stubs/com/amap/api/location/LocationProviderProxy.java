/* Stand-in for the map SDK's LocationProviderProxy: names of the location sources. */
package com.amap.api.location;

public class LocationProviderProxy {
	/** Network (cell and Wi-Fi) positioning. */
	public static final String AMapNetwork = "lbs";
}
