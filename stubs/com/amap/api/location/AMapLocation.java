/* Stand-in for the map SDK's AMapLocation: a Location with the SDK's outcome and the place names (empty here: no map data to name them from). */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final AMapLocException exception;

	AMapLocation(String provider, AMapLocException exception) {
		super(provider);
		this.exception = exception;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}
}
