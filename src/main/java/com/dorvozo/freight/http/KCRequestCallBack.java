/*
 * Base xUtils callback for string replies that reports failures and reply-handling exceptions to
 * analytics before subclasses see them; subclasses supply onError and dealResult.
 */
package com.dorvozo.freight.http;

import com.dorvozo.freight.driver.DriverApplication;
import com.dorvozo.freight.driver.util.CommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

public abstract class KCRequestCallBack extends RequestCallBack<String> {
	@Override
	public void onFailure(HttpException arg0, String arg1) {
		MobclickAgent.reportError(DriverApplication.getContext(),
				CommonUtils.createMobError(arg1));
		onError(arg0, arg1);
	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0) {
		// An exception thrown by dealResult is reported and swallowed, and onError is not called
		// for it.
		try {
			dealResult(arg0);
		} catch (Exception e) {
			MobclickAgent.reportError(DriverApplication.getContext(),
					CommonUtils.createMobError(e.getMessage()));
			e.printStackTrace();
		}
	}

	public abstract void onError(HttpException arg0, String arg1);

	public abstract void dealResult(ResponseInfo<String> arg0);
}
