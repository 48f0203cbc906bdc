/*
 * Shows the user's avatar and replaces it with a new picture. A tap on the image or the change
 * link opens a full-screen sheet. The camera path writes to a timestamped file in the album
 * directory; the gallery path turns the picked content URI into a file path. onActivityResult
 * passes either path to upload, which downscales the picture, writes a cached JPEG and sends it
 * with UploadImgTask. The shown avatar changes only when the server reports success.
 */
package com.dorvozo.freight.driver.activity.authDriver;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.speech.util.UploadImgTask;
import com.dorvozo.freight.utils.PictureUtil;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人信息: shows the avatar and name MineFragment passes (extras headImage, username) and
 * replaces the avatar with a photo from the camera or the gallery, uploaded as is_avatar.
 */
public class PersonmodificationActivity extends Activity implements View.OnClickListener {

	/**
	 * These request codes tell the camera result from the gallery result in onActivityResult.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int CHOOSE_PICTURE = 2;

	private ImageView imgHead;
	private TextView tvUploadState;
	private PopupWindow popupPic;
	private String mCurrentPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personmodification);
		imgHead = (ImageView) findViewById(R.id.img_head);
		tvUploadState = (TextView) findViewById(R.id.tv_upload_state);
		// The avatar arrives as a Bitmap extra; when it is absent, the layout's default image
		// stays.
		Bitmap headImage = (Bitmap) getIntent().getParcelableExtra("headImage");
		if (headImage != null) {
			imgHead.setImageBitmap(headImage);
		}
		CharSequence username = getIntent().getCharSequenceExtra("username");
		((TextView) findViewById(R.id.tv_username)).setText(username == null ? "" : username);

		findViewById(R.id.left_btn).setOnClickListener(this);
		imgHead.setOnClickListener(this);
		findViewById(R.id.tv_change_head).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.img_head:
		case R.id.tv_change_head:
			showPicSelect();
			break;
		// These three ids belong to the popup's views, which use this activity as their listener,
		// so popupPic is already set when these cases run.
		case R.id.Photograph:
			popupPic.dismiss();
			takePhoto();
			break;
		case R.id.SelectPhoto:
			popupPic.dismiss();
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, CHOOSE_PICTURE);
			break;
		case R.id.cancleButton:
			popupPic.dismiss();
			break;
		default:
			break;
		}
	}

	/** The camera / gallery / cancel sheet that the certification screens use. */
	private void showPicSelect() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.select_pic_layout, null);
		popupPic = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The sheet covers the whole screen over a translucent dark backdrop and is focusable, so
		// it takes the back key.
		popupPic.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popupView.findViewById(R.id.Photograph).setOnClickListener(this);
		popupView.findViewById(R.id.SelectPhoto).setOnClickListener(this);
		popupView.findViewById(R.id.cancleButton).setOnClickListener(this);
		popupPic.showAtLocation(imgHead, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void takePhoto() {
		File file = new File(PictureUtil.getAlbumDir(), imageFileName());
		// The path is kept because the camera writes to EXTRA_OUTPUT and returns no path of its
		// own; onActivityResult reads it back.
		mCurrentPhotoPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				path = mCurrentPhotoPath;
			} else if (mCurrentPhotoPath != null) {
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
		} else if (requestCode == CHOOSE_PICTURE && resultCode == RESULT_OK && data != null) {
			String[] proj = { MediaStore.Images.Media.DATA };
			// The DATA column gives a file path for the picked image. A null cursor or an empty
			// result leaves path null, and then nothing is uploaded.
			Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
		}
		// A null path here, from a cancel, an empty pick or an unknown request code, ends the flow
		// without uploading.
		if (path != null) {
			upload(path);
		}
	}

	/** Downscales the photo into the cache and sends it to UPLOAD_IMAGE as the avatar. */
	private void upload(String path) {
		// getSmallBitmap decodes a reduced-size copy; null means the file could not be read, and
		// the user is told.
		final Bitmap bitmap = PictureUtil.getSmallBitmap(path);
		if (bitmap == null) {
			ToastUtils.showToast("无法读取图片");
			return;
		}
		// Every upload overwrites the same cache file, avatar.jpg, at JPEG quality 90.
		File file = new File(getCacheDir(), "avatar.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			ToastUtils.showToast("保存图片失败");
			return;
		}
		// The task reports progress in tvUploadState. A result code above zero counts as success
		// and only then is the new bitmap shown; otherwise the server's message is toasted.
		UploadImgTask task = new UploadImgTask(tvUploadState, 0, new UploadImgTask.UploadCallBack() {
			@Override
			public void onSuccess(RpcResult result) {
				if (result.getCode() > 0) {
					imgHead.setImageBitmap(bitmap);
					ToastUtils.showToast("头像修改成功");
				} else {
					tvUploadState.setText("上传失败");
					ToastUtils.showToast(result.getMessage());
				}
			}
		});
		// Arguments are passed in this order: file path, upload URL, user id, token, and "true"
		// for is_avatar.
		task.execute(file.getAbsolutePath(), Contants.UPLOAD_IMAGE, SpUtil.getString("user_id", ""),
				SpUtil.getString("access_token", ""), "true");
	}

	private String imageFileName() {
		// Names go down to the second, so two shots taken in the same second get the same file
		// name.
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}
}
