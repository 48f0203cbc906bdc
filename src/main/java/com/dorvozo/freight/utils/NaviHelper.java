package com.dorvozo.freight.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dorvozo.freight.driver.map.activity.NaviRouteActivity;

import java.util.List;

/**
 * Navigation to an address: places the address on the map by geocoding, then opens the route
 * screen with that point as the end. An address that cannot be placed is reported with a toast.
 */
public class NaviHelper implements GeocodeSearch.OnGeocodeSearchListener {

	private final Activity mActivity;
	private String mTitle;

	public NaviHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param address the street address
	 * @param city province and city, as the orders join them
	 */
	public void jump2Nav(String address, String city) {
		address = address == null ? "" : address.trim();
		city = city == null ? "" : city.trim();
		if (address.length() == 0 && city.length() == 0) {
			Toast.makeText(mActivity, "没有地址，无法导航", Toast.LENGTH_SHORT).show();
			return;
		}
		// This title appears on the route screen and in the failure toast.
		mTitle = address.length() > 0 ? address : city;
		GeocodeSearch search = new GeocodeSearch(mActivity);
		search.setOnGeocodeSearchListener(this);
		// With no street address the city itself is searched. The city argument limits the search
		// to that city.
		search.getFromLocationNameAsyn(new GeocodeQuery(address.length() > 0 ? address : city, city));
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// The result arrives later. If the activity is closing by then, no toast is shown and no
		// screen opens.
		if (mActivity.isFinishing()) {
			return;
		}
		LatLonPoint point = null;
		if (rCode == 0 && result != null) {
			List<GeocodeAddress> list = result.getGeocodeAddressList();
			if (list != null && !list.isEmpty() && list.get(0) != null) {
				// Only the first match is used.
				point = list.get(0).getLatLonPoint();
			}
		}
		if (point == null) {
			Toast.makeText(mActivity, "无法定位该地址：" + mTitle, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(mActivity, NaviRouteActivity.class);
		// The route screen reads its end point under these two keys.
		intent.putExtra("endTitle", mTitle);
		intent.putExtra("endLatLng", new NaviLatLng(point.getLatitude(), point.getLongitude()));
		mActivity.startActivity(intent);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// only forward geocoding is asked for
	}
}
