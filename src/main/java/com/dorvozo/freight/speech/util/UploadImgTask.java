package com.dorvozo.freight.speech.util;

import android.os.AsyncTask;
import android.widget.TextView;

import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.utils.HttpPostUtil;
import com.dorvozo.freight.utils.RpcResult;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 *  图片上传类
 * 
 * 
 */
public class UploadImgTask extends AsyncTask<String, Integer, String>{

	/**
	 * flag selects the SpUtil.ImageInfo key "path"+flag, e.g. flag 2 uses "path2".
	 */
	public int flag = 0;
	private static final String TAG = "uploadFile"; 
	private UploadCallBack callBack;
	public  int curr_progress = 0;
	public long totalSize = 0;
	private TextView progress_tv;
	public static final String SUCCESS ="1";
	private static final int TIME_OUT = 1*60*1000;   //超时时间
	private static final String CHARSET = "utf-8"; //设置编码

	public UploadImgTask(TextView progress_tv,int flag, UploadCallBack callBack) {
		this.progress_tv = progress_tv;
		this.flag = flag;
		this.callBack = callBack;
	}

	@Override
	protected void onPostExecute(String result) {
		if(result.equals("-1")){
			if(progress_tv != null){
				progress_tv.setText("上传有误！");
			}
			SpUtil.ImageInfo.put("path"+flag,null);
		}else{
			try {
				JSONObject object = new JSONObject(result);
				RpcResult rpcResult = RpcResult.parsing(object);
				if(progress_tv != null){
					progress_tv.setText("上传成功");
				}
				// The callback runs only when the body parses as JSON; a body that does not is
				// a failed upload, with no call.
				callBack.onSuccess(rpcResult);
			} catch (JSONException e) {
				e.printStackTrace();
				if(progress_tv != null){
					progress_tv.setText("上传有误！");
				}
				SpUtil.ImageInfo.put("path"+flag,null);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		if(progress_tv != null){
			progress_tv.setText("上传中...");
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if(progress_tv != null){
			// values[0] is shown as a percentage, e.g. 40 shows "40%".
			progress_tv.setText(values[0]+"%");
		}
	}

	@Override
	protected String doInBackground(String... params){
		String isAvatar = "false";
		// Params are file path, upload URL, user id and access token; a fifth, when given, is sent
		// as is_avatar, otherwise "false".
		if(params.length == 5){
			isAvatar = params[4];
		}
		String result = uploadFile(new File(params[0]), params[1], params[2], params[3],isAvatar);
		return result;
	}


	/**
	 * 上传文件的方法
	 * @param file 上传的文件
	 * @param uploadUrl 上传的链接
	 * @param userId 用户ID
	 * @param access_token 访问令牌
	 * @param isAvatar 是否为头像
	 * @return 服务器返回内容，失败时返回"-1"
	 */
	public String uploadFile(File file,String uploadUrl,String userId,String access_token,String isAvatar){
		byte[] responseData = null;
		try {
			HttpPostUtil hpu=new HttpPostUtil(uploadUrl);
			hpu.addFileParameter("file", file);
			hpu.addTextParameter("user_id", userId);
			hpu.addTextParameter("access_token", access_token);
			hpu.addTextParameter("is_avatar", isAvatar);
			hpu.addTextParameter("no_watermark", "false");
			responseData=hpu.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception leaves responseData null, so a failed send returns "-1", the failure
		// onPostExecute checks for, instead of throwing; a response is decoded with the platform
		// default charset.
		return responseData == null ? "-1" : new String(responseData);
	}
	
	public static interface UploadCallBack{
		public void onSuccess(RpcResult result);
	}
}
