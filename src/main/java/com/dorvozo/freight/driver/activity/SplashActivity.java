/*
 * Shows the splash layout for at least two seconds while start-up work runs, then opens either the
 * main screen or the guide. On the main thread it stores the network state and, when JPush returns
 * one, the push registration ID that registration later sends. A background thread copies the
 * bundled database into the app's database folder once, pads the wait to SPLASH_DELAY_MILLIS, and
 * then picks the next screen from the isShowGuid flag; the guide path also reports device details
 * to the server.
 */
package com.dorvozo.freight.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.speech.util.NetworkHelper;
import com.dorvozo.freight.utils.Utility;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity {
	/**
	 * Minimum time in milliseconds that the splash stays up, with the database copy counted inside
	 * it.
	 */
	private final static long SPLASH_DELAY_MILLIS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		//判断网络是否已经连接
		SpUtil.putBoolean("network_state", NetworkHelper.isNetworkConnected(this));
		String registerId = JPushInterface.getRegistrationID(SplashActivity.this);
		// An empty ID leaves any earlier stored value in place.
		if(!TextUtils.isEmpty(registerId)){
			SpUtil.putString("registerid", registerId);
		}
		new Thread() {
			public void run() {
				long start=SystemClock.uptimeMillis();//开始计算时间
				boolean isSaved = SpUtil.getBoolean("zoneIsSaved", false);
				// The copy is skipped once zoneIsSaved is true, and copyDbFile sets that flag only
				// after the whole copy finishes.
				if (!isSaved) {
					//当前没有保存过数据库，则保存
					copyDbFile();
				}
				//计算耗时
				long dur = SystemClock.uptimeMillis() - start;
				// Example: a 500 ms copy leads to a 1500 ms sleep, while a 2500 ms copy gets no
				// sleep, so the splash then lasts 2500 ms.
				if(dur < SPLASH_DELAY_MILLIS) {
					SystemClock.sleep(SPLASH_DELAY_MILLIS - dur);
				}
				//判断是否已经显示过引导界面
				boolean isShowGuid = SpUtil.getBoolean("isShowGuid", false);
				if (isShowGuid) {
					//直接进入主界面
					goHome();
				} else {
					//进入引导界面
					goGuide();
				}
			};
		}.start();

	}
	private void copyDbFile() {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = getAssets().open("FreightDriver.db");// 数据库名称
			// Opening and closing the database first makes the database directory and file exist,
			// so the output stream can be opened on that path; the asset bytes then overwrite the
			// file in 1024-byte chunks.
			openOrCreateDatabase("FreightDriver.db", MODE_PRIVATE, null).close(); // 判断是否需要创建
			out = new FileOutputStream(getDatabasePath("FreightDriver.db")); //  database目录下
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// true保存成功，已保存
			SpUtil.putBoolean("zoneIsSaved", true);
		} catch (IOException e) {
			// On an IOException the flag stays false, so the copy is tried again on the next
			// launch.
			e.printStackTrace();
		} finally {
			// 关闭流
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * 跳转到主界面
	 */
	private void goHome() {
		Intent intent = new Intent(this, MainIndexActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 跳转引导界面，同时上传设备信息
	 */
	private void goGuide() {
		Intent in=new Intent(this,GuideActivity.class);
		startActivity(in);
		/**
		 * APP软件激活
		 */
		post_app_activate();
		// The activation request is asynchronous, so finishing right after it does not wait for
		// the reply; both outcomes are only logged.
		finish();
	}
	
	/**
	 * Description : 上传设备信息
	 * 
	 */
	private void post_app_activate() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app_id", "1");
		params.addBodyParameter("version_number", new StringBuilder().append(
				Utility.GetVersionCode(SplashActivity.this)).toString());
		params.addBodyParameter("agent_id", "1");
		params.addBodyParameter("device_id", deviceId);
		params.addBodyParameter("mac", Utility.getMacAddress(SplashActivity.this));
		params.addBodyParameter("device_model", Build.MODEL);
		httpUtils.send(HttpRequest.HttpMethod.POST, Contants.APP_ACTIVATE,
		        params, new RequestCallBack<String>() {
			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
				        LogUtils.i("上传设备信息成功");
			        }

			        @Override
			        public void onFailure(HttpException error, String msg) {
				        LogUtils.w(error.getMessage()+";msg:"+msg);
			        }
		        });
	}
}
