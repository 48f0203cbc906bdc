/*
 * Keeps AMap network location running in the background and reports each successful fix. A fix
 * with error code 0 may fill in the app's current city, hands a start point to a one-shot listener
 * set through the binder, and, when a user id is stored, posts the coordinates to the server on a
 * new thread. requestLocationData is the one place updates are registered, used at creation and
 * whenever a listener is attached.
 */
package com.dorvozo.freight.driver.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.navi.model.NaviLatLng;
import com.dorvozo.freight.driver.DriverApplication;
import com.dorvozo.freight.driver.bean.City;
import com.dorvozo.freight.driver.db.CityUtil;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class LocationService extends Service implements AMapLocationListener {

	private LocationManagerProxy mLocationManagerProxy;
	private HttpUtils mHttpUtils;
	/**
	 * Cached current city; once set, later fixes in other cities do not change it.
	 */
	private City mCity;
	/**
	 * One-shot receiver of the next successful fix; cleared after it is called.
	 */
	private LocationListener mListener;

	@Override
	public IBinder onBind(Intent intent) {
		return new LocationServiceBinder();
	}
	
	public class LocationServiceBinder extends Binder{
		public void setListener(LocationListener listener){
			mListener = listener;
			requestLocationData();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.i("开启定位服务");
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(true);
		requestLocationData();
		mCity = ((DriverApplication) this.getApplication()).getCurrentCity();
		mHttpUtils = new HttpUtils();
	}
	
	private void requestLocationData(){
		// Removing first keeps a single registration for this callback; the request asks for
		// updates every 5 * 60 * 1000 = 300000 ms with 15 as the minimum distance.
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.requestLocationData(
				LocationProviderProxy.AMapNetwork, 5 * 60 * 1000, 15, this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, passing a null
		// intent.
		return START_STICKY;// 服务的一种启动方式，对应的还有START_NOT_STICKY和START_REDELIVER_INTENT。
	}

	@Override
	public void onDestroy() {
		LogUtils.i("关闭定位服务");
		super.onDestroy();
		stopLocation();
	}

	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		String user_id = SpUtil.getString("user_id", "");
		String access_token = SpUtil.getString("access_token", "");
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			String cityName = amapLocation.getCity();
			String provinceName = amapLocation.getProvince();
			double latitude = amapLocation.getLatitude();
			double longitude = amapLocation.getLongitude();
			// The city lookup and broadcast repeat on each fix until the lookup returns a non-null
			// city.
			if (mCity == null) {
				mCity = CityUtil
						.getCityByCityNameAndProName(getApplicationContext(), provinceName,
								cityName);
				((DriverApplication) this.getApplication())
						.setCurrentCity(mCity);
				sendBroadcast(new Intent("com.dorvozo.freight.driver.location"));
			}
			if (null != mListener) {
				mListener.onSuccess(new NaviLatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
				// Clearing makes the listener fire once per setListener call.
				mListener = null;
			}

			LogUtils.d("latitude" + ":" + latitude + ";" + "longitude" + ":"
					+ longitude);

			// Upload happens only for a stored user id; an empty token is still sent as is.
			if (!TextUtils.isEmpty(user_id)) {
				final RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", user_id);
				params.addBodyParameter("access_token", access_token);
				params.addBodyParameter("longitude", "" + longitude);
				params.addBodyParameter("latitude", "" + latitude);
				params.addBodyParameter("cityName", cityName);
				// 上传位置，在后台线程中同步发送
				new Thread() {
					public void run() {
						try {
							mHttpUtils.sendSync(HttpRequest.HttpMethod.POST,
									Contants.UPLOAD_LOCATION, params);
						} catch (HttpException e) {
							e.printStackTrace();
						}
					}
				}.start();

			}
		} else if (amapLocation != null) {
			LogUtils.e("Location ERR:"
					+ amapLocation.getAMapException().getErrorMessage() + ";"
					+ "code:"
					+ amapLocation.getAMapException().getErrorCode());
		}
	}

	public interface LocationListener{
		public void onSuccess(NaviLatLng startLatLng);
	}

	/**
	 * Only the AMapLocation overload does work; the plain Location and provider callbacks required
	 * by the interface are left empty.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

}
