/*
 * Uploads one image in the background with HttpPostUtil, then on the UI thread parses the reply,
 * records the returned file id in SpUtil.ImageInfo under "path" plus the index, and reports to the
 * optional text view and callback. Execute it with four strings in order: file path, upload URL,
 * user id and token.
 */
package com.dorvozo.freight.http;

import android.os.AsyncTask;
import android.widget.TextView;

import com.dorvozo.freight.driver.DriverApplication;
import com.dorvozo.freight.driver.util.CommonUtils;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.utils.HttpPostUtil;
import com.dorvozo.freight.utils.RpcResult;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadTask extends AsyncTask<String, Integer, String> {

	private int img_index;
	private TextView tv_upload_status;
	private HttpBase.HttpCallBack callBack;

	/**
	 * 
	 * @param tv_status
	 *            图片右下角的上传进度文本框，可以为null,表示不需要显示上传进度
	 * @param img_index
	 *            图片的索引位置
	 */
	public ImageUploadTask(TextView tv_status, int img_index,
			HttpBase.HttpCallBack callBack) {
		this.tv_upload_status = tv_status;
		this.img_index = img_index;
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		// Fewer than four arguments throws ArrayIndexOutOfBoundsException on the background
		// thread.
		return uploadFile(new File(params[0]), params[1], params[2], params[3]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			JSONObject object = new JSONObject(result);
			RpcResult rpcResult = RpcResult.parsing(object);
			if (rpcResult.getCode() > 0) {
				// With img_index 2 the id is stored as path2, the same scheme HttpImage uses.
				SpUtil.ImageInfo.put("path" + img_index,
						rpcResult.getDatabody().get("file_id").toString());
				if (tv_upload_status != null) {
					tv_upload_status.setText("上传成功");
				}
				if (callBack != null) {
					callBack.onSuccess(rpcResult);
				}
			} else {
				if (tv_upload_status != null) {
					tv_upload_status.setText(rpcResult.getMessage());
				}
				if (callBack != null) {
					callBack.onError(rpcResult);
				}
			}
		} catch (JSONException e) {
			MobclickAgent.reportError(DriverApplication.getContext(),
					CommonUtils.createMobError(e.getMessage()));
			e.printStackTrace();
			if (callBack != null) {
				// Unparseable replies reach the callback as onFailure with the parser's message.
				callBack.onFailure(new HttpException(), e.getMessage());
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (tv_upload_status != null) {
			tv_upload_status.setText("上传中...");
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (tv_upload_status != null) {
			// A value of 40 shows as 40%.
			tv_upload_status.setText(values[0] + "%");
		}
	}

	public String uploadFile(File file, String uploadUrl, String userId,
			String access_token) {
		byte[] responseData = null;
		try {
			HttpPostUtil hpu = new HttpPostUtil(uploadUrl);
			hpu.addFileParameter("file", file);
			hpu.addTextParameter("user_id", userId);
			hpu.addTextParameter("access_token", access_token);
			responseData = hpu.send();
		} catch (Exception e) {
			MobclickAgent.reportError(DriverApplication.getContext(),
					CommonUtils.createMobError(e.getMessage()));
			e.printStackTrace();
		}
		// Any upload exception is reported and swallowed; a null response becomes a fixed JSON
		// with code -1, which onPostExecute treats as an error and passes to onError. The bytes
		// are decoded with the platform default charset.
		return responseData == null ? "{code: -1, message:\"网络连接失败！\"}"
				: new String(responseData);
	}
}
