/*
 * Both methods post to the same address and return at once; xUtils calls back later with the
 * reply. A send request only toasts whatever message the server returns. A check request toasts on
 * a refused code or a network error, then reports to the caller through OnCheckValidCodeListener.
 * Each call builds its own HttpUtils, so calls share no state.
 */
package com.dorvozo.freight.utils;

import android.content.Context;

import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS verification codes through the freight server's GET_VALIDATE_CODE: posting "mobile" has a
 * code texted to it; posting "mobile" with "validate_code" checks a typed code, and the reply's
 * code is above 0 when it matches.
 */
public class SMSUtil {

	/**
	 * Called with the reply's code whenever the reply parses, including codes of 0 or below, so
	 * the caller has to test the code itself.
	 */
	public interface OnCheckValidCodeListener {
		void onSuccess(int resultCode);

		/**
		 * Also receives an HttpException wrapping the parse error when the reply is not valid
		 * JSON.
		 */
		void onFailure(HttpException exception, String message);
	}

	public static void getVerificationCode(final Context context, String mobile) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Contants.GET_VALIDATE_CODE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							RpcResult result = RpcResult.parsing(new JSONObject(responseInfo.result));
							// Shown for any code, so the user sees the server's text for a refused
							// send as well as for a sent one.
							ToastUtils.showLongToast(context, result.getMessage());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showLongToast(context, "验证码发送失败，请检查网络");
					}
				});
	}

	public static void checkVerificationCode(final Context context, String mobile, String code,
			final OnCheckValidCodeListener listener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("validate_code", code);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Contants.GET_VALIDATE_CODE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							RpcResult result = RpcResult.parsing(new JSONObject(responseInfo.result));
							if (result.getCode() <= 0) {
								// a wrong or stale code: the server says which
								ToastUtils.showLongToast(context, result.getMessage());
							}
							// Reached after the toast for a refused code, and directly for an
							// accepted one.
							listener.onSuccess(result.getCode());
						} catch (JSONException e) {
							listener.onFailure(new HttpException(e.getMessage()), e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showLongToast(context, "网络连接失败");
						listener.onFailure(error, msg);
					}
				});
	}
}
