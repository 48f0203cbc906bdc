/*
 * Shows the driver's personal-center screen and routes taps on its rows to other screens. On each
 * resume it reads the stored login flag. When logged out it hides the profile area and shows a
 * login prompt. When logged in it fills the name, review status, avatar, completed-trade count and
 * balance, first from the user cached in the application, then from a POST to the user-info
 * endpoint whose reply replaces that cached user. Most rows pass a fast-click guard and a login
 * check before opening their screen, otherwise opening the login screen. A camera or gallery
 * picture is scaled, saved to a per-user file and handed to uploadPhoto.
 */
package com.dorvozo.freight.driver.frame.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvozo.freight.driver.DriverApplication;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.activity.account.AccountActivity;
import com.dorvozo.freight.driver.activity.authDriver.NoChangeAuthDriverActivity;
import com.dorvozo.freight.driver.activity.authDriver.PersonmodificationActivity;
import com.dorvozo.freight.driver.activity.authDriver.SubmitDriverMessageActivity;
import com.dorvozo.freight.driver.bean.User;
import com.dorvozo.freight.driver.fragmentinterface.CommonFragment;
import com.dorvozo.freight.driver.frame.invite.InviteActivity;
import com.dorvozo.freight.driver.frame.mine.Change_UserCell.ChangePhotoListener;
import com.dorvozo.freight.driver.util.CommonUtils;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.speech.util.RoundImageView;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.update.OptionActivity;
import com.dorvozo.freight.utils.ImageUtil;
import com.dorvozo.freight.utils.MD5;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.hud.ProgressHUD;
import com.elrotro.freight.image.bitmapLoader.utils.BitmapUtils;
import com.elrotro.freight.ui.actionSheet.ActionSheet;
import com.elrotro.freight.ui.actionSheet.ActionSheetItem;
import com.elrotro.freight.utils.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click handler, HUD cancel listener and photo-change callback, so all three
 * paths share the same view fields, mHud and headImage.
 */
public class MineFragment extends CommonFragment implements OnCancelListener,ChangePhotoListener,OnClickListener {

	private LinearLayout mymessage;
	private LinearLayout invite;
	private LinearLayout service;
	private LinearLayout option;
	private LinearLayout feedback;
	private LinearLayout count;
	private LinearLayout alwayscity;//常跑城市
	private LinearLayout submitAuth;
	private LinearLayout ll_count;
	private MineAdapter mMineAdapter;
	private View view;


	private ImageView information;
	/**
	 * Result code that, together with request code 10001 in onActivityResult, ends the whole
	 * process.
	 */
	public static final int EXIT_APP = 10002;
	private BroadcastReceiver mUpdateReceiver;
	
	private ImageView left_btn;
	private TextView userName;// 司机的名字 ；

	/**
	 * Size bounds passed to BitmapUtils.getBitmap when a captured or picked photo is decoded
	 * before it is saved.
	 */
	private static final int PHOTO_MAX_WIDTH = 500;
	private static final int PHOTO_MAX_HEIGHT = 500;
	/**
	 * Null whenever no HUD is on screen; dismissHUD resets it, so a repeated dismiss does nothing.
	 */
	private ProgressHUD mHud; // 上传东西时小菊花旋转
	
	private RoundImageView head_portrait;
	private TextView checkState;//审核状态
	private TextView successTrade;//成功交易的单子量；
	private TextView accountBalance;//账户余额；

	private PopupWindow phonePopup;



	private TextView title;


	/**
	 * Visible only in the logged-out state; isShowCenter and unShowCenter always toggle it
	 * opposite to the name, edit icon, stats row and review state.
	 */
	private TextView  userLogin;// 代表在没有登录前的状态；


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewUtils.inject(getActivity());

		view= inflater.inflate(R.layout.fragment_minelist, container, false);
		// initView must run before initListener, because initListener dereferences every view
		// found there; swapping them throws NullPointerException.
		initView();
		initListener();

