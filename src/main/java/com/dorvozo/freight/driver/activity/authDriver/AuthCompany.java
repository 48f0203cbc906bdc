/*
 * Collects a company's certification details and three photos (business licence, visiting card,
 * shop front), then posts them to POST_COMPANY_AUTH. Tapping a photo sets flag to its slot, 1 to
 * 3, and opens a popup. The camera or gallery result is shown in that slot, written as a JPEG
 * under saveDir and passed to upload, which stores the returned file id under "path" plus the
 * slot. pickList records which slots show a picture. The submit handler checks the five text
 * fields in order, reads path1 to path3, and sends only when all three slots are filled.
 */
package com.dorvozo.freight.driver.activity.authDriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.speech.util.UploadImgTask;
import com.dorvozo.freight.utils.PictureUtil;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elrotro.freight.hud.ProgressHUD;
import com.elrotro.freight.ui.actionSheet.ActionSheet;
import com.elrotro.freight.ui.actionSheet.ActionSheetItem;
import com.elrotro.freight.ui.actionSheet.ActionSheetReceiverActivity;
import com.elrotro.freight.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 认证界面.
 *
 */
public class AuthCompany extends ActionSheetReceiverActivity implements ActionSheet.ActionSheetListener,
		OnCancelListener, OnClickListener {
	private Context mContext;
	public ProgressDialog progressDialog;
	private ProgressHUD mHud;
	/**
	 * TextView的显示
	 */
	private TextView title;
	/**
	 * ImageView 返回按钮
	 */
	private ImageView left_btn;
	/**
	 * 保存按钮
	 */
	private TextView right_btn;
	/**
	 * 认证状态
	 */
	private int mAuthState;
	/**
	 * 隐藏的控件
	 */
	private TextView alwayscitylistgone;

	/**
	 * 营业执照图片
	 */
	private ImageView mbusiness_license_card_photo;
	/**
	 * 名片图片
	 */
	private ImageView mvisiting_card_photo;
	/** 门店门头照片 */
	private ImageView mshop_signs_photo;

	/**
	 * 更改图片
	 */
	private int mChangeWhich;
	/**
	 * Review states that showAuthHint maps from mAuthState; any other value leaves its hint null.
	 */
	private final static int FDDriverAuthStateIncomplete = 1;
	private final static int FDDriverAuthStateWait = 2;
	private final static int FDDriverAuthStatePermit = 3;
	private final static int FDDriverAuthStateDeny = 4;
	private String saveDir;
	/**
	 * Request codes and action-sheet item ids are separate number spaces, so ACTION_SELECT_PHOTO
	 * and CHOOSE_PICTURE can both be 2: item ids return through onClickItem and request codes
	 * through onActivityResult.
	 */
	private final static int REQUEST_TAKE_PHOTO = 0;
	private final static int ACTION_CAPTURE_PHOTO = 1;
	private final static int ACTION_SELECT_PHOTO = 2;
	private final static int CHOOSE_PICTURE = 2;
	private final static int RESULT_CAPTURE_IMAGE = 3;
	private final static int RESULT_LOAD_IMAGE = 4;

	private static final String TAG = "MainActivity";

	/**
	 * Set by createImageFile before the camera starts; save reads it and only shows a toast while
	 * it is null.
	 */
	private String mCurrentPhotoPath;
	/** 认证缓存数据 */
	private String mSharedName = "AuthDriverCache";
	/** 存放营业执照图片缓存地址 **/
	private String mbusiness_license_card_photoCache = "business_license_card_photo";
	/** 保存营业执照文件id **/
	private String mbusiness_license_card_photoFile_id = "";

	/** 存放名片图片缓存地址 **/
	private String mvisiting_card_photoCache = "visiting_card_photo";
	/** 保存名片文件id **/
	private String mvisiting_card_photoFile_id = "";

	/** 存放门店门头照片缓存地址 **/
	private String mshop_signs_photoCache = "shop_signs_photo";
	/** 保存门店门头照片文件id **/
	private String mshop_signs_photoFile_id = "";

	/**
	 * 选择地址的控件
	 */
	private TextView cititext;

	/**
	 * Assigned only by createImageCacheFile.
	 */
	private String CachePath;
	/**
	 * popupWindow的view
	 */
	private View popupView;
	/**
	 * 获取到LayoutInfaltor
	 */
	private LayoutInflater inflater;
	/**
	 * popupWindow选择拍照
	 */
	private TextView Photograph;
	/**
	 * popupWindow选择相册
	 */
	private TextView SelectPhoto;
	/**
	 * popupWindow选择取消
	 */
	private TextView cancleButton;

	/**
	 * popupWindow本身
	 */
	private PopupWindow popupProvince;
	/**
	 * 点击的图片
	 */
	private int flag = 0;

	/**
	 * 企业名称
	 */
	private EditText company_name;
	private Button back;
	/**
	 * 申请取消按钮
	 */
	private Button cancel;
	/**
	 * 提交司机修改信息按钮
	 */
	private Button submitperson;
	/**
	 * 提交货主修改信息按钮
	 */
	private Button submitdriver;
	/**
	 * 修改按钮
	 */
	private Button redact;
	/**
	 * 图片文件名
	 */
	private String name;
	/**
	 * 选择图片判断图片是否存在
	 */
	private boolean isHavePhoto = false;

	private Button mSubmitButton;
	private EditText company_address;
	private EditText company_boss;
	private EditText company_phone_number;
	private LinearLayout submitbtlayout;
	private EditText business_license_card;

	/**
	 * 初始化数据
	 */

	@Override
	// 初始化界面
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_authcompanymain);
		mContext = this;
		// Runs after setContentView so that the injected views exist in the installed layout.
		ViewUtils.inject(this);
		// Ids left by another screen's uploads must not pass for this form's photos.
		SpUtil.ImageInfo.remove("path1");
		SpUtil.ImageInfo.remove("path2");
		SpUtil.ImageInfo.remove("path3");
		// 初始化参数
		pickList = new HashSet<String>();

		// The name is fixed once here, so every picture this screen writes to saveDir goes to the
		// same file and replaces the one before.
		name = ImageFileName();
		saveDir = Environment.getExternalStorageDirectory() + "/56Cache/";
		// initView must come first, because initListener and the submit listener below dereference
		// the views it looks up.
		initView();
		initListener();
		submitbtlayout.setOnClickListener(new OnClickListener() {
			// These are fields of the listener, so the ids read on one tap are held until the next
			// tap.
			String file_savePath1, file_savePath2, file_savePath3;

			@Override
			public void onClick(View v) {
				final Map<String, String> params;
				Context context;
				context = AuthCompany.this;
				params = new HashMap<String, String>();

				// Credentials come from SpUtil, and an absent value is sent as an empty string.
				params.put("user_id", SpUtil.getString("user_id", ""));
				params.put("access_token", SpUtil.getString("access_token", ""));

				// 企业名称
				String company_name_str = company_name.getText().toString().trim();
				// The fields are checked in turn: the first one that is empty after trimming shows
				// a toast and returns, so nothing is sent and later fields are not checked.
				if (company_name_str.length() == 0) {
					Toast.makeText(context, "请输入企业名称", Toast.LENGTH_LONG).show();
					return;
				} else {
					params.put("company_name", company_name_str);
				}
				// 公司所在地
				String company_address_str = company_address.getText().toString().trim();
				if (company_address_str.length() == 0) {
					Toast.makeText(context, "请输入公司所在地", Toast.LENGTH_LONG).show();
					return;
				} else {
					params.put("company_address", company_address_str);
				}
				// 负责人
				String company_boss_str = company_boss.getText().toString().trim();
				if (company_boss_str.length() == 0) {
					Toast.makeText(AuthCompany.this, "请输入负责人姓名", Toast.LENGTH_LONG).show();
					return;
				} else {
					params.put("company_boss", company_boss_str);
				}

				// 联系人电话
				String company_phone_number_str = company_phone_number.getText().toString().trim();
				if (company_phone_number_str.length() == 0) {
					Toast.makeText(context, "请输入联系人电话", Toast.LENGTH_LONG).show();
					return;
				} else {
					params.put("company_phone", company_phone_number_str);
				}
				// 营业执照
				String business_license_card_str = business_license_card.getText().toString().trim();
				if (business_license_card_str.length() == 0) {
					Toast.makeText(AuthCompany.this, "请输入营业执照号", Toast.LENGTH_LONG).show();
					return;
				} else {
					params.put("business_license_card", business_license_card_str);

					/**
					 * 将上传到服务器的图片返回值解析出来并传给服务器
					 */
					// The uploads keep the plain file id under path1..path3.
					file_savePath1 = SpUtil.ImageInfo.get("path1");
					file_savePath2 = SpUtil.ImageInfo.get("path2");
					file_savePath3 = SpUtil.ImageInfo.get("path3");

					// The values are whatever upload has stored under path1 to path3 since
					// onCreate removed those keys; slot 1 maps to the licence, 2 to the visiting
					// card and 3 to the shop sign.
					params.put("business_license_card_photo", file_savePath1);
					params.put("visiting_card_photo", file_savePath2);
					params.put("shop_signs_photo", file_savePath3);

				}
				// The check counts slots that show a picture; when it fails, the params built
				// above are dropped.
				if (pickList.size() != 3) {
					Toast.makeText(AuthCompany.this, "请提交图片！", Toast.LENGTH_LONG).show();
				} else {
					// 发起请求

					HttpData httpData = new HttpData(AuthCompany.this);
					// HttpData sends the map as a POST to POST_COMPANY_AUTH and reports back
					// through this callback.
					httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.POST_COMPANY_AUTH, new HttpBase.HttpCallBack() {
						@Override
						public void onSuccess(RpcResult rpcResult) {

							// Only a "result" of "0" gives the success toast; any other result
							// shows nothing, and onError below does nothing either.
							if (rpcResult.getDatabody().get("result").toString().equals("0")) {
								Toast.makeText(AuthCompany.this, "认证提交成功", Toast.LENGTH_SHORT).show();

							}

						}

						@Override
						public void onFailure(HttpException exception, String error) {
							Toast.makeText(AuthCompany.this, "提交认证信息失败", Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onError(RpcResult rpcResult) {

						}
					});
					httpData.doSend(params, true);
					
				}

			}
		});

	}

	/**
	 * 设置单机监听个界面的弹出，取消
	 */
	private void initListener() {
		// The back image only closes the activity.
		left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// 点击弹出窗口选择证件照

		mbusiness_license_card_photo.setOnClickListener(this);
		// The activity's onClick tells the three photo views apart by view id and sets flag to 1,
		// 2 or 3 before opening the picker popup.
		mvisiting_card_photo.setOnClickListener(this);
		mshop_signs_photo.setOnClickListener(this);

	}

	/**
	 * 初始化所有的控件
	 */
	private void initView() {
		// 初始化imageview
		mbusiness_license_card_photo = (ImageView) findViewById(R.id.business_license_card_photo);
		mvisiting_card_photo = (ImageView) findViewById(R.id.visiting_card_photo);
		mshop_signs_photo = (ImageView) findViewById(R.id.shop_signs_photo);

		// 初始化TextView
		// actionbar的中的控件
		title = (TextView) findViewById(R.id.title);
		title.setText("司机认证");
		left_btn = (ImageView) findViewById(R.id.left_btn);
		right_btn = (TextView) findViewById(R.id.right_btn);

		// The whole layout, not a button inside it, receives the submit click that onCreate
		// registers.
		submitbtlayout = (LinearLayout) findViewById(R.id.submitbtlayout);

		// 其他控件
		company_name = (EditText) findViewById(R.id.company_name);
		company_boss = (EditText) findViewById(R.id.company_boss);
		business_license_card = (EditText) findViewById(R.id.company_license);
		company_address = (EditText) findViewById(R.id.company_address);
		company_phone_number = (EditText) findViewById(R.id.company_phone_number);

		// 获取到LayoutInflator
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 组装营业执照图片的上传参数
	 * 
	 * @param CardUri
	 *            图片路径
	 */
	public void business_license_card_photoUpLoad(final String CardUri) {
		File driverCard = null;
		driverCard = new File(CardUri);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", SpUtil.getString("user_id", ""));
		params.addBodyParameter("access_token", "");
		try {
			params.addBodyParameter("file", driverCard);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 组装名片图片的上传参数
	 * 
	 * @param CardUri
	 *            图片路径
	 */
	public void visiting_card_photoUpLoad(final String CardUri) {
		File Card = null;
		Card = new File(CardUri);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", SpUtil.getString("user_id", ""));
		params.addBodyParameter("access_token", "");
		try {
			params.addBodyParameter("file", Card);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 组装门店门头照片的上传参数
	 * 
	 * @param CardUri
	 *            图片路径
	 */
	public void shop_signs_photoUpLoad(final String CardUri) {
		File Card = null;
		Card = new File(CardUri);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", SpUtil.getString("user_id", ""));
		params.addBodyParameter("access_token", "");
		try {
			params.addBodyParameter("file", Card);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 弹出选择图片来源的菜单
	 */
	private void changeImage() {
		// ActionSheet.popup gets this activity as its listener, so the chosen item's id comes back
		// through onClickItem.
		ArrayList<ActionSheetItem> asiList = new ArrayList<ActionSheetItem>();
		asiList.add(new ActionSheetItem(ACTION_CAPTURE_PHOTO, "手机拍照"));
		asiList.add(new ActionSheetItem(ACTION_SELECT_PHOTO, "从图片库中选择"));
		ActionSheet.popup(this, this, "", asiList);
	}

	@Override
	public void onClickItem(int itemId) {
		// Any other item id is ignored.
		if (ACTION_CAPTURE_PHOTO == itemId) {
			capturePhoto();
		} else if (ACTION_SELECT_PHOTO == itemId) {
			selectPhoto();
		}
	}

	/**
	 * Capture photo
	 */
	private void capturePhoto() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file sits in the app storage dir and is named by mChangeWhich (0 gives
		// auth_driver_0.jpg), so each capture for the same value replaces the last.
		File out = new File(FileUtils.getStorageFilesDir(this, null) + "/auth_driver_" + mChangeWhich + ".jpg");
		Uri uri = Uri.fromFile(out);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
	}

	private HashSet<String> pickList;

	/**
	 * Select Photo
	 */
	private void selectPhoto() {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		innerIntent.setType("image/*");
		// The chooser wraps ACTION_GET_CONTENT so the user picks the app that supplies the image;
		// the result returns with RESULT_LOAD_IMAGE.
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, RESULT_LOAD_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The action sheet's choice is delivered by the parent (to onClickItem); its results are
		// not pictures.
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_TAKE_PHOTO is 0 and CHOOSE_PICTURE is 2; every other request code below the
		// action sheet's is treated as a gallery pick and read through data.getData().
		if (requestCode == REQUEST_TAKE_PHOTO) {
			// A cancelled or failed capture deletes the file that createImageFile named.
			if (resultCode == RESULT_OK) {
				save(flag);
			} else {
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
		} else if (requestCode < ACTION_SHEET_MIN_ITEM_ID) {
			if (resultCode == RESULT_OK) {
				// 图片路径地址和图片
				String[] proj = { MediaStore.Images.Media.DATA };

				getContentResolver();

				// On a gallery result data is expected to carry a content Uri; the cursor row's
				// DATA column supplies the file path used for decoding. A provider that gives no
				// cursor, no row or no such column gives no path, and no picture.
				Uri imgUri = data.getData();

				Cursor cursor = getContentResolver().query(imgUri, proj, null, null, null);
				String path = null;
				if (cursor != null) {
					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (column_index >= 0 && cursor.moveToFirst()) {
						path = cursor.getString(column_index);
					}
					cursor.close();
				}
				if (path == null) {
					Toast.makeText(AuthCompany.this, "无法读取图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Bitmap bitmap = PictureUtil.getSmallBitmap(path);
				// A flag of 0 or any other unmatched value shows nothing and leaves pickList
				// unchanged, yet the file below is still written and uploaded with slot 0, so its
				// id lands under "path0", which submit never reads.
				switch (flag) {
				case 1:
					pickList.add("1");
					mbusiness_license_card_photo.setImageBitmap(bitmap);
					break;
				case 2:
					pickList.add("2");
					mvisiting_card_photo.setImageBitmap(bitmap);
					break;
				case 3:
					pickList.add("3");
					mshop_signs_photo.setImageBitmap(bitmap);
					break;
				}
				// mkdir creates only the last directory level, and a write failure is swallowed by
				// the catch below, which also skips the upload.
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdir();
				}
				File imageFile = new File(saveDir, name);
				try {
					FileOutputStream out = new FileOutputStream(imageFile);
					// Quality 100 is the highest JPEG setting that Bitmap.compress accepts.
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						out.flush();
						out.close();
					}
					upload(imageFile.getAbsolutePath(), flag);
				} catch (Exception e) {

				}
			}
		}
	}

	/** Sends a saved picture to UPLOAD_IMAGE; the file id it gets is kept as "path" + its slot. */
	private void upload(String path, final int slot) {
		// The task gets the path, the endpoint, the user id and the token. The slot becomes the
		// key suffix: slot 2 stores its id under "path2", which submit sends as
		// visiting_card_photo.
		new UploadImgTask(null, slot, new UploadImgTask.UploadCallBack() {
			@Override
			public void onSuccess(RpcResult result) {
				// A body without file_id leaves any earlier id for that slot in place.
				if (result.getDatabody() != null && result.getDatabody().get("file_id") != null) {
					SpUtil.ImageInfo.put("path" + slot, result.getDatabody().get("file_id").toString());
				}
			}
		}).execute(path, Contants.UPLOAD_IMAGE, SpUtil.getString("user_id", ""), SpUtil.getString("access_token", ""));
	}

	/**
	 * Camera path: decodes the photo at mCurrentPhotoPath, draws the launcher icon onto it as a
	 * watermark, shows it in the slot given by flag, then writes and uploads it the same way as a
	 * gallery pick.
	 */
	private void save(int flag) {
		if (mCurrentPhotoPath != null) {
			try {
				Bitmap bm = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				InputStream is = getResources().openRawResource(R.drawable.ic_launcher);
				Bitmap mBitmap = BitmapFactory.decodeStream(is);
				Bitmap newbm = PictureUtil.createWaterMaskImage(this, bm, mBitmap);

				switch (flag) {
				case 1:
					pickList.add("1");
					mbusiness_license_card_photo.setImageBitmap(newbm);

					break;
				case 2:
					pickList.add("2");
					mvisiting_card_photo.setImageBitmap(newbm);
					break;
				case 3:
					pickList.add("3");
					mshop_signs_photo.setImageBitmap(newbm);
					break;

				}
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdir();
				}
				File imageFile = new File(saveDir, name);
				try {
					FileOutputStream out = new FileOutputStream(imageFile);
					if (newbm.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						out.flush();
						out.close();
						bm.recycle();
					}
					upload(imageFile.getAbsolutePath(), flag);
					// The save directory and the original camera file are each passed to
					// galleryAddPic.
					PictureUtil.galleryAddPic(this, saveDir);
				} catch (Exception e) {

				}
				PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
				Toast.makeText(AuthCompany.this, "OK" + bm.getByteCount(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				// Failures in any step above are only logged under TAG.
				Log.e(TAG, "error", e);
			}
		} else {
			Toast.makeText(AuthCompany.this, "请先点击拍照按钮拍摄照片", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the DATA column of the first row; getColumnIndexOrThrow throws
	 * IllegalArgumentException when the provider has no such column.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * 调用相机拍照
	 */
	private void takePhoto() {
		// createImageFile records the target path in mCurrentPhotoPath before the camera starts,
		// because save needs it later; an IOException stops the launch.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 从相册选取图片
	 */
	private void takePicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Unlike selectPhoto, no chooser is used here; the result returns with CHOOSE_PICTURE.
		startActivityForResult(intent, CHOOSE_PICTURE);
	}

	/**
	 * 在相册目录下创建图片文件并记录其路径
	 * 
	 * @return 图片文件
	 * @throws IOException
	 */
	private File createImageFile() throws IOException {
		// Only builds the File object and records its path; nothing is created on disk here.
		File image = new File(PictureUtil.getAlbumDir(), ImageFileName());
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * 获得OutCache文件
	 * 
	 * @return 缓存图片文件
	 */
	private File createImageCacheFile() {
		// Same as createImageFile, but in the album cache dir, and it records CachePath instead.
		File imageCache = new File(PictureUtil.getAlbumCacheDir(), ImageFileName());
		CachePath = imageCache.getAbsolutePath();
		return imageCache;
	}

	/**
	 * 用当前时间生成图片文件名
	 * 
	 * @return 图片文件名
	 */
	private String ImageFileName() {
		// The timestamp has one-second resolution, so two names made in the same second are equal.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		String imageFileName = timeStamp + ".jpg";
		return imageFileName;
	}

	/**
	 * 显示认证状态提示
	 */
	private void showAuthHint() {
		// mAuthState values 1 to 4 pick a hint; any other value leaves hintString null.
		String hintString = null;

		switch (mAuthState) {

		case FDDriverAuthStateIncomplete:
			hintString = "提示：请提交您的资料";
			break;
		case FDDriverAuthStateWait:
			hintString = "提示：您的资料正在等待审核";
			break;
		case FDDriverAuthStatePermit:
			hintString = "提示：您的资料已通过审核，重新提交资料需重新等待审核";
			break;
		case FDDriverAuthStateDeny:
			hintString = "提示：您的资料未通过审核，请重新提交资料";
			break;

		}

		Toast.makeText(this, hintString, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 存储到SharedPreferences
	 */
	private void storeInfo(String name, String value) {

		// commit writes synchronously, before the method returns.
		SharedPreferences mySharedPreferences = getSharedPreferences(mSharedName, Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(name, value);
		editor.commit();
	}

	/**
	 * 获取SharedPreference
	 * 
	 * @return 存储的值，为空时返回null
	 */
	private String getInfo(String name) {
		String value = null;
		SharedPreferences mySharedPreferences = getSharedPreferences(mSharedName, Activity.MODE_PRIVATE);
		// An empty stored string reads back as null, the same as a missing key.
		String s = mySharedPreferences.getString(name, "");
		if (!s.equals("")) {
			value = s;
		}
		return value;
	}

	/**
	 * Nothing happens when a dialog that uses this listener is cancelled.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * popupwindow中的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Serves both the three photo views and the popup's three texts, since initListener and
		// initPicSelect register this activity on them.
		switch (v.getId()) {
		case R.id.business_license_card_photo:
			// 选择营业执照照片
			flag = 1;
			/**
			 * PopupWindow的初始化
			 */
			initPicSelect();
			break;
		case R.id.visiting_card_photo:
			// 选择名片照片
			flag = 2;
			/**
			 * PopupWindow的初始化
			 */
			initPicSelect();
			break;
		case R.id.shop_signs_photo:
			// 选择门头照片
			flag = 3;
			/**
			 * PopupWindow的初始化
			 */
			initPicSelect();
			break;
		// The camera choice keeps flag as the photo tap set it, so the result lands in that slot.
		case R.id.Photograph:
			takePhoto();
			popupProvince.dismiss();
			break;
		case R.id.SelectPhoto:
			takePicture();
			popupProvince.dismiss();

			break;
		case R.id.cancleButton:
			popupProvince.dismiss();
			break;
		}
	}

	/**
	 * 初始化popupWindow选择图片
	 */
	private void initPicSelect() {
		// 加载popupWindow的布局
		popupView = inflater.inflate(R.layout.select_pic_layout, null);
		// 初始化popupWindow
		popupProvince = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 设置popupWindow的背景颜色
		popupProvince.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 初始化拍照 ， 相册 ， 取消等选择文字
		Photograph = (TextView) popupView.findViewById(R.id.Photograph);
		SelectPhoto = (TextView) popupView.findViewById(R.id.SelectPhoto);
		cancleButton = (TextView) popupView.findViewById(R.id.cancleButton);
		// 设置点击事件
		Photograph.setOnClickListener(this);
		// Each call builds a new full-screen, focusable window and replaces popupProvince; the
		// popup's texts route back to onClick, which dismisses the window made by the latest call.
		SelectPhoto.setOnClickListener(this);
		cancleButton.setOnClickListener(this);
		// 显示popupWindow的位置
		popupProvince.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
