/*
 * Sends a form request through xUtils and routes the JSON reply to the caller's HttpCallBack.
 * initRequest must run first, since doSend uses the method, URL and callback it stores. Before
 * sending, doSend checks the network flag and, for secured requests, the credentials and stored
 * expiry; while the request runs the shared LoadingUtils overlay is shown. Positive reply codes go
 * to onSuccess, two session codes force a fresh login, and other codes go to onError.
 */
package com.dorvozo.freight.http;

import android.content.Context;
import android.content.Intent;

import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.util.CommonUtils;
import com.dorvozo.freight.driver.util.LoadingUtils;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.driver.util.constant.SpConstant;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class HttpData extends HttpBase {

	private HttpCallBack callback;

	public HttpData(Context context) {
		super(context);
	}

	public void initRequest(HttpRequest.HttpMethod method, String url,
			HttpCallBack callback) {
		this.method = method;
		this.url = url;
		this.callback = callback;
	}

	/**
	 * Shows server error messages as toasts by default.
	 */
	public void doSend(Map<String, String> params, boolean isSecurityRequest) {
		doSend(params, isSecurityRequest, true);
	}

	@Override
	public void doSend(Map<String, String> params, boolean isSecurityRequest,
			boolean showToast) {
		boolean network_state = SpUtil.getBoolean(
				SpConstant.NETWORK_STATE, false);
		// When offline, the caller hears onFailure at once and nothing is sent.
		if(!network_state){
			ToastUtils.showLongToast(context, "网络连接失败");
			MobclickAgent.reportError(context,
					CommonUtils.createMobError("网络连接失败"));
			callback.onFailure(new HttpException("网络连接失败"), "网络连接失败");
			return ;
		}
		// A secured request missing either credential is dropped after a toast, without calling
		// back.
		if (isSecurityRequest) {
			if (!params.containsKey(USER_ID)) {
				ToastUtils.showLongToast(context, "未传递user_id");
				return;
			}
			if (!params.containsKey(ACCESS_TOKEN)) {
				ToastUtils.showLongToast(context, "未传递access_token");
				return;
			}
			// An absent expiry defaults to now and passes; one earlier than now, such as 1000
			// against 2000, opens the login screen instead of sending. NEW_TASK is set because the
			// context need not be an activity.
			Long now = System.currentTimeMillis();
			if (Long.valueOf(SpUtil.getString(SpConstant.EXPIERS,
					String.valueOf(now))) < now) {
				Intent intent = new Intent(context, Login_Activity.class);
				intent.putExtra("ErrorMessage", "登录已过期，请重新登录");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
		} else {
			// Unsecured requests strip the credentials from the caller's own map.
			params.remove(USER_ID);
			params.remove(ACCESS_TOKEN);
		}

		RequestParams requestParams = new RequestParams();
		// GET puts parameters in the query string and POST in the body; other methods send none.
		if (method == HttpRequest.HttpMethod.GET) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				requestParams.addQueryStringParameter(entry.getKey(), entry
						.getValue());
			}

		} else if (method == HttpRequest.HttpMethod.POST) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				requestParams
						.addBodyParameter(entry.getKey(), entry.getValue());
			}
		}
		HttpUtils http = new HttpUtils();
		http.send(method, url, requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The overlay is a single shared window, so overlapping requests share it
						// and the first reply hides it.
						LoadingUtils.showPopupWindow(context);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LoadingUtils.hidePopupWindow();
						ToastUtils.showToast(
								"网络连接失败");
						MobclickAgent.reportError(context,
								CommonUtils.createMobError(arg1));
						callback.onFailure(arg0, arg1);

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LoadingUtils.hidePopupWindow();
						try {
							JSONObject ret = new JSONObject(arg0.result);
							RpcResult rpcRet = RpcResult.parsing(ret);
							if (rpcRet.getCode() > 0) {
								// Exceptions from the caller's onSuccess are reported here so they
								// do not reach the outer catch and trigger onFailure as well.
								try {
									callback.onSuccess(rpcRet);
								} catch (Exception e) {
									MobclickAgent.reportError(context,
											CommonUtils.createMobError(e
													.getMessage()));
								}
							} else {
								// These two codes clear the session and reopen login with the
								// server's message; the callback is not called.
								if (rpcRet.getCode() == -541
										|| rpcRet.getCode() == -5011) {
									CommonUtils.loginOut();
									Intent intent = new Intent(context,
											Login_Activity.class);
									intent.putExtra("ErrorMessage",
											rpcRet.getMessage());
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
									return;
								} else {
									if (showToast) {
										ToastUtils.showToast(rpcRet
												.getMessage());
									}
									callback.onError(rpcRet);
								}
							}
						} catch (Exception e) {
							// Invalid JSON, a reply RpcResult cannot parse, or an exception from
							// onError all end in onFailure.
							MobclickAgent.reportError(context,
									CommonUtils.createMobError(e.getMessage()));
							e.printStackTrace();
							callback.onFailure(new HttpException(e.toString()), e.toString());
						}
					}
				});
	}
}
