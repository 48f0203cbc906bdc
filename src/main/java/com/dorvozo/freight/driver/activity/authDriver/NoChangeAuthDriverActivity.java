/*
 * Runs the driver-authentication screen: it fetches the account's auth info, keeps the returned
 * image ids in SpUtil.ImageInfo and loads thumbnails into the two license image views. Picking a
 * card sets flag to 2 or 3 and opens a popup that starts the camera or the gallery.
 * onActivityResult then routes the result by flag: it shows a downscaled bitmap, writes a JPEG
 * under saveDir and uploads it. Upload progress arrives as a broadcast, registered in onCreate and
 * unregistered in onDestroy, and a Handler writes it to the progress text. authListPost gathers
 * the card numbers that have an image shown.
 */
package com.dorvozo.freight.driver.activity.authDriver;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.UserCenterActivity;
import com.dorvozo.freight.driver.bean.UserDriver;
import com.dorvozo.freight.driver.other.WheelView;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.http.HttpImage;
import com.dorvozo.freight.speech.util.LogUtils;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.speech.util.UploadImgTask;
import com.dorvozo.freight.utils.ImageUtil;
import com.dorvozo.freight.utils.PictureUtil;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elrotro.freight.hud.ProgressHUD;
import com.elrotro.freight.ui.actionSheet.ActionSheet;
import com.elrotro.freight.ui.actionSheet.ActionSheetReceiverActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Serves as its own click listener for the picture popup, the wheel confirm buttons and the length
 * buttons, and as the action-sheet and dialog-cancel listener. Its onClickItem and onCancel bodies
 * are empty.
 */
