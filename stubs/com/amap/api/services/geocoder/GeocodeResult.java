/* Stand-in for the map SDK's GeocodeResult: the places found for a geocode query. */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	private final List<GeocodeAddress> addressList;

	public GeocodeResult(List<GeocodeAddress> addressList) {
		this.addressList = addressList;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addressList;
	}
}
