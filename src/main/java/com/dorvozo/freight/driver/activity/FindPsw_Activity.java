/*
 * Lets a user get an SMS code and set a new password, either in find mode or, with the "chongzhi"
 * extra, in reset mode for a signed-in user. The code button first asks USER_REGISTERS whether the
 * number exists, and only then starts a countdown and requests the code through SMSUtil. The
 * finish button validates the inputs locally and has SMSUtil check the code. Only after a positive
 * result does it post the hashed password to the reset or find endpoint.
 */
package com.dorvozo.freight.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.utils.CountDownButtonHelper;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.SMSUtil;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPsw_Activity extends Activity implements View.OnClickListener {
	TextView find_finish_btn;
	EditText phoneNum_et;
	EditText smsNum_et;
	EditText psw_et;
	ImageView check_psw;
	ImageView left_btn;
	TextView title;
	private Button get_sms_code;
	private HttpData httpData;
	long lastClick;
	/**
	 * True in reset mode. That mode masks and locks the phone field, uses the stored mobile, and
	 * sends the user id and access token to RESET_PASSWORD.
	 */
	private boolean chongzhi;
	EditText phone_num;
	private String phone;
	private String sms;
	private String psw;
	private CheckBox ckShowPsw;
	private int safeLevel;
	/**
	 * When "AccountInquire", the stored mobile is masked and used as in reset mode, but the
	 * password still goes to the find endpoint.
	 */
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_psw);
		ViewUtils.inject(this);
		httpData = new HttpData(getApplicationContext());
		Intent intent = getIntent();
		chongzhi = intent.getBooleanExtra("chongzhi", false);
		from = intent.getStringExtra("from");
		initView();
	}

	private void initView() {
		get_sms_code = (Button) findViewById(R.id.find_get_sms_code);
		title = (TextView) findViewById(R.id.title);
		left_btn = (ImageView) findViewById(R.id.left_btn);
		find_finish_btn = (TextView) findViewById(R.id.find_finish_btn);
		ckShowPsw = (CheckBox) findViewById(R.id.ck_find_pwd_is_show);
		smsNum_et = (EditText) findViewById(R.id.find_sms_num);
		psw_et = (EditText) findViewById(R.id.find_user_psw);
		psw_et.setLongClickable(false);
		phone_num = (EditText) findViewById(R.id.find_phone_num);
		if (null != from) {
			if (from.equals("AccountInquire")) {
				// Shows the first three characters and everything from index 7 of the stored
				// mobile, so 13812345678 becomes 138****5678. A stored value shorter than 7
				// characters makes substring throw.
				phone_num.setText(SpUtil.getString("mobile", "").substring(0, 3)+ "****"+SpUtil.getString("mobile", "").substring(7)+"");
				phone_num.setFocusable(false);
				phone_num.setFocusableInTouchMode(false);
				phone_num.setLongClickable(false);
			}
		}
		
		Drawable drawable_psw =  getResources().getDrawable(R.drawable.common_goback);
		drawable_psw.setBounds(0, 0,
				drawable_psw.getMinimumWidth(),
				drawable_psw.getMinimumHeight());
		left_btn.setOnClickListener(this);
		find_finish_btn.setOnClickListener(this);
		get_sms_code.setOnClickListener(this);
		if (chongzhi) {
			title.setText("重置密码");
			String phone = SpUtil.getString("mobile", "");
			// Same masking as above; making the field unfocusable stops the user from editing it.
			phone_num.setText(phone.substring(0, 3) + "****"
					+ phone.substring(7));
			phone_num.setFocusable(false);
		} else {
			title.setText(R.string.find_psw);
		}
		ckShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					psw_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					psw_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Keeps the cursor at the end after the display mode switches.
				psw_et.setSelection(psw_et.getText().toString().length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		case R.id.find_get_sms_code: {

			// When the field is masked, the real stored mobile is used instead of the field text.
			final String phone = chongzhi || "AccountInquire".equals(from) ? SpUtil.getString("mobile",
					"") : phone_num.getText().toString().trim();

			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showToast("请输入11位大陆手机号");
				break;
			}
			if (!isMobileNO(phone)) {
				ToastUtils.showToast("请输入11位大陆手机号");
				break;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", phone);

			// Held unclickable until the registration check answers; each callback below
			// re-enables it.
			get_sms_code.setClickable(false);

			httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.USER_REGISTERS,
					new HttpBase.HttpCallBack() {
						@Override
						public void onSuccess(RpcResult rpcResult) {
							// isexist picks the branch: "0" means the number has no account, "1"
							// means it is registered as a shipper, and any other value starts the
							// countdown and sends the code.
							String flag = rpcResult.getDatabody().get("isexist")
									.toString();
							get_sms_code.setClickable(true);
							if (flag.equals("0")) {
								ToastUtils.showToast("手机号未注册");
							} else if (flag.equals("1")) {
								ToastUtils.showToast("您已注册了货主身份，请使用货运示例货主版登录");
							} else {
								CountDownButtonHelper helper = new CountDownButtonHelper(
										get_sms_code, "重新发送", 60, 1);
								get_sms_code.setTextColor(getResources()
										.getColor(R.color.daojishi));
								// A success within 1000 ms of the last accepted one returns here,
								// before any countdown starts or any code is requested.
								if (System.currentTimeMillis() - lastClick <= 1000) {
									return;
								}
								lastClick = System.currentTimeMillis();
								// When the countdown ends, the button becomes clickable again in
								// its normal colour.
								helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

									@Override
									public void finish() {
										get_sms_code.setClickable(true);
										get_sms_code.setTextColor(getResources()
												.getColor(R.color.daojishis));
									}
								});
								helper.start();
								// Reset mode sends the code to the stored mobile. Otherwise the
								// code goes to the number validated above, if the field is not
								// empty.
								if (chongzhi) {
									SMSUtil.getVerificationCode(
											getApplicationContext(),
											SpUtil.getString("mobile", ""));
								} else {
									if (!TextUtils
											.isEmpty(phone_num.getText().toString())) {
										SMSUtil.getVerificationCode(
												getApplicationContext(), phone);
									}else{
										Toast.makeText(
												FindPsw_Activity.this,
												"请输入11位大陆手机号", Toast.LENGTH_LONG).show();
									}
								}
							}
						}

						@Override
						public void onError(RpcResult rpcResult) {
							get_sms_code.setClickable(true);
						}

						@Override
						public void onFailure(HttpException exception,
								String message) {
							get_sms_code.setClickable(true);
						}
					});
			httpData.doSend(params, false);
			break;
		}
		case R.id.find_finish_btn:

			phone = chongzhi || "AccountInquire".equals(from) ? SpUtil.getString("mobile", "") : phone_num
					.getText().toString();
			sms = smsNum_et.getText().toString();
			psw = psw_et.getText().toString();
			// Strength is computed from the raw password before validation and is sent along with
			// the new password.
			safeLevel = SpUtil.getSafeLevel(psw);
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showLongToast("请输入11位大陆手机号");
				return;
			}

			if (TextUtils.isEmpty(smsNum_et.getText().toString())) {
				Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_LONG).show();
				return;
			}
			if (psw == null || psw.equals("")) {
				ToastUtils.showToast("请输入6-12位密码");
				return;
			}
			// Allows 6 to 12 characters drawn from letters, digits and the listed symbols:
			// "abc123" passes, "abc12" is too short and "abc 123" fails on the space.
			if (!IsPasswLength(psw)) {
				ToastUtils.showToast("请输入6~12位密码");
				return;
			}

			SMSUtil.checkVerificationCode(getApplicationContext(), phone, sms,
					new SMSUtil.OnCheckValidCodeListener() {
						@Override
						public void onSuccess(int resultCode) {
							// Only a positive result code counts as verified. Any other result, or
							// a failure, leaves the user on the screen without a message.
							if (resultCode > 0) {// 验证成功
								finishFindPSW(phone, safeLevel, psw);
							}
						}

						@Override
						public void onFailure(HttpException exception,
								String message) {
						}
					});
			break;
		}
	}

	/**
	 * Reset mode adds the user id and token and targets RESET_PASSWORD; find mode targets
	 * REGET_PASSWORD. The same flag is passed to doSend.
	 */
	private void finishFindPSW(String phone, int safeLevel, String psw) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		if (chongzhi) {
			params.put("user_id", SpUtil.getString("user_id", ""));
			params.put("access_token",
					SpUtil.getString("access_token", ""));
		}
		// A fixed suffix is appended before MD5 hashing, so only the digest is placed in the
		// request.
		params.put("new_password", SpUtil.MD5(psw + "sfxd!@#$%^&*"));
		params.put("safe_level", safeLevel + "");
		String url = chongzhi ? Contants.RESET_PASSWORD : Contants.REGET_PASSWORD;
		httpData.initRequest(HttpRequest.HttpMethod.POST, url, new HttpBase.HttpCallBack() {

			@Override
			public void onSuccess(RpcResult rpcResult) {
				ToastUtils.showToast(chongzhi ? "修改密码成功" : "找回密码成功");
				finish();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtils.showToast("网络连接错误");
			}

			@Override
			public void onError(RpcResult rpcResult) {
				// Server-side errors are only logged; the screen stays open and no toast is shown.
				LogUtils.d(rpcResult.getMessage());
			}
		});
		httpData.doSend(params, chongzhi);

	}

	/**
	 * 验证手机号码 是否符合十一位大陆号码
	 * 
	 * @param mobiles
	 * @return 符合返回true
	 */
	public boolean isMobileNO(String mobiles) {
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more. 13912345678 matches and
		// 12912345678 fails, and matches() requires the whole string to fit.
		String telRegex = "[1][3-9]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	private static boolean match(String regex, String str) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	public static boolean IsPasswLength(String str) {

		String regex = "[0-9a-zA-Z\\!\\#\\$\\%\\^\\&\\*\\.\\~\\?\\@\\%]{6,12}";
		return false == match(regex, str) ? false : true;
	}
	
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			get_sms_code.setClickable(true);
			get_sms_code.setTextColor(getResources().getColor(
					R.color.common_green_color));
		}
	};

}