public class NoChangeAuthDriverActivity extends ActionSheetReceiverActivity
        implements ActionSheet.ActionSheetListener, DialogInterface.OnCancelListener, View.OnClickListener {
    private static final String TAG = "MainActivity";

    /**
     * The camera request code; onActivityResult sends it to save. Any other code below
     * ACTION_SHEET_MIN_ITEM_ID, such as CHOOSE_PICTURE, takes the gallery branch.
     */
    private static final int REQUEST_TAKE_PHOTO = 0;
    private static final int CHOOSE_PICTURE = 2;

    private Uri mAvatarUri = null;
    private Uri mDriverCardUri = null;
    private Uri mTruckCardUri = null;
    private Uri mTrafficCardUri = null;
    private Uri mCertificateCardUri = null;
    /**
     * Set by createImageFile just before the camera starts, and read by save and by the cancel
     * path in onActivityResult; null means no camera file was prepared.
     */
    private String mCurrentPhotoPath;
    /**
     * Absolute path of the JPEG that save last wrote; it is stored under a flag-dependent SpUtil
     * key and sent as file_sdk_path.
     */
    private String CachePath;

    private ImageView mDriverCardView;
    private ImageView mTruckCardView;

    private ProgressHUD mHud;
    private HttpUtils httpUtils;

    private String mSharedName = "AuthDriverCache";
    private String mDriverCardViewCache = "DriverCard";
    private String mDriverCardFile_id = "";
    private String mTruckCardViewCache = "TruckCard";
    private String mTruckCardFile_id = "";
    private String mAvatarViewCache = "Avatar";
    private String mRealnameViewCache = "RealnameCache";
    private String mTruckTypeViewCache = "TruckTypeCache";
    private String mTruckNumberViewCache = "TruckNumberCache";
    private String mTruckLoadViewCache = "TruckLoadCache";

    private HashSet<String> authListBind;
    /**
     * Holds card numbers as strings ("2", "3") once an image is shown for them; being a set,
     * repeated adds from the thumbnail loader and the pickers leave one entry.
     */
    private HashSet<String> authListPost;

    private String owner_name_param;
    private String owner_phone_param;
    private String owner_card_param;
    private String driver_license;
    private String driver_card;
    private String id_card_photo;


    /**
     * 标题相关
     */
    private ImageView left_btn;
    private TextView title;
    private TextView right_btn;
    private Button submitbtlayout;
    private Button bindCar_btn;
    private Button mSubmitButton;

    /**
     * 判断是哪张图片
     */

    int flag = 0;
    int index = 0;
    long lastClick;
    TextView progress;
    public ProgressDialog progressDialog;
    private LinearLayout ll_driver_bindcar;
    /**
     * The Message.what tag shared by the broadcast receiver and the handler; handleMessage ignores
     * messages with any other tag.
     */
    static int PROGRESS_INDEX = 1;

    /**
     * 弹窗
     */
    private TextView Photograph;
    private TextView SelectPhoto;
    private TextView cancleButton;
    private PopupWindow popupProvince;
    private View popupView;

    /**
     * 为名字定义一个时间戳
     */

    private String name;
    /**
     * 存放路径的文件
     */
    private String saveDir;

    private EditText owner_name;
    private EditText owner_phone;
    private EditText owner_card;

    private Context mContext;
    private LayoutInflater inflater;

    private TextView tv_car_length;
    private UserDriver user;
    private int mAuthState;
    private EditText EtCarNumber;
    private EditText EtCarWeight;
    private TextView TvCarProvince;//车牌简称
    private TextView TvCarType;//车类型
    private PopupWindow popup_type;
    private View popupView_type;


    private TextView lengthCancel;
    private TextView lengthSure;
    private TextView typeSure;
    private TextView typeCancel;

    private TextView alwayscitylistgone;

    private TextView cititext;

    /**
     * Type names mapped to small ints; only the keys are read, by the type wheel's confirm
     * handler.
     */
    private Map<String, Integer> category_type;

    /**
     * Lengths per type, padded with spaces for wheel display and shown on tv_car_length as they
     * are; each key must equal a category_type key, because the type confirm looks lengths up by
     * the chosen model.
     */
    private Map<String, String[]> category_length;

    /**
     * Starts as the first type's list and is replaced when a type is confirmed, so a length-wheel
     * index is read against whichever type was confirmed last.
     */
    private String[] selected_lengths;
    private WheelView wl_other_length;
    private WheelView wl_other_type;
    /**
     * Chooses which wheel tv_type_sure reads: true takes the type wheel, false the length wheel.
     */
    private boolean isTypeWL = false;
    private EditText truck_length;
    private EditText truck_load;
    private TextView truck_model;
    private EditText truck_number;
    private LinearLayout ll_driver_info;
    private LinearLayout llCarProvince;

    /**
     * initView runs before initData because the auth-info callback writes into the image views,
     * and before the receiver is registered because the handler writes to the progress text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_driver);

        mContext = this;
        httpUtils = new HttpUtils();
        authListBind = new HashSet<String>();
        authListPost = new HashSet<String>();

        // Picked once, so every picture saved by this activity instance goes to the same file in
        // saveDir, and each write truncates the one before.
        name = ImageFileName();
        saveDir = Environment.getExternalStorageDirectory() + "/56Cache/";

        initView();
        // This registration is paired with unregisterReceiver in onDestroy; both use the same
        // broad field.
        IntentFilter filter = new IntentFilter("com.56kuaiche.uploadgoods");
        registerReceiver(broad, filter);

        initData();

        // The keys of category_type are shown on the type wheel. Because it is a HashMap,
        // iteration order is not insertion order, so the wheel index does not follow the 0, 1, 2
        // values.
        category_type = new HashMap<String, Integer>();
        category_type.put("半挂车", 0);
        category_type.put("前四后八", 1);
        category_type.put("危货车", 2);

        category_length = new HashMap<String, String[]>();
        category_length.put("半挂车", new String[]{ "  11  ","  11.5  ", "  12  ", "  12.5  ", "  13  "});
        category_length.put("前四后八", new String[]{ "   8   ","   6   ", "  9.6  "});
        category_length.put("危货车", new String[]{"  10   ", "  12   ", "  13  "});
        selected_lengths = category_length.get("半挂车");

        // The submit button is shown grey and has its listener removed, so tapping it does
        // nothing.
        submitbtlayout.setBackgroundColor(Color.GRAY);
        submitbtlayout.setOnClickListener(null);

    }


    /**
     * 初始化数据
     */

    private void initData() {

        // Posts the stored user_id and access_token to AUTH_INFO. onFailure and onError do
        // nothing, so on any failed request the image views stay as the layout left them.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", SpUtil.getString("user_id", ""));
        params.put("access_token", SpUtil.getString("access_token", ""));
        HttpData httpData = new HttpData(mContext);
        httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.AUTH_INFO, new HttpBase.HttpCallBack() {

            @Override
            public void onSuccess(RpcResult rpcResult) {

                // A positive code counts as success; user is replaced with a fresh UserDriver even
                // when the body is null, but images load only from a non-null body.
                if (rpcResult.getCode() > 0) {

                    final Map<String, Object> dataBodyMap = rpcResult.getDatabody();
                    user = new UserDriver();
                    if(dataBodyMap != null) {
                        setUserText(dataBodyMap);
                        setImg();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onError(RpcResult rpcResult) {

            }
        });
        httpData.doSend(params, true);

    }

    /**
     * Copies driver_license and driver_card into user, skipping a missing value and one whose
     * string form is "null", so neither ends up as the text "null" in a file URL.
     */
    public void setUserText(Map<String, Object> dataBodyMap){
        if(dataBodyMap != null) {
            if (dataBodyMap.get("driver_license") != null && !dataBodyMap.get("driver_license").toString().equals("null")) {
                user.setDriver_license(dataBodyMap.get("driver_license").toString());
            }
            if (dataBodyMap.get("driver_card") != null && !dataBodyMap.get("driver_card").toString().equals("null")) {
                user.setDriver_card(dataBodyMap.get("driver_card").toString());
            }
        }

    }

    /**
     * Writes each non-empty id into SpUtil.ImageInfo: id_card_photos to "path0", id_card_photo to
     * "path1", driver_license to "path2", driver_card to "path3". These keys share the "path" +
     * slot form used by the gallery upload callback. It then loads the thumbnails.
     */
    public void  setImg(){
        if (user.getId_card_photo() != null && !user.getId_card_photo().equals("")) {
            SpUtil.ImageInfo.put("path1", user.getId_card_photo());
        }
        if (user.getId_card_photos() != null && !user.getId_card_photos().equals("")) {
            SpUtil.ImageInfo.put("path0", user.getId_card_photos());
        }
        if (user.getDriver_license() != null && !user.getDriver_license().equals("")) {
            SpUtil.ImageInfo.put("path2", user.getDriver_license());
        }

        if (user.getDriver_card() != null && !user.getDriver_card().equals("")) {
            SpUtil.ImageInfo.put("path3", user.getDriver_card());
        }

        loadDriverInfo();

    }









    /**
     * Binds the header, image views, progress text and submit button; the back arrow goes through
     * onBackPressed so both exits behave alike.
     */
    private void initView() {
        progress = (TextView) findViewById(R.id.tv_msg_type);
        mDriverCardView = (ImageView) findViewById(R.id.img_driver_license);
        mTruckCardView = (ImageView) findViewById(R.id.img_run_license);
        title = (TextView) findViewById(R.id.title);

        title.setText("司机认证");
        left_btn = (ImageView) findViewById(R.id.left_btn);
        right_btn = (TextView) findViewById(R.id.right_btn);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        submitbtlayout = (Button) findViewById(R.id.submitbtlayout);

        ll_driver_info=(LinearLayout)findViewById(R.id.ll_driver_info);
        // The photo picker popup (initPicSelect) inflates with it.
        inflater = LayoutInflater.from(this);
    }


    private void initListener() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broad);
    }


    /**
     * Finishes and starts UserCenterActivity, so back always lands on the user center rather than
     * on whatever screen lay underneath.
     */
    @Override
    public void onBackPressed() {


        this.finish();
        Intent intent = new Intent(NoChangeAuthDriverActivity.this, UserCenterActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The action sheet's choice is delivered by the parent (to onClickItem); its results are
        // not pictures.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera shot deletes the temporary file that createImageFile named;
        // a good one goes to save with the current flag.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                save(flag);
            } else {
                PictureUtil.deleteTempFile(mCurrentPhotoPath);
            }
        } else if (resultCode == RESULT_OK && requestCode < ACTION_SHEET_MIN_ITEM_ID) {

            // Gallery result: the picked content Uri is resolved to a file path and handled much
            // like a camera shot, without the watermark.
            getContentResolver();
            Uri imgUri = data.getData();
            String[] proj = {Media.DATA};
            // Gallery picks resolve the file path through the MediaStore DATA column. A provider
            // that gives no cursor, no row or no such column gives no path, and no picture.
            Cursor cursor = getContentResolver().query(imgUri, proj, null, null, null);
            String path = null;
            if (cursor != null) {
                int column_index = cursor.getColumnIndex(Media.DATA);
                if (column_index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
                cursor.close();
            }
            if (path == null) {
                ToastUtils.showToast("无法读取图片");
                return;
            }
            // getSmallBitmap gives a downscaled bitmap, and that smaller version is what is shown
            // and re-encoded, not the full original.
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);

            // Card 2 shows in mTruckCardView and card 3 in mDriverCardView. Any other flag shows
            // nothing, but the file is still written and uploaded.
            switch (flag) {
                case 2:
                    authListPost.add("2");
                    mTruckCardView.setImageBitmap(bitmap);

                    break;
                case 3:
                    authListPost.add("3");
                    mDriverCardView.setImageBitmap(bitmap);

                    break;
            }


            // mkdir creates only the last folder level; if it fails, the FileOutputStream below
            // throws and the catch drops the whole upload.
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File imageFile = new File(saveDir, name);
            try {
                FileOutputStream out = new FileOutputStream(imageFile);
                // JPEG at quality 100; the stream is flushed and closed only when compress reports
                // success.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    out.flush();
                    out.close();
                }
                String filepath = imageFile.getAbsolutePath();

                // flag is copied at start, so the file_id stays with this card even if the user
                // picks another card before the upload finishes.
                final int slot = flag;
                // The upload task gets the slot, the file path, the upload URL and the
                // credentials; on success the callback stores the returned file_id.
                UploadImgTask imgTask = new UploadImgTask(null, slot, new UploadImgTask.UploadCallBack() {

                    @Override
                    public void onSuccess(RpcResult rpcResult) {

                        // The returned file_id goes into SpUtil.ImageInfo as "path" + slot.
                        // Example: flag 3 writes "path3", the same key setImg fills from
                        // driver_card.
                        // A failed send makes no call.
                        if (rpcResult.getDatabody() != null && rpcResult.getDatabody().get("file_id") != null) {
                            SpUtil.ImageInfo.put("path" + slot, rpcResult.getDatabody().get("file_id").toString());
                        }
                    }
                });
                imgTask.execute(filepath, Contants.UPLOAD_IMAGE, SpUtil.getString("user_id", ""),
                        SpUtil.getString("access_token", ""));

                // Asks the media scanner helper to pick up the folder so the saved file appears in
                // the gallery.
                PictureUtil.galleryAddPic(this, saveDir);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Handles a finished camera shot: it downscales the photo, shows a watermarked copy in the
     * view picked by flag and writes the unwatermarked bitmap to saveDir. It then records the path
     * in SpUtil and uploads it through HttpImage, which is given the progress view.
     */
    private void save(int flag) {

        if (mCurrentPhotoPath != null) {
            try {
                Bitmap bm = PictureUtil.getSmallBitmap(mCurrentPhotoPath);


                // 加载水印图片
                InputStream is = getResources().openRawResource(R.drawable.shuiyin);
                // The watermark comes from a raw drawable resource and is combined with bm only
                // for display.
                Bitmap mBitmap = BitmapFactory.decodeStream(is);
                // 创建水印后的图片
                Bitmap newbm = PictureUtil.createWaterMaskImage(
                        this, bm,
                        mBitmap);

                // Same view routing as the gallery branch: 2 goes to mTruckCardView, 3 to
                // mDriverCardView.
                switch (flag) {
                    case 2:
                        authListPost.add("2");
                        mTruckCardView.setImageBitmap(newbm);

                        break;
                    case 3:
                        authListPost.add("3");
                        mDriverCardView.setImageBitmap(newbm);

                        break;
                }

                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File imageFile = new File(saveDir, name);
                try {
                    FileOutputStream out = new FileOutputStream(imageFile);
                    // bm, not the watermarked newbm, is written, so the saved and uploaded file
                    // carries no watermark while the screen shows one.
                    if (bm.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        out.flush();
                        out.close();
                    }
                    CachePath = imageFile.getAbsolutePath();

                    // Flag to SpUtil key: 0 to id_card_photos, 1 to id_card_photo, 2 to
                    // driver_card, 3 to driver_license. Other flags store nothing but still
                    // upload.
                    if (flag == 1) {
                        SpUtil.putString("id_card_photo", CachePath);
                    } else if (flag == 2) {
                        SpUtil.putString("driver_card", CachePath);
                    } else if (flag == 3) {
                        SpUtil.putString("driver_license", CachePath);
                    } else if (flag == 0) {

                        SpUtil.putString("id_card_photos", CachePath);
                    }
                    PictureUtil.galleryAddPic(NoChangeAuthDriverActivity.this, saveDir);
                    // image_index carries the flag, so the server receives the slot along with the
                    // local path; for example flag 3 sends image_index "3".
                    HttpImage httpImage = new HttpImage(this, progress);
                    httpImage.initRequest(HttpRequest.HttpMethod.POST, Contants.UPLOAD_IMAGE);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("file_sdk_path", CachePath);
                    params.put("image_index", String.valueOf(flag));

                    params.put("user_id", SpUtil.getString("user_id", ""));
                    params.put("access_token", SpUtil.getString("access_token", ""));
                    httpImage.doSend(params);


                } catch (Exception e) {
                    ToastUtils.showLongToast("dddd");
                }

                // Registers the original camera file as well, which sits apart from the copy in
                // saveDir.
                PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
            } catch (Exception e) {
                Log.e(TAG, "error", e);
            }
        } else {
            // Reached when no camera file was prepared, such as a result arriving before takePhoto
            // ran in this instance.
            Toast.makeText(this, "请先点击拍照按钮拍摄照片", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column of the first row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
        // column, unlike the checked lookup in onActivityResult.
        int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Names the target file first, so mCurrentPhotoPath is set before the camera returns, then
     * asks the camera app to write the full-size photo to that file Uri.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // On IOException the trace is printed and no camera starts, so no result comes back.
            File file = createImageFile();

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(file));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    private void takePicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_PICTURE);
    }

    /**
     * Builds only the path, in the album directory, with a timestamp name; it does not create the
     * file itself.
     */
    private File createImageFile() throws IOException {
        File image = new File(PictureUtil.getAlbumDir(), ImageFileName());
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;

    }

    /**
     * Same as createImageFile but in the album cache directory, and it records the path in
     * CachePath instead.
     */
    private File createImageCacheFile() {
        File cache = new File(PictureUtil.getAlbumCacheDir(), ImageFileName());
        CachePath = cache.getAbsolutePath();
        return cache;
    }

    /**
     * Builds a name of the form yyyyMMdd_HHmmss.jpg, to the second; a time of 14:05:09 gives a
     * name ending "_140509.jpg", and two calls in the same second give the same name.
     */
    private String ImageFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sdf.format(new Date());
        String fileName = date + ".jpg";

        return fileName;
    }


    /**
     * Writes one string into the private preferences file named by mSharedName; commit writes it
     * before returning.
     */
    private void storeInfo(String name, String value) {
        SharedPreferences mySharedPreferences = getSharedPreferences(
                mSharedName, MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * A missing key and a stored empty string both come back as null.
     */
    private String getInfo(String name) {
        SharedPreferences sp = this.getSharedPreferences(mSharedName,
                MODE_PRIVATE);
        String text = sp.getString(name, "");
        // Callers therefore test for null only; they never see "".
        return text.equals("") ? null : text;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.auth_driver, menu);
        return true;
    }

    /**
     * The menu's break item and the home arrow both just finish, without the jump to
     * UserCenterActivity that the back key makes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_break: {
                finish();
                break;
            }
            case android.R.id.home: {
                finish();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Clearing the field after dismiss makes a second call a no-op.
     */
    private void dismissHUD() {
        if (mHud != null) {
            mHud.dismiss();
            mHud = null;
        }
    }

    /**
     * Loads thumbnails for the two ids copied by setUserText: driver_card into mDriverCardView as
     * card "2", driver_license into mTruckCardView as card "3". Each image may come back at once
     * or through the callback, and both paths give the same result.
     */
    private void loadDriverInfo() {

        if (user.getDriver_card() != null && !user.getDriver_card().isEmpty()) {
            // The image URL is FILE_SERVER_URL followed by the stored id; the first argument is
            // passed as an empty string.
            Bitmap bitmap = ImageUtil.loadThumbnailImage("", Contants.FILE_SERVER_URL + user.getDriver_card(), new ImageUtil.ImageCallback() {
                @Override
                public void loadImage(Bitmap bitmap, String imagePath) {
                    if (bitmap != null) {
                        mDriverCardView.setImageBitmap(bitmap);
                        authListPost.add("2");
                    }
                }
            });

            // The returned bitmap, when present, is used at once; the set keeps "2" once even if
            // the callback fires too.
            if (bitmap != null) {
                mDriverCardView.setImageBitmap(bitmap);
                authListPost.add("2");
            }
        }

        if (user.getDriver_license() != null && !user.getDriver_license().isEmpty()) {
            Bitmap bitmap = ImageUtil.loadThumbnailImage("", Contants.FILE_SERVER_URL + user.getDriver_license(), new ImageUtil.ImageCallback() {
                @Override
                public void loadImage(Bitmap bitmap, String imagePath) {
                    if (bitmap != null) {
                        mTruckCardView.setImageBitmap(bitmap);
                        authListPost.add("3");
                    }
                }
            });

            if (bitmap != null) {
                mTruckCardView.setImageBitmap(bitmap);
                authListPost.add("3");
            }
        }


    }


    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClickItem(int which) {

    }

    /**
     * Turns each upload broadcast into a PROGRESS_INDEX message for the handler; a missing
     * "progress" extra reads as 0.
     */
    BroadcastReceiver broad = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            Message msg = new Message();
            // The value is boxed into msg.obj as an Integer, which handleMessage casts back.
            int progress = intent.getIntExtra("progress", 0);
            msg.obj = progress;
            msg.what = PROGRESS_INDEX;
            LogUtils.e("XXX", "BroadcastReceiver====" + progress);
            handler.sendMessage(msg);

        }
    };

    /**
     * Created during field setup, so it is tied to the looper of the thread that builds the
     * activity, and writes the progress text there.
     */
    android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                if (PROGRESS_INDEX == msg.what) {
                    // -2 shows an upload-error message; any other value, 0 included, is shown as
                    // its number.
                    if ((Integer) msg.obj == -2) {
                        progress.setText("上传有误！");
                    } else {
                        LogUtils.e("XXX", "handler=msg.obj=" + msg.obj);
                        progress.setText(msg.obj + "");
                    }
                }
            }
        }

    };

    /**
     * 弹窗
     */

    private void initPicSelect() {
        // Inflates the picture-source layout into a full-screen, focusable popup with a
        // translucent dark background and shows it at the bottom. A new popup replaces
        // popupProvince on each call, and the inflater must come from initView.
        popupView = inflater.inflate(R.layout.select_pic_layout, null);
        popupProvince = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupProvince.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        Photograph = (TextView) popupView.findViewById(R.id.Photograph);
        SelectPhoto = (TextView) popupView.findViewById(R.id.SelectPhoto);
        cancleButton = (TextView) popupView.findViewById(R.id.cancleButton);
        Photograph.setOnClickListener(this);
        SelectPhoto.setOnClickListener(this);
        cancleButton.setOnClickListener(this);
        popupProvince.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Builds the same picture popup as initPicSelect, line for line.
     */
    private void initPicSelects() {
        popupView = inflater.inflate(R.layout.select_pic_layout, null);
        popupProvince = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupProvince.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        Photograph = (TextView) popupView.findViewById(R.id.Photograph);
        SelectPhoto = (TextView) popupView.findViewById(R.id.SelectPhoto);
        cancleButton = (TextView) popupView.findViewById(R.id.cancleButton);
        Photograph.setOnClickListener(this);
        SelectPhoto.setOnClickListener(this);
        cancleButton.setOnClickListener(this);
        popupProvince.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Wires the length confirm and cancel buttons to onClick, where both dismiss popupProvince.
     */
    private void initCarLengthShow(View popupView) {
        lengthSure = (TextView) popupView.findViewById(R.id.tv_length_sure);
        lengthCancel = (TextView) popupView.findViewById(R.id.tv_length_cancel);
        lengthSure.setOnClickListener(this);
        lengthCancel.setOnClickListener(this);
    }

    /**
     * Wires the type confirm and cancel buttons to onClick, where they act on popup_type, which
     * must exist by then.
     */
    private void initCarTypeShow(View popupView) {
        typeSure = (TextView) popupView.findViewById(R.id.tv_type_sure);
        typeCancel = (TextView) popupView.findViewById(R.id.tv_type_cancel);
        typeSure.setOnClickListener(this);
        typeCancel.setOnClickListener(this);
    }


    /**
     * One handler for every view this activity listens to, dispatched on view id; the photo
     * buttons launch their picker and then dismiss the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_run_license:
                // flag must be set before the picker opens, because onActivityResult reads it only
                // when the picture returns; for example the run-license view sets 2, and its
                // result fills mTruckCardView.
                flag = 2;
                initPicSelect();

                break;
            case R.id.img_driver_license:
                flag = 3;
                initPicSelect();
                break;
            case R.id.tv_length_cancel:
                if (popupProvince.isShowing()) {
                    popupProvince.dismiss();
                }
                break;
            case R.id.tv_length_sure:
                if (popupProvince.isShowing()) {
                    popupProvince.dismiss();
                }
                break;
            case R.id.tv_type_cancel:

                if (popup_type.isShowing()) {
                    popup_type.dismiss();
                }

                break;
            case R.id.tv_type_sure:

                if (popup_type.isShowing()) {
                    if (isTypeWL) {
                        // The model name is taken by wheel index from the key set's array order,
                        // which is the order the wheel is expected to list.
                        String model = category_type.keySet().toArray()[(wl_other_type.getCurrentItem())].toString();
                        truck_model.setText(model);

                        // The model is trimmed before lookup, and the first length of the new type
                        // is shown; for example "危货车" shows "  10   " with its padding.
                        selected_lengths = category_length.get(model.trim());
                        tv_car_length.setText(selected_lengths[0]);
                    } else {
                        // The index comes from the length wheel and is valid only for the current
                        // selected_lengths.
                        int item = wl_other_length.getCurrentItem();
                        tv_car_length.setText(selected_lengths[item]);
                    }
                    popup_type.dismiss();

                }
                break;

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
            default:
                break;
        }
    }

    /**
     * Fills a grid with 31 province abbreviations; a tap copies the chosen one into TvCarProvince
     * and closes popupProvince.
     */
    private void initProvinceShow(View popupView, GridView grid) {
        final String[] shortProvince = {"京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝", "辽", "吉", "黑", "皖", "鄂", "湘", "赣", "闽", "陕", "甘", "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新", "藏"};
        ShortProvinceAdapter shortProvinceAdapter = new ShortProvinceAdapter(this, shortProvince);
        grid.setAdapter(shortProvinceAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array given to the adapter, so it maps straight to the
                // tapped abbreviation.
                String pro = shortProvince[position];
                TvCarProvince.setText(pro);
                if (popupProvince.isShowing()) {
                    popupProvince.dismiss();
                }
            }
        });
    }

    /**
     * 手机号验证
     */
    public boolean isMobileNO(String mobiles) {

        // matches must cover the whole string: a 1, then 30–39, 45, 47, 50–59, 70, 76–78 or 80–89,
        // then eight digits, eleven digits in all. "13812345678" passes; "12012345678" fails at
        // its second digit.
        String telRegex = "[1]((3[0-9])|(4[57])|(7[0678])|(5[0-9])|(8[0-9]))\\d{8}";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    /**
     * 姓名验证
     */
    public boolean isRealName(String name) {
        // Two to five characters from the basic CJK range, optionally followed by further
        // two-to-five groups joined by "·"; a one-character name or one holding Latin letters
        // fails.
        String nameRegex = "[\u4e00-\u9fa5]{2,5}(?:·[\u4e00-\u9fa5]{2,5})*";

        if (TextUtils.isEmpty(name))
            return false;
        else
            return name.matches(nameRegex);
    }

    /**
     * 身份证验证
     */
    public boolean isIdCardNO(String idCard) {
        // Accepts 15 characters (14 digits plus a digit or letter) or 18 (17 digits plus a digit
        // or letter); 17 digits followed by X pass, while 16 characters fail both branches.
        String idCardRegex = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
        if (TextUtils.isEmpty(idCard))
            return false;
        else
            return idCard.matches(idCardRegex);
    }

    /**
     * 验证：一位字母后跟五位大写字母、数字或下划线
     */
    public boolean isMobileCall(String mobiles) {
        // Six characters: a letter of either case, then five uppercase letters, digits or
        // underscores. With matches the trailing $ changes nothing, so "a1B_2C" passes and
        // "a1b_2C" fails.
        String telRegex = "[a-zA-Z]{1}[A-Z_0-9]{5}$";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }


}