		mMineAdapter = new MineAdapter(inflater.getContext());
		// Registers this fragment as the adapter's ChangePhotoListener.
		mMineAdapter.setChangePhotoListener(this);
		return view;
	}

	private void initListener() {
		mymessage.setOnClickListener(this);
		invite.setOnClickListener(this);
		service.setOnClickListener(this);
		option.setOnClickListener(this);
		information.setOnClickListener(this);
		alwayscity.setOnClickListener(this);
		submitAuth.setOnClickListener(this);
		feedback.setOnClickListener(this);
		count.setOnClickListener(this);
		userLogin.setOnClickListener(this);
		head_portrait.setOnClickListener(this);
		left_btn.setOnClickListener(this);	
	}

	private void initView() {
		
		userLogin = (TextView) view.findViewById(R.id.tv_user_login);
		userLogin.setClickable(true);
		title = (TextView)view.findViewById(R.id.title);
		title.setText("个人中心");
		ll_count = (LinearLayout) view.findViewById(R.id.ll_success_jiaoyi);
		head_portrait  = (RoundImageView) view.findViewById(R.id.img_touxiang);
		userName = (TextView) view.findViewById(R.id.tv_name);
	
		mymessage = (LinearLayout) view.findViewById(R.id.mymessage);
		information = (ImageView) view.findViewById(R.id.img_edit_info);
		submitAuth = (LinearLayout) view.findViewById(R.id.submitAuth);
		invite = (LinearLayout) view.findViewById(R.id.invite);
		count = (LinearLayout) view.findViewById(R.id.count);
		service = (LinearLayout) view.findViewById(R.id.service);
		feedback = (LinearLayout) view.findViewById(R.id.feedback);
		option = (LinearLayout) view.findViewById(R.id.option);
		alwayscity = (LinearLayout) view.findViewById(R.id.alwayscity);
		checkState = (TextView) view.findViewById(R.id.tv_check_state);
		successTrade = (TextView) view.findViewById(R.id.tv_success_jiaoyi);
		accountBalance = (TextView) view.findViewById(R.id.tv_money_balance);
		left_btn = (ImageView) view.findViewById(R.id.left_btn);
		
	}

	@Override
	public void onDestroyView() {
		// Runs before super so the HUD is dismissed and the receiver unregistered while
		// getActivity() still returns the host.
		cancelCheckUpdate();
		super.onDestroyView();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checked on every return to the screen, so a login or logout done elsewhere shows up
		// when the user comes back.
		if(SpUtil.getBoolean("login_status", false)){
			loadAuthStateInfo();
		}else{
			unShowCenter();
		}
		MobclickAgent.onPageStart("MineFragment");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MineFragment");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress HUD (shown cancelable with this fragment as listener) dismisses
		// it and unregisters any update receiver.
		cancelCheckUpdate();
	}

	private void dismissHUD() {
		if (mHud != null) {
			mHud.dismiss();
			mHud = null;
		}
	}

	private void cancelCheckUpdate() {
		dismissHUD();
		if (mUpdateReceiver != null) {
			// The null check plus nulling the field make a second call from onCancel or
			// onDestroyView skip unregistration instead of repeating it.
			getActivity().unregisterReceiver(mUpdateReceiver);
			mUpdateReceiver = null;
		}
	}

	@Override
	public void popupChangeAvatar(ActionSheet.ActionSheetListener listener) {


		ArrayList<ActionSheetItem> list = new ArrayList<ActionSheetItem>();
		list.add(new ActionSheetItem(Change_UserCell.ACTION_CAPTURE_PHOTO, "拍摄照片"));
		list.add(new ActionSheetItem(Change_UserCell.ACTION_SELECT_PHOTO, "从图片库中选择"));
	
	}

	@Override
	public void capturePhoto() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its output to avatar_<userId>.jpg in the app storage dir;
		// onActivityResult rebuilds this same path for RESULT_CAPTURE_IMAGE, so both must stay in
		// sync.
		File filePhoto = new File(FileUtils.getStorageFilesDir(getActivity(),
				null)
				+ "/avatar_"
				+ UserAuth.getInstance(getActivity()).getUserId() + ".jpg");
		Uri uri = Uri.fromFile(filePhoto);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, Change_UserCell.RESULT_CAPTURE_IMAGE);
	}

	/**
	 * 选择照片
	 */
	@Override
	public void selectPhoto() {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		innerIntent.setType("image/*");
		// Wraps the image GET_CONTENT request in a chooser; the picked item comes back under
		// RESULT_LOAD_IMAGE.
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, Change_UserCell.RESULT_LOAD_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results skip all avatar handling but still reach the exit check at the end.
		if (resultCode == Activity.RESULT_OK) {
			Uri photoUri = null;
			// One path serves as both the camera's output and the destination of the scaled copy,
			// so the scaled image overwrites the camera original.
			String savePath = FileUtils.getStorageFilesDir(getActivity(), null)
					+ "/avatar_"
					+ UserAuth.getInstance(getActivity()).getUserId() + ".jpg";
			if (requestCode == Change_UserCell.RESULT_CAPTURE_IMAGE) {
				File file = new File(savePath);
				photoUri = Uri.fromFile(file);
			} else if (requestCode == Change_UserCell.RESULT_LOAD_IMAGE) {
				Uri uri = data.getData();
				// The content Uri is turned into a file Uri because getPath() below is read as a
				// filesystem path.
				photoUri = FileUtils.imageUri2Path(getActivity(), uri);
			} else {
				return;
			}
			if (photoUri != null) {
				// Decoded within 500x500; a null result means the image could not be read, and the
				// method stops without saving.
				Bitmap newBitmap = BitmapUtils.getBitmap(photoUri.getPath(),
						PHOTO_MAX_WIDTH, PHOTO_MAX_HEIGHT);
				if (newBitmap == null) {
					return;
				}
				// uploadPhoto only runs when the save succeeds, and it gets the file path, so the
				// bitmap is recycled afterwards in every case.
				if (BitmapUtils.saveBitmap(savePath, newBitmap)) {
					uploadPhoto(savePath);
				}
				if (!newBitmap.isRecycled()) {
					newBitmap.recycle();
				}
			}
		}
		// Independent of the avatar block: a child started with request code 10001 that returns
		// EXIT_APP makes this process kill itself.
		if (requestCode == 10001 && resultCode == EXIT_APP) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}


	private void uploadPhoto(String sourcePath) {
		// Shown cancelable with this fragment as cancel listener, so backing out of it reaches
		// onCancel.
		mHud = ProgressHUD.show(getActivity(), "请稍候...", true, true, this);
	}

	@Override
	public void refreshData() {

	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(TextUtils.isEmpty(SpUtil.getString("user_id", ""))){
			
		}
	}

	
	/*
	 * 获取用户的认证的信息状态；
	 * */
	private void loadAuthStateInfo() {
		// Fills the screen at once from the user cached in the application, then refreshes from
		// the server below.
		final DriverApplication application = (DriverApplication) getActivity().getApplication();
		// A null current user means nothing is cached yet; the profile then stays as it is until
		// the request succeeds.
		if( application.getCurrentUser() != null){//为空说明没有登陆；
			User userInfo = application.getCurrentUser();
			setUserInfo(userInfo);
			isShowCenter();
		}
		
		String userId = SpUtil.getString("user_id", "");
		String token = SpUtil.getString("access_token", "");
		
		// The request goes out only when both user_id and access_token are stored; otherwise only
		// the cached data is shown.
		if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)){
			HttpData httpData = new HttpData(getActivity().getApplicationContext());
			httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.USER_BASE_INFO,
					new HttpBase.HttpCallBack() {

						@Override
						public void onSuccess(RpcResult rpcResult) {
							// Each key read below must be present in the reply body: a missing key
							// makes toString() throw NullPointerException inside the callback.
							Map<String, Object> databody = rpcResult.getDatabody();
							User user = new User();
							//设置用户的ID；
							user.setUser_id((databody.get("user_id").toString()));
							//设置用户的名字 
							user.setUsername(databody.get("user_name").toString());
							//设置用户的名字；
							user.setReal_name(databody.get("real_name").toString());
							// 设置用户的头像 
							user.setAvatar(databody.get("avatar").toString());
							//设置用户的手机号码 
							user.setMobile(databody.get("mobile").toString());
							// The callback can arrive after the fragment is detached, so the
							// mobile number is stored only while an activity is attached.
							if(getActivity() != null){
								SpUtil.putString("mobile", user.getMobile());
							}
							user.setSuccess_number(databody.get("success_number").toString());
							//设置账户的余额；
							user.setAccount_balance(Float.parseFloat((databody.get("account_balance").toString())));
							// 设置审核的状态；
							user.setAuthenticate(databody.get("authenticate").toString());
							// Replaces the cached user, so the next onResume shows these values
							// before its own request returns.
							application.setCurrentUser(user);
							
							if(TextUtils.isEmpty(user.getReal_name())){
								// Masks the middle of the mobile number, keeping characters 0-2
								// and from index 7 on: "abcdefghijk" becomes "abc****hijk"; a
								// number shorter than 7 characters makes substring throw.
								String phoneNum = user.getMobile().substring(0,3)+"****"+user.getMobile().substring(7);
								userName.setText(phoneNum);
							}else{
								userName.setText(user.getReal_name());
								if(getActivity() != null){
									SpUtil.putString("realName", user.getReal_name());
								}
							
								
							}
							// setUserInfo repeats the name logic and fills the remaining fields;
							// dismissHUD clears any HUD still showing.
							isShowCenter();
							setUserInfo(user);
							dismissHUD();
						}

						@Override
						public void onFailure(HttpException exception, String msg) {

						}

						@Override
						public void onError(RpcResult rpcResult) {

						}
					});
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", userId);
			params.put("access_token", token);
			httpData.doSend(params, true);
		}
	}


	/**
	 * @Title: setUserInfo 
	 * @Description: 设置个人中心的用户信息；
	 * @return void    返回类型 
	 * @param user
	 */
	private void setUserInfo(User user) {
		// 设置审核的状态；
		checkState.setText(user.getAuthenticate());
		
		//设置司机的名字；
		if(TextUtils.isEmpty(user.getReal_name())){
			// Same masking rule as in the request callback: the first three characters, four
			// asterisks, then the rest from index 7.
			String phoneNum = user.getMobile().substring(0,3)+"****"+user.getMobile().substring(7);
			userName.setText(phoneNum);
		}else{
			userName.setText(user.getReal_name());
		}
		// 设置头像
		
		String pathCache =
			Environment.getExternalStorageDirectory().toString() +
			"/56Cache/" + MD5.encode(user.getAvatar()) + ".jpg";
		// The cache file is named by the MD5 of the avatar URL under /56Cache/ on external
		// storage, so each URL maps to one file. A non-null return is shown at once, and the
		// callback handles an image delivered later. Both paths update headImage, or fall back to
		// the default drawable.
		Bitmap newHeadImage =
			ImageUtil.loadThumbnailImage(pathCache, user.getAvatar(),
					new ImageUtil.ImageCallback() {
						@Override
						public void loadImage(Bitmap bitmap,
								String imageUrl) {
							if (bitmap != null) {
								head_portrait.setImageBitmap(bitmap);
								headImage = bitmap;
							} else {
								head_portrait.setImageResource(R.drawable.user_center_touxiang);
							}
						}
			});
		if (newHeadImage != null) {
			head_portrait.setImageBitmap(newHeadImage);
			headImage = newHeadImage;
		} else {
			 head_portrait.setImageResource(R.drawable.user_center_touxiang);
		}
		//设置用户聊成交的次数；
		successTrade.setText(user.getSuccess_number());
		//设置用户的余额；
		accountBalance.setText(new BigDecimal(user.getAccount_balance()+"").setScale(2,BigDecimal.ROUND_DOWN).toString());
	}
	/**
	 * Last avatar bitmap shown on screen; passed to the edit screen as an extra and null until an
	 * avatar has loaded.
	 */
	private Bitmap headImage;// 当前显示的头像图片

	@Override
	public void onClick(View v) {
		// Drops taps that CommonUtils.isFastClick reports as too quick, so one double tap cannot
		// open a screen twice.
		if(CommonUtils.isFastClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.left_btn:
			getActivity().finish();
			break;
		// Tapping the avatar and the edit icon both open the profile edit screen.
		case R.id.img_touxiang:
		case R.id.img_edit_info:
			// 点编辑按钮
			if(SpUtil.getBoolean("login_status", false)){
				// Logged in but with an empty stored user_id: the tap does nothing, and no login
				// screen is opened either.
				if(!SpUtil.getString("user_id", "").equals("")){
					Intent intent3 = new Intent(getActivity(),PersonmodificationActivity.class);
					// 把头像和名字传递过 去；是bitmap格式的头像
					if (headImage != null) {
						// The bitmap travels as a Parcelable extra; when no avatar has loaded,
						// only the name is sent.
						intent3.putExtra("headImage", headImage);
					}
					// 把名字给传过去；
					intent3.putExtra("username", userName.getText());
					startActivity(intent3);
				}
			}else{
				Intent loginIntent = new Intent(getActivity(),Login_Activity.class);
				startActivity(loginIntent);
			}
			
			break;
		case R.id.tv_user_login:
			//用户登录
			Intent loginIntent = new Intent(getActivity(),Login_Activity.class);
			startActivity(loginIntent);
			break;
		case R.id.mymessage:
			if(SpUtil.getBoolean("login_status", false)){
				if(!SpUtil.getString("user_id", "").equals("")){
					Intent intentMessage = new Intent(getActivity(),MyMessageActivity.class);
					startActivity(intentMessage);
				}
			}else{
				Intent loginIntent1 = new Intent(getActivity(),Login_Activity.class);
				startActivity(loginIntent1);
			}
			break;
		case R.id.alwayscity:
			if(SpUtil.getBoolean("login_status", false)){
				if(!SpUtil.getString("user_id", "").equals("")){
					Intent intentcity = new Intent(getActivity(),AlwaysCityActivity.class);
					startActivity(intentcity);
						
				}
			}else{
				Intent intentcity = new Intent(getActivity(),Login_Activity.class);
				startActivity(intentcity);
			}
			
			break;
		case R.id.submitAuth:
			if(SpUtil.getBoolean("login_status", false)){
				  // Reads the stored network_state flag rather than probing the connection, so the
				  // toast depends on whatever was last saved.
				  boolean openNet = SpUtil.getBoolean("network_state", false);
				  if(openNet){
					  String checkStatus = checkState.getText().toString().trim();
					  // The review-status text currently displayed decides the route: "under
					  // review" or "approved" opens the read-only screen, and any other text opens
					  // the submission form.
					  if(checkStatus.equals("审核中") || checkStatus.equals("审核通过")){
							Intent intent = new Intent(getActivity(),NoChangeAuthDriverActivity.class);
							startActivity(intent);
					    }else{
					        Intent intent = new Intent(getActivity(),SubmitDriverMessageActivity.class);
					        startActivity(intent);
					    }
				  }else{
					  ToastUtils.showLongToast("网络连接失败");
				  }
			}else{
		        Intent intent = new Intent(getActivity(),Login_Activity.class);
		        startActivity(intent);
			}
			
			break;
		case R.id.invite:
			if(SpUtil.getBoolean("login_status", false)){
				if(!SpUtil.getString("user_id", "").equals("")){
					Intent intent = new Intent(getActivity(),InviteActivity.class);
					startActivity(intent);
				}
			}else{
				Intent loginIntent2 = new Intent(getActivity(),Login_Activity.class);
				startActivity(loginIntent2);
			}
			
			break;
		case R.id.count:
			
			if(SpUtil.getBoolean("login_status", false)){
				if(!SpUtil.getString("user_id", "").equals("")){
					boolean isOpen = SpUtil.getBoolean("network_state", false);
					if(isOpen){
						goAccount();
					}else{
						ToastUtils.showLongToast("网络连接失败");
					}
				}
			}else{
				Intent loginIntent3 = new Intent(getActivity(),Login_Activity.class);
				// Only this login route adds the extra from=img_accounts.
				loginIntent3.putExtra("from", "img_accounts");
				startActivity(loginIntent3);
			}
			break;
		case R.id.service:
			
			View phonePopupView  = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_tel_phone, null);
			
			// A new full-screen, focusable popup is built on each tap and drawn over a translucent
			// dark background.
			phonePopup = new PopupWindow(phonePopupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
			phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			TextView tvServiceCancel = (TextView) phonePopupView.findViewById(R.id.tv_popup_phone_cancel);
			TextView tvServiceSure = (TextView) phonePopupView.findViewById(R.id.tv_popup_phone_sure);
			// Shown vertically centred in the window of the tapped row.
			phonePopup.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
			tvServiceCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(phonePopup.isShowing()){
						phonePopup.dismiss();
					}
				}
			});
			tvServiceSure.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent trueIntent = new Intent();
					trueIntent.setAction(Intent.ACTION_DIAL);
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call, and the popup is dismissed afterwards.
					trueIntent.setData(Uri.parse("tel:4000000000"));
					startActivity(trueIntent);
					phonePopup.dismiss();
					
				}
			});
			
			break;
		case R.id.option:
			Intent intent6 = new Intent(getActivity(),
					OptionActivity.class);
			// The settings screen is started with FLAG_ACTIVITY_NEW_TASK.
			intent6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent6);
			break;
		case R.id.feedback:
			// Feedback checks only the login flag, not the stored user_id like the other rows.
			if(SpUtil.getBoolean("login_status", false)){
				Intent intent7 = new Intent(getActivity(),FeedbackActivity.class);
				startActivity(intent7);
			}else{
				Intent loginIntent3 = new Intent(getActivity(),Login_Activity.class);
				startActivity(loginIntent3);
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * @Title: goAccount 
	 * @Description: 跳转到账户明细；
	 * @return void    返回类型 
	 */
	private void goAccount() {
		Intent intent4 = new Intent(getActivity(),AccountActivity.class);
		startActivity(intent4);
	}
	
	/**
	 * @Title: isShowCenter 
	 * @Description: 用户登陆显示；
	 * @return void    返回类型 
	 */
	private void isShowCenter() {
		// Inverse of unShowCenter; the avatar is left alone here because setUserInfo sets it.
		userLogin.setVisibility(View.GONE);
		
		userName.setVisibility(View.VISIBLE);
		information.setVisibility(View.VISIBLE);
		ll_count.setVisibility(View.VISIBLE);
		checkState.setVisibility(View.VISIBLE);
		 
	}
	
	private void unShowCenter(){
		userLogin.setVisibility(View.VISIBLE);
		
		userName.setVisibility(View.GONE);
		information.setVisibility(View.GONE);
		ll_count.setVisibility(View.GONE);
		checkState.setVisibility(View.GONE);
		// Resets the avatar to the default drawable so the logged-out screen does not keep the
		// previous user's picture.
		head_portrait.setImageResource(R.drawable.user_center_touxiang);
	}

}
