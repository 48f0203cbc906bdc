/* Stand-in for the map SDK's AMapLocation: a Location with the SDK's outcome and the province and city the fix lies in ("" when the setting names none). */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final AMapLocException exception;
	private String province = "";
	private String city = "";

	AMapLocation(String provider, AMapLocException exception) {
		super(provider);
		this.exception = exception;
	}

	void setPlace(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
