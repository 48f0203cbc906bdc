/*
 * Starts process-wide services when the app launches and exposes the application object as a
 * static context. onCreate stores the instance and derives the common, driver and shipper base
 * URLs from one server root. It then initialises push and analytics, hooks speech into navigation
 * and starts the location service. The current city and user are held on the same object.
 */
package com.dorvozo.freight.driver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.navi.AMapNavi;
import com.dorvozo.freight.driver.bean.City;
import com.dorvozo.freight.driver.bean.User;
import com.dorvozo.freight.driver.map.TTSController;
import com.dorvozo.freight.driver.service.LocationService;
import com.dorvozo.freight.widget.Contants;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class DriverApplication extends Application {

	private static DriverApplication mApplication;
	private City currentCity;
	private User currentUser;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so getContext returns this instance; it is null until onCreate
		// runs.
		mApplication = this;
		AppUtils.init(this);
		NetworkClient.setCommonBaseUrl(Contants.SERVER + "freight/");
		NetworkClient.setDriverBaseUrl(Contants.SERVER + "driver/");
		NetworkClient.setShipperBaseUrl(Contants.SERVER + "shipper/");
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		MobclickAgent.setDebugMode(false);
		// Initialised before it is registered as the navigation listener.
		TTSController ttsManager = TTSController.getInstance(this);
        ttsManager.init();
        AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);
        
        startService(new Intent(this,LocationService.class));
	}

	public static Context getContext() {
		return mApplication;
	}

	public City getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(City currentCity) {
		this.currentCity = currentCity;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}
}
