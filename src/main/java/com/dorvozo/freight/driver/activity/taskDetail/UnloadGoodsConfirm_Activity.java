/*
 * Lets a driver confirm the unloading of an order: it prefills the form from the server, takes a
 * weighbridge-slip photo from the camera or the gallery and uploads it, checks the input, then
 * submits. onCreate reads order_id and position from the launching intent, clears the "path4"
 * entry in SpUtil.ImageInfo, binds the views, calls getVoucher and registers a progress receiver,
 * which onDestroy unregisters. A confirm tap runs the local checks, then checkOrderStatus, which
 * either sets RESULT_ORDER_CANCEL or calls unload; a successful unload returns RESULT_OK with the
 * new status and finishes. Photos from either source are shrunk, saved as JPEG and posted through
 * HttpImage with image index 4, and upload progress reaches the screen through broad and handler.
 */
package com.dorvozo.freight.driver.activity.taskDetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.http.HttpImage;
import com.dorvozo.freight.thirdpart.smartimageview.SmartImageView;
import com.dorvozo.freight.utils.PictureUtil;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 确认卸货页面
 */
public class UnloadGoodsConfirm_Activity extends Activity implements
		View.OnClickListener {

	private Button info_confirm;
	/**
	 * Result code set when the server reports order state 2, with "position" and "deleted"=true in
	 * the extras; it shares the value 2 with CHOOSE_PICTURE, but one is a result code and the
	 * other a request code.
	 */
	public static final int RESULT_ORDER_CANCEL = 2;

	private TextView tvTitle;
	private ImageView left_btn;
	private EditText weight_ex, weight_af, loss_ex, remark_et;
	private PopupWindow popupProvince;
	private View popupView;
	private Context mContext;
	private TextView Photograph, SelectPhoto, cancleButton;
	private SmartImageView goods_pic;
	/**
	 * Request code for the gallery pick; onActivityResult never compares against it and treats
	 * every non-camera result with RESULT_OK as a gallery pick.
	 */
	private static final int CHOOSE_PICTURE = 2;
	private ImageView iv_shuiyin;

	private LayoutInflater inflater;

	private String orderId;
	private String CachePath;

	private String saveDir;
	/**
	 * Set once in onCreate as "yyyyMMdd_HHmmss.jpg", so every photo saved during one visit
	 * overwrites the same file in saveDir.
	 */
	private String name;

	TextView progress;

	/**
	 * Message tag that broad sets and handler matches before showing a progress value.
	 */
	static int PROGRESS_INDEX = 1;

	String proof_picture = "hh";
	/**
	 * List position of the order, echoed back in every result bundle so the caller can update that
	 * row; stays -1 until onCreate reads it.
	 */
	int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(R.layout.unloadgoods_confirm);
		// getExtras() must not be null, so the launching intent has to carry order_id and
		// position.
		orderId = getIntent().getExtras().getString("order_id");
		index = getIntent().getExtras().getInt("position");

		name = ImageFileName();

		// Clearing "path4" keeps the confirm check blocking submission until getVoucher or a new
		// upload fills it again.
		SpUtil.ImageInfo.put("path4", "");
		saveDir = Environment.getExternalStorageDirectory() + "/56Cache/";
		initView();
		// 查询 卸货确认的内容
		getVoucher();
		IntentFilter filter = new IntentFilter("com.56kuaiche.uploadgoods"); // 进度条的广播filter
		this.registerReceiver(broad, filter);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Posts the user id, token and order id; on success an empty voucher_num means nothing has
	 * been recorded, otherwise the weights, slip number and stored photo fill the form. Each
	 * databody.get(...).toString() needs its key present in the response.
	 */
	private void getVoucher() {
		HttpData httpData = new HttpData(this.getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", SpUtil.getString("user_id", ""));
		params.put("access_token", SpUtil.getString("access_token", ""));
		params.put("order_id", orderId);
		httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.GET_VOUCHER,
				new HttpBase.HttpCallBack() {

					@Override
					public void onSuccess(RpcResult rpcResult) {
						Map<String, Object> databody = rpcResult.getDatabody();
						String voucherNum = databody.get("voucher_num")
								.toString();
						if (TextUtils.isEmpty(voucherNum)) {
							return;
						}
						String sendWeight = databody.get("send_weight")
								.toString();
						String receiveWeight = databody.get("receive_weight")
								.toString();
						String voucherUrl = databody.get("voucherUrl")
								.toString();
						weight_ex.setText(sendWeight);
						weight_af.setText(receiveWeight);
						loss_ex.setText(voucherNum);
						// Storing the server's relative URL lets a prefilled photo pass the
						// confirm check and be resent as proof_picture without a new upload.
						SpUtil.ImageInfo.put("path4", voucherUrl);
						goods_pic.setImageUrl(Contants.FILE_SERVER_URL
								+ voucherUrl);
					}

					// Failure and error leave the form empty and show no message.
					@Override
					public void onFailure(HttpException exception,
							String arg1) {

					}

					@Override
					public void onError(RpcResult rpcResult) {

					}

				});
		httpData.doSend(params, true);
	}

	private void initView() {
		left_btn = (ImageView) this.findViewById(R.id.left_btn);
		tvTitle = (TextView) this.findViewById(R.id.title);
		tvTitle.setText("确认卸货");
		progress = (TextView) this.findViewById(R.id.progress);
		weight_ex = (EditText) this.findViewById(R.id.weight_ex);
		weight_af = (EditText) this.findViewById(R.id.weight_af);
		loss_ex = (EditText) this.findViewById(R.id.loss);
		remark_et = (EditText) this.findViewById(R.id.remark_et);
		goods_pic = (SmartImageView) this.findViewById(R.id.goods_pic);
		iv_shuiyin = (ImageView) this.findViewById(R.id.iv_shuiyin);
		info_confirm = (Button) this.findViewById(R.id.info_confirm);
		goods_pic.setOnClickListener(this);
		info_confirm.setOnClickListener(this);
		left_btn.setOnClickListener(this);
	}

	/**
	 * Sends the form fields plus "path4" as proof_picture; on success the caller gets position,
	 * action_info and order_status, the activity finishes, and the server message is toasted. Both
	 * failure paths only re-enable the confirm button that checkOrderStatus disabled.
	 */
	private void unload() {
		HttpData httpData = new HttpData(this.getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", SpUtil.getString("user_id", ""));
		params.put("access_token", SpUtil.getString("access_token", ""));
		params.put("order_id", orderId);
		params.put("orginal_weigth", weight_ex.getText().toString());
		params.put("real_weight", weight_af.getText().toString());
		params.put("voucher_num", loss_ex.getText().toString());
		params.put("comment", remark_et.getText().toString());
		params.put("proof_picture", SpUtil.ImageInfo.get("path4"));
		httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.CONFIRM_UNLOADGOODS,
				new HttpBase.HttpCallBack() {

					@Override
					public void onSuccess(RpcResult rpcResult) {
						Intent in = new Intent(UnloadGoodsConfirm_Activity.this,
								TaskDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("position", index);
						bundle.putString("action_info", "等待货主确认");
						bundle.putString("order_status", "已运达");
						in.putExtras(bundle);
						setResult(Activity.RESULT_OK, in);
						UnloadGoodsConfirm_Activity.this.finish();
						ToastUtils.showToast(rpcResult.getMessage());
					}

					@Override
					public void onFailure(HttpException exception, String arg1) {
						info_confirm.setClickable(true);
					}

					@Override
					public void onError(RpcResult rpcResult) {
						info_confirm.setClickable(true);
					}

				});
		httpData.doSend(params, true);
	}

	private void checkOrderStatus() {
		// Disabled so repeated taps can't start a second submission; every callback path
		// re-enables it except a successful unload, which finishes the screen.
		info_confirm.setClickable(false);
		HttpData httpData = new HttpData(this.getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", SpUtil.getString("user_id", ""));
		params.put("access_token", SpUtil.getString("access_token", ""));
		params.put("order_id", orderId);
		httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.CHECK_ORDER_STATE,
				new HttpBase.HttpCallBack() {

					@Override
					public void onSuccess(RpcResult rpcResult) {
						// The cast needs "state" to arrive as an Integer in the data body.
						int state = (Integer) rpcResult.getDatabody().get(
								"state");
						if (state == 2) { // 订单已经被货主取消
							ToastUtils.showToast("货主已取消订单");
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("position", index);
							bundle.putBoolean("deleted", true);
							intent.putExtras(bundle);
							// The result is set but the activity is not finished, so the caller
							// receives it only once the user leaves this screen.
							setResult(RESULT_ORDER_CANCEL, intent);
							info_confirm.setClickable(true);
						} else {
							unload();
						}
					}

					@Override
					public void onFailure(HttpException exception, String arg1) {
						info_confirm.setClickable(true);
					}

					@Override
					public void onError(RpcResult rpcResult) {
						LogUtils.w("请求错误：" + rpcResult.getCode());
						info_confirm.setClickable(true);
					}

				});
		httpData.doSend(params, true);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard before handling any tap; no view has focus until a field is touched.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.left_btn:
			this.onBackPressed();
			break;
		case R.id.Photograph:
			takePhoto();// 调用相机拍照
			popupProvince.dismiss();
			break;
		case R.id.SelectPhoto:
			takePicture(); // 调用选取图片功能
			popupProvince.dismiss();
			break;
		case R.id.cancleButton:
			popupProvince.dismiss();
			break;
		case R.id.goods_pic:
			initPicSelect();
			break;
		// Checks run in order: slip number, received weight, original weight, photo, remark
		// length; the first failure shows its toast and stops, and only a fully valid form reaches
		// checkOrderStatus.
		case R.id.info_confirm:
			String loss = loss_ex.getText().toString();
			if (TextUtils.isEmpty(loss)) {
				ToastUtils.showToast("请输入7-15位磅单号");
				break;
			}
			// isVoucherNum also rejects an empty string, so both checks give the same message.
			if (!isVoucherNum(loss)) {
				ToastUtils.showToast("请输入7-15位磅单号");
				break;
			}

			String realweight = weight_af.getText().toString();
			if (!checkWeight(realweight)) {
				ToastUtils.showToast("请输入正确的实收重量，最大值200，支持小数点后2位");
				break;
			}

			String weight = weight_ex.getText().toString();
			if (!checkWeight(weight)) {
				ToastUtils.showToast("请输入正确的原发重量，最大值200，支持小数点后2位");
				break;
			}

			String result = SpUtil.ImageInfo.get("path4");

			// A non-empty "path4" is treated as proof that a photo exists on the server.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.showToast("请等待图片上传成功");
				break;
			}

			String remark = remark_et.getText().toString();
			if (remark.length() > 100) {
				ToastUtils.showToast("请输入100字以内的备注信息");
				break;
			}
			checkOrderStatus();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broad);
	}

	/**
	 * 初始化照片选择
	 */
	private void initPicSelect() {
		// Builds a fresh full-screen focusable popup on every photo tap, over a translucent black
		// backdrop; its three buttons route back into onClick, which dismisses it after starting
		// the camera or gallery.
		popupView = LayoutInflater.from(this).inflate(
				R.layout.select_pic_layout, null);

		popupProvince = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		popupProvince.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		Photograph = (TextView) popupView.findViewById(R.id.Photograph);
		SelectPhoto = (TextView) popupView.findViewById(R.id.SelectPhoto);
		cancleButton = (TextView) popupView.findViewById(R.id.cancleButton);

		Photograph.setOnClickListener(this);
		SelectPhoto.setOnClickListener(this);
		cancleButton.setOnClickListener(this);

		// Anchored at the tapped photo, which is in the shown window.
		popupProvince.showAtLocation(goods_pic,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 选取图片与拍照回调方法
	private static final int REQUEST_TAKE_PHOTO = 10;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera results end here: on success save() processes the file, otherwise the empty temp
		// file at mCurrentPhotoPath is deleted.
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {

				save();
			} else {
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
			return;
		}

		if (resultCode == Activity.RESULT_OK) {
			getContentResolver();

			// The picked image's content URI is queried for its DATA column to get a file path,
			// read from the first row.
			Uri imgUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(imgUri, proj, null, null,
					null);

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			String path = cursor.getString(column_index);
			cursor.close();

			Bitmap bm = PictureUtil.getSmallBitmap(path);
			// The watermark overlay is shown together with the shrunk preview.
			iv_shuiyin.setVisibility(View.VISIBLE);
			goods_pic.setImageBitmap(bm);
			File dir = new File(saveDir);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File file = new File(saveDir, name);
			try {
				FileOutputStream out = new FileOutputStream(file);
				// The stream is flushed and closed only when compress reports success.
				if (bm.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					out.flush();
					out.close();
				}
				String CachePath = file.getAbsolutePath();
				HttpImage httpImage = new HttpImage(this, progress);
				httpImage.initRequest(HttpRequest.HttpMethod.POST,
						Contants.UPLOAD_IMAGE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("file_sdk_path", CachePath);
				// Image index 4 matches the "path4" slot the confirm check reads.
				params.put("image_index", String.valueOf(4));
				params.put("user_id", SpUtil.getString("user_id", ""));
				params.put("access_token", SpUtil.getString("access_token", ""));
				httpImage.doSend(params);
				PictureUtil.galleryAddPic(this, saveDir);
			} catch (Exception e) {
				// Any failure in writing or queuing the upload ends in this toast; the preview
				// stays on screen.
				Toast.makeText(this, "图片处理失败，请重新选择", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Needs mCurrentPhotoPath set by createImageFile before the camera started, otherwise it only
	 * toasts. The first try decodes and shows the photo and returns after logging on error; the
	 * second writes the JPEG to saveDir/name, adds it to the gallery and queues the upload.
	 */
	private void save() {
		if (mCurrentPhotoPath != null) {
			Bitmap bm;
			File file;
			try {
				bm = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				getResources().openRawResource(R.drawable.shuiyin);
				iv_shuiyin.setVisibility(View.VISIBLE);
				goods_pic.setImageBitmap(bm);
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdir();
				}
				file = new File(saveDir, name);
			} catch (Exception e) {
				LogUtils.e(e.toString());
				return;
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				if (bm.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					out.flush();
					out.close();
				}
				CachePath = file.getAbsolutePath();
				PictureUtil.galleryAddPic(this, saveDir);
				HttpImage httpImage = new HttpImage(this, progress);
				httpImage.initRequest(HttpRequest.HttpMethod.POST, Contants.UPLOAD_IMAGE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("file_sdk_path", CachePath);
				params.put("image_index", String.valueOf(4));
				params.put("user_id", SpUtil.getString("user_id", ""));
				params.put("access_token", SpUtil.getString("access_token", ""));
				httpImage.doSend(params);
			} catch (Exception e) {
				Toast.makeText(this, "图片处理失败，请重新拍照", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请先点击拍照按钮拍摄照片", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Written by createImageFile each time the camera is launched and read back when its result
	 * arrives.
	 */
	private String mCurrentPhotoPath;

	/**
	 * The camera is told to write the full image into a new album file; if creating that file
	 * throws, the stack trace is printed and the camera is not started.
	 */
	private void takePhoto() {

		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private File createImageFile() throws IOException {
		// Uses a new timestamp on each call, unlike the fixed name used for the shrunk copy.
		File image = new File(PictureUtil.getAlbumDir(), ImageFileName());
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	// 进入相册获取照片
	private void takePicture() {
		// ACTION_PICK over external images lets the user choose one existing picture.
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
	}

	// 图片名称 时间命名
	private String ImageFileName() {
		// Second resolution only: a call at 14:03:07 yields "..._140307.jpg", and two calls within
		// the same second give the same name.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		String imageFileName = timeStamp + ".jpg";
		return imageFileName;
	}

	// 磅单号：7-15位字母或数字
	public boolean isVoucherNum(String voucherNum) {
		// Exactly 7 to 15 ASCII letters or digits: "AB12345" passes, "AB1234" (6 chars) and
		// "AB-12345" fail.
		String regex = "^[A-Za-z0-9]{7,15}$";
		if (TextUtils.isEmpty(voucherNum))
			return false;
		else
			return voucherNum.matches(regex);
	}

	// 重量：最多3位整数、2位小数，且不超过200
	public boolean checkWeight(String weight) {
		// The pattern allows 1 to 3 integer digits and an optional 1 or 2 decimals, then the value
		// must be at most 200: "200" and "007.5" pass, "200.01" matches the pattern but fails the
		// range, "12.345" and ".5" fail the pattern.
		String regex = "^[0-9]{1,3}(\\.[0-9]{1,2}){0,1}$";
		boolean res = false, prop = false;
		if (!TextUtils.isEmpty(weight) && weight.matches(regex)) {
			res = true;
		}
		if (res) {
			float num = Float.parseFloat(weight);
			if (num <= 200) {
				prop = true;
			}
		}
		return prop;
	}

	/**
	 * Reads the "progress" extra (0 when absent) and forwards it as a PROGRESS_INDEX message so
	 * the text update runs on the handler's thread.
	 */
	BroadcastReceiver broad = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Message msg = new Message();
			int progress = intent.getIntExtra("progress", 0);
			msg.obj = progress;
			msg.what = PROGRESS_INDEX;

			LogUtils.e("BroadcastReceiver===progress=" + progress);

			handler.sendMessage(msg);
		}
	};
	/**
	 * Created with the activity on the main thread, so progress text is set on the main looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.obj == null)
				return;

			if (PROGRESS_INDEX == msg.what) {
				// -2 marks a failed upload; any other value is shown as the raw number.
				if ((Integer) msg.obj == -2) {
					progress.setText("上传有误！");
				} else {
					LogUtils.e("handler=msg.obj=" + msg.obj);
					progress.setText("" + msg.obj);
				}
			}

		}
	};

	int flag = 4;

}
