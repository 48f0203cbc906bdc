package com.dorvozo.freight.utils;

import android.content.Context;
import android.content.Intent;

import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.util.CommonUtils;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.driver.util.constant.SpConstant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one driver-API request whose RequestParams the caller built, and hands a successful
 * (code > 0) RpcResult to the callback. Like HttpData, it toasts failures and error messages itself
 * and sends the user to the login screen when the session is gone.
 */
public class AndroidHttpUtils {

	public interface HttpCallBack {
		void onSuccess(RpcResult rpcResult);
	}

	private Context context;
	private String url;
	private RequestParams params;
	private HttpRequest.HttpMethod method;
	private HttpCallBack callBack;

	public AndroidHttpUtils(Context context, String url, RequestParams params,
			HttpRequest.HttpMethod method, HttpCallBack callBack) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.method = method;
		this.callBack = callBack;
	}

	/**
	 * @param isSecurityRequest the params carry user_id and access_token: an expired login opens
	 *        the login screen instead of sending.
	 */
	public void doRequest(boolean isSecurityRequest) {
		// The flag defaults to false, so an unknown state counts as offline. Nothing is sent and
		// the callback is never called.
		if (!SpUtil.getBoolean(SpConstant.NETWORK_STATE, false)) {
			ToastUtils.showLongToast(context, "网络连接失败");
			return;
		}
		if (isSecurityRequest) {
			long now = System.currentTimeMillis();
			// A missing expiry defaults to now, which is not before now, so it counts as still
			// valid.
			if (Long.valueOf(SpUtil.getString(SpConstant.EXPIERS, String.valueOf(now))) < now) {
				openLogin("登录已过期，请重新登录");
				return;
			}
		}
		new HttpUtils().send(method, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				RpcResult result;
				try {
					// An unparseable body is only logged: the caller gets neither the callback nor
					// a toast.
					result = RpcResult.parsing(new JSONObject(responseInfo.result));
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Only positive codes reach the callback. Zero and other negative codes show the
				// server message.
				if (result.getCode() > 0) {
					callBack.onSuccess(result);
				} else if (result.getCode() == -541 || result.getCode() == -5011) {
					// For these two codes the local login is cleared first, then the login screen
					// opens with the server's message.
					CommonUtils.loginOut();
					openLogin(result.getMessage());
				} else {
					ToastUtils.showToast(result.getMessage());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showToast("网络连接失败");
			}
		});
	}

	private void openLogin(String message) {
		Intent intent = new Intent(context, Login_Activity.class);
		intent.putExtra("ErrorMessage", message);
		// NEW_TASK lets a non-Activity context start the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
