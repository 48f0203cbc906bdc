/*
 * Uploads one image file as a multipart POST with the user id and token, updates a status text
 * view as the upload goes, and on success records the returned file id in SpUtil.ImageInfo under
 * "path" plus the image index. Call initRequest for the URL first, then doSend(Map), which
 * validates the map before sending; the two- and three-argument doSend skip that check. The
 * callback is optional and hears only successes.
 */
package com.dorvozo.freight.http;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorvozo.freight.driver.activity.Login_Activity;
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

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpImage extends HttpBase {

	public static final String IMAGE_INDEX = "image_index";
	public static final String FILE_SDK_PATH = "file_sdk_path";
	private HttpCallBack callBack;
	private static ExecutorService executor = Executors.newFixedThreadPool(6);
	private TextView tv_upload_status;

	/**
	 * 
	 * @param context
	 * @param tv_status
	 *            图片右下角的上传进度文本框
	 */
	public HttpImage(Context context, TextView tv_status) {
		super(context);
		this.tv_upload_status = tv_status;
	}

	/**
	 * Without this constructor the callback stays null and results appear only in the text view.
	 */
	public HttpImage(Context context, TextView tv_status, HttpCallBack callBack) {
		this(context, tv_status);
		this.callBack = callBack;
	}

	public void initRequest(HttpRequest.HttpMethod method, String url) {
		this.method = method;
		this.url = url;
	}

	public void doSend(Map<String, String> params) {
		if (checkRequestParams(params)) {
			doSend(params, true);
		}
	}

	/**
	 * 检查图片上传参数是否正确
	 */
	private boolean checkRequestParams(Map<String, String> params) {
		// Checks run in the order network, file path, user id, token, and the first miss stops
		// with a toast.
		boolean network_state = SpUtil.getBoolean(
				SpConstant.NETWORK_STATE, false);
		if (!network_state) {
			ToastUtils.showLongToast(context, "网络连接失败");
			return false;
		}
		if (!params.containsKey(FILE_SDK_PATH)) {
			ToastUtils.showLongToast(context, "缺少" + FILE_SDK_PATH);
			return false;
		}
		if (!params.containsKey(USER_ID)) {
			ToastUtils.showLongToast(context, "缺少" + USER_ID);
			return false;
		}
		if (!params.containsKey(ACCESS_TOKEN)) {
			ToastUtils.showLongToast(context, "缺少" + ACCESS_TOKEN);
			return false;
		}
		if (!params.containsKey(IMAGE_INDEX)) {
			// Defaults the index in the caller's map, so an upload without one is stored under
			// path0.
			params.put(IMAGE_INDEX, "0");
		}

		// Same expiry rule as HttpData: absent counts as valid, earlier than now opens login.
		Long now = System.currentTimeMillis();
		if (Long.valueOf(SpUtil.getString(SpConstant.EXPIERS,
				String.valueOf(now))) < now) {
			Intent intent = new Intent(context, Login_Activity.class);
			intent.putExtra("ErrorMessage", "登录已过期，请重新登录");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return false;
		}
		return true;
	}
	public void doSend(Map<String, String> params, boolean isSecurityRequest) {
		doSend(params, isSecurityRequest, true);
	}
	/**
	 * isSecurityRequest and showToast have no effect here, and the request is always a POST
	 * whatever method initRequest stored.
	 */
	@Override
	public void doSend(Map<String, String> params, boolean isSecurityRequest,
			boolean showToast) {
		HttpUtils http = new HttpUtils();
		RequestParams _params = new RequestParams();
		// Callers that bypass doSend(Map) must supply FILE_SDK_PATH, since new File(null) throws
		// NullPointerException.
		_params.addBodyParameter("file", new File(params.get(FILE_SDK_PATH)));
		_params.addBodyParameter(USER_ID, params.get(USER_ID));
		_params.addBodyParameter(ACCESS_TOKEN, params.get(ACCESS_TOKEN));
		http.send(HttpRequest.HttpMethod.POST, url, _params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Transport failures only update the text; the callback is not told.
						tv_upload_status.setText("上传失败");
					}

					@Override
					public void onStart() {
						super.onStart();
						tv_upload_status.setText("上传中...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject object = new JSONObject(arg0.result);
							RpcResult rpcResult = RpcResult.parsing(object);
							if (rpcResult.getCode() > 0) {
								tv_upload_status.setText("上传成功");
								// The key uses the numeric index, so image_index "3" stores the
								// file id under path3.
								SpUtil.ImageInfo.put("path"
										+ Integer.valueOf(params
												.get(IMAGE_INDEX)), rpcResult
										.getDatabody().get("file_id")
										.toString());
								if (callBack != null) {
									callBack.onSuccess(rpcResult);
								}
							} else {
								// A non-positive code only changes the text; the callback is not
								// told.
								tv_upload_status.setText("上传失败");
							}
						} catch (JSONException e) {
							tv_upload_status.setText("上传失败");
							e.printStackTrace();
						}
					}
				});
	}
}
