/*
 * Keeps the login session in SpUtil preferences and offers a one-second click debounce and a
 * device-tagged error text for analytics reports. loginIn and loginOut write the keys that isLogin
 * and the HTTP senders read back.
 */
package com.dorvozo.freight.driver.util;

import android.os.Build;

import com.dorvozo.freight.driver.util.constant.SpConstant;

import java.util.Date;

public class CommonUtils {
	private static long lastClickTime;

	public static void loginOut() {
		SpUtil.putString("user_id", "");
		SpUtil.putString("access_token", "");
		SpUtil.putBoolean("login_status", false);
		SpUtil.putString("logout_time", new Date().getTime() + "");
	}
	public static void loginIn(String userId,String access_token,String expiers,String mobile) {
		SpUtil.putString("user_id", userId);
		SpUtil.putString("access_token", access_token);
		// The HTTP senders parse this as an expiry in milliseconds, so it must be a long in text
		// form.
		SpUtil.putString("expiers", expiers);
		SpUtil.putBoolean("login_status", true);
		SpUtil.putString("mobile", mobile);
		SpUtil.putString("login_time", new Date().getTime() + "");
	}

	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// A rejected click leaves lastClickTime alone, so the window runs from the last accepted
		// click: taps 600 and 1100 ms after one give true, then false.
		if (time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static String createMobError(String error) {
		StringBuffer sb = new StringBuffer();
		sb.append("手机型号：");
		sb.append(Build.MODEL);
		sb.append(",系统版本号：");
		sb.append(Build.VERSION.RELEASE);
		sb.append(",错误信息：");
		sb.append(error);
		return sb.toString();

	}

	
	/**
	 * 检查登录状态
	 */
	public static boolean isLogin(boolean isStart) {
		if (isStart) {
			String time_login = SpUtil.getString(SpConstant.LOGIN_TIME, "");
			String time_logout = SpUtil.getString(SpConstant.LOGOUT_TIME, "");
			// The stored millisecond times are compared as text; the login must be the later entry
			// and at most 14 whole days old, so 14 days 23 hours passes and 15 days fails.
			if (time_login.compareTo(time_logout) > 0) {
				long time_diff = new Date().getTime() - new Long(time_login);
				if (time_diff / 1000 / 60 / 60 / 24 <= 14) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return SpUtil.getBoolean(SpConstant.LOGIN_STATUS, false);
		}
	}
}
