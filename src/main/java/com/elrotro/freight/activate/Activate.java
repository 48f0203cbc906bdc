/*
 * Reports the app's package name, version code and device model to the server once per installed
 * version. activate reads the version code and hands it to isFirstStartup, which compares it with
 * the one stored in the "activate" preferences. Only when they differ does activate call postData.
 * The stored version is written by saveActivateInfo only after the server replies with ok equal to
 * 1, so a failed or rejected report is sent again on the next call. One static request handle is
 * shared by all calls.
 */
package com.elrotro.freight.activate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activate {

	private static final String PrefActivate = "activate";
	
	/**
	 * Only one activation request is kept; postData cancels any earlier one before sending a new
	 * one.
	 */
	private static RequestHandle mActivateRequest;
	
	public static void activate(final Context context) {
		
		String app_id, model;
		int version;
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			app_id = context.getPackageName();
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Without a version code there is nothing to compare, so nothing is sent or stored.
			return;
		}
		
		model = Build.MODEL;
		
		boolean isFirstStartup = isFirstStartup(context, version);
		if (isFirstStartup) {
			postData(context, app_id, version, model);
		}
	}
	
	private static boolean isFirstStartup(Context context, int version) {
		SharedPreferences sharedPref = context.getSharedPreferences(PrefActivate, 
				Context.MODE_PRIVATE);
		int lastVersion = sharedPref.getInt("version", 0);
		
		// A missing key reads as 0, so a fresh install with a nonzero version code counts as first
		// startup; for example, stored 3 and current 4 returns true.
		return (lastVersion != version);
	}
	
	// 提交数据到服务器
	private static void postData(final Context context, String app_id, final int version, String model) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("app_id", app_id);
		requestParams.put("version", version);
		requestParams.put("model", model);
		
		if (mActivateRequest != null) {
			mActivateRequest.cancel(true);
			mActivateRequest = null;
		}
		
		mActivateRequest = NetworkClient.shareInstance().post(null, NetworkClient.getCommonBaseUrl(), 
				"activate", requestParams, new FreightResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						
						// optInt returns 0 when "ok" is absent or not a number, so any reply but 1
						// leaves the stored version unchanged.
						int result = response.optInt("ok");
						
						if (result == 1) {
							saveActivateInfo(context, version);
						}
					}

					@Override
					public void onSuccess(JSONArray response) {
						
					}

					@Override
					public void onFailure(ServerError serverError) {
												
					}
				});
	}
	
	/**
	 * 保存激活信息
	 * @param version
	 */
	private static void saveActivateInfo(Context context, int version) {
				
		SharedPreferences sharedPref = null;
		sharedPref = context.getSharedPreferences(PrefActivate,
					Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("version", version);
		// commit writes synchronously, so the new version is on disk before this returns.
		editor.commit();
	}
}
