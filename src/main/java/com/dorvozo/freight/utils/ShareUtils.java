package com.dorvozo.freight.utils;

import android.app.Activity;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.wxapi.WxSnsPostListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/** Sets up social sharing once: the text a share posts, and a toast with each share's result. */
public class ShareUtils {

	private static boolean sConfigured;

	public static void initConfig(Activity activity) {
		// Later calls do nothing, so the share text and the listener come from the first activity
		// passed in.
		if (sConfigured) {
			return;
		}
		UMSocialService controller = UMServiceFactory.getUMSocialService(activity.getPackageName());
		controller.setShareContent(activity.getString(R.string.app_name));
		// the application context: the listener outlives this screen
		controller.registerListener(new WxSnsPostListener(activity.getApplicationContext()));
		sConfigured = true;
	}
}
