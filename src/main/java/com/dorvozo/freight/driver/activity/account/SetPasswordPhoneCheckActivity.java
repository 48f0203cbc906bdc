/*
 * Walks a user through resetting a payment password in three stages on one screen: SMS
 * verification of the stored mobile number, a first entry of a six-digit password, then a second
 * entry to confirm it. Requesting a code starts a one-second countdown on the shared handler,
 * which keeps the resend button disabled until it runs out. Once the SMS check accepts a code, the
 * password panel appears and isShowPopupwindow is set, so back presses from then on ask for
 * confirmation. btn_check serves both entry stages by swapping its click listener, and the first
 * entry is held in password until the second is compared and both are posted to the server.
 */
package com.dorvozo.freight.driver.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.thirdpart.gridpassword.GridPasswordView;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.SMSUtil;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordPhoneCheckActivity extends Activity implements
		View.OnClickListener {

	@ViewInject(R.id.left_btn)
	private ImageView left_btn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.btn_check_phone)
	private Button btn_check_phone;
	@ViewInject(R.id.tv_text)
	private TextView tv_text;
	@ViewInject(R.id.et_getsmscode)
	private EditText et_getsmscode;

	// 获取验证码以及60秒倒计时
	@ViewInject(R.id.btn_getchecknum)
	private Button btn_getchecknum;
	/**
	 * Seconds left in the resend countdown. It drops by one per tick and is restored to 60 at
	 * zero, so the next request starts a full count.
	 */
	private int recLen = 60;
	Handler handler = new Handler();
	/**
	 * Each tick decrements recLen and posts itself again one second later while time remains, so
	 * after a request the label reads 59, 58 and so on down to 1. The tick that reaches 0 restores
	 * the label, colour and enabled state and does not post again.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			recLen--;
			if (recLen > 0) {
				btn_getchecknum.setText("重新发送(" + recLen + ")");
				handler.postDelayed(this, 1000);
			} else {
				btn_getchecknum.setText("重新获取");
				btn_getchecknum
						.setTextColor(getResources().getColor(R.color.daojishis));
				recLen = 60;
				btn_getchecknum.setEnabled(true);
			}
		}
	};

	// 输入支付密码
	@ViewInject(R.id.rl_setpwd)
	private RelativeLayout rl_setpwd;
	@ViewInject(R.id.gpv_set)
	private GridPasswordView gpv_set;
	private PopupWindow phonePopup;
	@ViewInject(R.id.btn_check)
	private Button btn_check;
	@ViewInject(R.id.text_set)
	private TextView text_set;
	private String password;
	private String userMobile;

	/** 是否已进入设置密码步骤，返回时需弹出确认框 */
	private boolean isShowPopupwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword_inputphonenum);
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		left_btn.setOnClickListener(this);
		btn_check_phone.setOnClickListener(this);
		// btn_check starts disabled, and the listener below enables it only while exactly six
		// characters are entered. That one listener keeps serving both the first and the second
		// password entry.
		btn_check.setEnabled(false);
		btn_getchecknum.setOnClickListener(this);
		gpv_set.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

			@Override
			public void onMaxLength(String psw) {
			}

			@Override
			public void onChanged(String psw) {
				if (psw.length() == 6) {
					btn_check.setEnabled(true);
				} else {
					btn_check.setEnabled(false);
				}
			}
		});

	}

	private void initData() {
		// The stored mobile defaults to an empty string, and the masking below needs at least 11
		// characters. An 11-digit number shows its first 3 and last 4 digits, with the middle 4
		// replaced by asterisks.
		userMobile = SpUtil.getString("mobile", "");

		String startNum = userMobile.substring(0, 3);
		String endNum = userMobile.substring(7, 11);
		tv_text.setText("本次操作需要短信确认，点击获取验证码按钮，验证码将发送至您的" + startNum
				+ "****" + endNum + ",请按提示操作。");

		 title.setText(getIntent().getStringExtra("title"));
	}

	private void initView() {
		ViewUtils.inject(this);
	}

	/**
	 * Replaces phonePopup with a new full-screen, focusable window over a translucent dark
	 * background. Earlier popups lose their reference, so later dismiss calls reach only the
	 * newest one.
	 */
	private void initPopupWindow(View view) {
		phonePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	@Override
	public void onClick(View v) {
		// Also serves the two buttons of the back-confirmation popup, which showPopWindow wires to
		// this listener.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_getchecknum:
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", userMobile);
			HttpData httpData = new HttpData(this);
			httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.GET_VALIDATE_CODE,
					new HttpBase.HttpCallBack() {

						@Override
						public void onSuccess(RpcResult result) {
							ToastUtils.showToast(result.getMessage());
							btn_getchecknum.setEnabled(false);
							btn_getchecknum.setTextColor(getResources()
									.getColor(R.color.daojishi));
							// Any pending tick is removed before posting, so only one countdown
							// chain runs and repeated successful requests cannot make recLen fall
							// twice per second.
							handler.removeCallbacks(runnable);
							handler.postDelayed(runnable, 1000);

						}

						@Override
						public void onFailure(HttpException exception,
								String msg) {

						}

						@Override
						public void onError(RpcResult rpcResult) {

						}
					});
			httpData.doSend(params, false);

			break;
		case R.id.btn_check_phone:
			String code = et_getsmscode.getText().toString().trim();
			// An empty or whitespace-only code shows a notice instead of calling the SMS check.
			if (TextUtils.isEmpty(code)) {
				popupWindowShow("请输入验证码");
			} else {
				checkSmsCode(code);
			}
			break;
		case R.id.tv_popup_phone_sure:
			// 对话框点击确认就关闭当前页面
			finish();
			break;
		case R.id.tv_popup_phone_cancel:
			// 点击取消就关闭当前窗体
			phonePopup.dismiss();
			break;
		default:
			break;
		}
	}

	private void popupWindowShow(String text) {
		View view = View.inflate(this, R.layout.popupwindow_notify, null);
		initPopupWindow(view);
		phonePopup.showAtLocation(btn_check, Gravity.CENTER_VERTICAL, 0, 0);
		LinearLayout ll_popup_sure = (LinearLayout) view
				.findViewById(R.id.ll_popup_sure);
		TextView tv_popup_phone_num = (TextView) view
				.findViewById(R.id.tv_popup_phone_num);
		tv_popup_phone_num.setText(text);

		ll_popup_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phonePopup.dismiss();
			}
		});

	}

	/**
	 * 校验短信验证码
	 * @param code
	 */
	private void checkSmsCode(String code) {
		SMSUtil.checkVerificationCode(getApplicationContext(), userMobile,
				code, new SMSUtil.OnCheckValidCodeListener() {
					@Override
					public void onSuccess(int resultCode) {
						// A positive result code counts as a match and moves on to the password
						// stage. Zero or a negative code shows an error popup.
						if (resultCode > 0) {
							// 跳转到设置密码的界面
							setPassword();
						} else {
							popupWindowShow("验证码错误，请核实后再试");
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Before the password stage, back simply closes the activity. Once isShowPopupwindow is
		// set, back asks whether to give up changing the payment password.
		if (isShowPopupwindow) {
			showPopWindow();
		} else {
			finish();
		}
	}

	/**
	 * 显示popupwindow
	 */
	@SuppressLint("InflateParams")
	private void showPopWindow() {
		View view = View.inflate(this, R.layout.popupwindow_receiver_order,
				null);
		initPopupWindow(view);
		phonePopup.showAtLocation(btn_check, Gravity.CENTER_VERTICAL, 0, 0);

		TextView tv_popup_phone_num = (TextView) view
				.findViewById(R.id.tv_popup_phone_num);
		TextView tv_popup_phone_sure = (TextView) view
				.findViewById(R.id.tv_popup_phone_sure);
		TextView tv_popup_phone_cancel = (TextView) view
				.findViewById(R.id.tv_popup_phone_cancel);

		tv_popup_phone_sure.setText("是");
		tv_popup_phone_num.setText("是否放弃修改支付密码?");
		tv_popup_phone_cancel.setText("否");

		// 设置两个按钮的点击事件
		tv_popup_phone_sure.setOnClickListener(this);
		tv_popup_phone_cancel.setOnClickListener(this);
	}

	private void setPassword() {
		// 切换布局文件
		rl_setpwd.setVisibility(View.VISIBLE);
		isShowPopupwindow = true;
		text_set.setText("输入新的支付密码");
		btn_check.setEnabled(false);
		// The title's back arrow is routed through onBackPressed, so it also shows the
		// confirmation popup instead of closing directly.
		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		btn_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到确认密码
				password = gpv_set.getPassWord();
				gpv_set.clearPassword();
				setPasswordAgain();
			}
		});

		gpv_set.setFocusable(true);
		gpv_set.requestFocus();
	}

	/**
	 * 再次输入支付密码
	 */
	private void setPasswordAgain() {

		btn_check.setText("完成");
		text_set.setText("再次输入新的支付密码");
		// Stays disabled until the second entry reaches six characters, through the listener set
		// in initListener.
		btn_check.setEnabled(false);
		btn_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckPassword();

			}
		});
	}

	private void CheckPassword() {
		// 核对两次输入的密码是否一致

		if (!gpv_set.getPassWord().equals(password)) {
			onError("两次输入密码不一致，请重新输入");
		} else {

			// Once the comparison passes, both arguments are the same string. Each gets the same
			// fixed suffix and goes through SpUtil.MD5 before sending.
			dealForHttp_check_again(
					SpUtil.MD5(password + "sfxd!@#$%^&*"),
					SpUtil.MD5(gpv_set.getPassWord() + "sfxd!@#$%^&*"));

		}
	}

	@SuppressLint("InflateParams")
	private void onError(String text) {
		View view = View.inflate(this, R.layout.popupwindow_notify, null);
		initPopupWindow(view);
		phonePopup.showAtLocation(btn_check, Gravity.CENTER_VERTICAL, 0, 0);

		TextView tv_popup_num = (TextView) view
				.findViewById(R.id.tv_popup_phone_num);
		tv_popup_num.setText(text);

		LinearLayout ll_popup_sure = (LinearLayout) view
				.findViewById(R.id.ll_popup_sure);
		ll_popup_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phonePopup.dismiss();

			}
		});

	}

	/**
	 * passWord2 is sent as pwd_one and passWord as pwd_two, together with the user id and access
	 * token read from SpUtil.
	 */
	public void dealForHttp_check_again(String passWord2, String passWord) {
		String userId = SpUtil.getString("user_id", "");
		String access_token = SpUtil.getString("access_token", "");

		String url = Contants.PAY_RESTPASSWORD;

		HttpData httpData = new HttpData(this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", access_token);
		params.put("pwd_two", passWord);
		params.put("pwd_one", passWord2);

		httpData.initRequest(HttpRequest.HttpMethod.POST, url, new HttpBase.HttpCallBack() {

			@Override
			public void onSuccess(RpcResult result) {
				try {

					// A positive code returns RESULT_OK to the caller and closes the activity;
					// otherwise the server message is shown in a popup. The outer class name is
					// needed because the callback's own onError(RpcResult) would hide the
					// activity's onError(String). Any exception while reading the result falls
					// back to a generic toast.
					if (result.getCode() > 0) {
						ToastUtils.showLongToast(result.getMessage().toString());
						jumpWhere();
					} else {
						SetPasswordPhoneCheckActivity.this.onError(result.getMessage().toString());
					}
				} catch (Exception e) {
					ToastUtils.showLongToast("返回数据错误");
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException exception,
					String msg) {
			}

			@Override
			public void onError(RpcResult arg0) {
			}
		});
		httpData.doSend(params, true);

	}

	private void jumpWhere() {
		setResult(RESULT_OK);
		finish();
	}
}
