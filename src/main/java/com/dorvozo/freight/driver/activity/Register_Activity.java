/*
 * Registers a new driver account in three stages: the form is checked locally, the SMS code the
 * user typed is verified through SMSUtil, and the registration request is posted only after that
 * check succeeds. A separate button first asks the server whether the number is already in use
 * and, if it is free, starts a resend countdown and has SMSUtil send the code. register() stores
 * mobile, password and safeLevel in fields, and the asynchronous code-check callback later reads
 * those fields, so they must be set before checkVerificationCode runs. On a successful
 * registration the returned tokens are saved and the user moves on to driver authentication or to
 * login.
 */
package com.dorvozo.freight.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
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
import com.dorvozo.freight.driver.activity.authDriver.AuthDriverActivity;
import com.dorvozo.freight.driver.util.CommonUtils;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.utils.AndroidHttpUtils;
import com.dorvozo.freight.utils.CountDownButtonHelper;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.SMSUtil;
import com.dorvozo.freight.utils.Utility;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Register_Activity extends Activity implements View.OnClickListener{

	TextView title;
	EditText phoneNum_et;
	EditText smsNum_et;
	EditText psw_et;
	public String phString;
	TextView registerBtn;
	/**
	 * Read once when the views are built and again in register(), so the value sent is whatever
	 * the field holds at submit time.
	 */
	private String invite_code;
	Button get_sms_code;
	private ImageView left_btn;
	private CheckBox agreeCompact;
	private EditText invite;
	/**
	 * mobile, password and safeLevel are filled by register() and read later by the SMS-check
	 * callback instead of being passed through it.
	 */
	private String mobile;
	private String password;
	private int safeLevel;
	private CheckBox agreeShow; 
	private TextView tvAgreement;//注册协议
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Injection and lookups run after setContentView, because the views exist only once the
		// layout is inflated.
		ViewUtils.inject(this);
		initView();
		// initListener runs after initView, so the listeners it sets on the back and register
		// buttons replace the ones initView attached; both versions end in finish() or register().
		initListener(); 
	}
	
	private void initListener() {
		left_btn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		get_sms_code.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		// Ticking the agreement box makes the register button clickable with its active colors;
		// unticking turns off clicking and focus and greys the background, but leaves the text
		// color as it was.
		agreeCompact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//同意条款
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					registerBtn.setClickable(true);
					registerBtn.setBackgroundColor(Color.parseColor("#E04948"));
					registerBtn.setTextColor(Color.parseColor("#FFFFFF"));
				}else{
					registerBtn.setClickable(false);
					registerBtn.setFocusable(false);
					registerBtn.setBackgroundColor(Color.parseColor("#999999"));
				}
				
			}
		});
		agreeShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					psw_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 隐藏密码为明文
				}else{
					psw_et.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 密码为暗文
				}
				// Changing the transformation method can move the cursor, so it is put back at the
				// end of the current text.
				psw_et.setSelection(psw_et.getText().toString().length());
			}
		});
	}
	 /**
     * 验证是否为手机号
     */
    public boolean isMobileNO(String mobiles) {
        // The whole string must be 1, then a digit from 3 to 9, then nine more digits: 13812345678
        // passes, 12812345678 fails on its second digit, and +8613812345678 fails because
        // matches() needs the entire input to fit.
        String telRegex = "[1][3-9]\\d{9}";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }
	private void initView() {
		invite = (EditText)findViewById(R.id.invite);
		invite_code = invite.getText().toString();
		title = (TextView)findViewById(R.id.title);
		get_sms_code = (Button)findViewById(R.id.get_sms_code);
		tvAgreement = (TextView)findViewById(R.id.textView2);
		phoneNum_et = (EditText)findViewById(R.id.phone_num);
		smsNum_et = (EditText)findViewById(R.id.sms_num);
		psw_et = (EditText)findViewById(R.id.user_psw);
		// Turns off long-press on the password field, so its long-press text menu does not open
		// there.
		psw_et.setLongClickable(false);
		registerBtn = (TextView)findViewById(R.id.register_btn);
		left_btn = (ImageView)findViewById(R.id.left_btn);
		
		title.setText(R.string.register_user);
		
		agreeCompact = (CheckBox) findViewById(R.id.ck_agree_box);
		agreeShow = (CheckBox) findViewById(R.id.ck_pwd_is_show);
		//返回按钮图片
		Drawable drawable = getResources().getDrawable(R.drawable.common_goback);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		
		left_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				register();
			}

			
		});
	}
	
	private void register() { 
			
		
		// Values are read from the fields into members here because the later code-check callback
		// uses the members.
		mobile = phoneNum_et.getText().toString();
		password = psw_et.getText().toString();
		invite_code = invite.getText().toString();
		// The strength level is computed from whatever was typed, before any validation, and is
		// sent later as a decimal string.
		safeLevel = SpUtil.getSafeLevel(password);
		// Checks stop at the first failure, in this order: phone format, non-empty SMS code,
		// non-empty password, then length and allowed characters; each failure only shows a toast.
		if(!isMobileNO(mobile)){
			ToastUtils.showToast("请输入11位大陆手机号");
		}else if(TextUtils.isEmpty(smsNum_et.getText().toString())){
			Toast.makeText(Register_Activity.this, "请输入6位验证码", Toast.LENGTH_LONG).show();
		}else if(password == null || password.equals("")){
			ToastUtils.showToast("请输入6~12位密码");
		}else{
			if(!IsPasswLength(password)){
				ToastUtils.showToast("密码应该在6位到12位之间，请检查密码长度！");
			}else{
				// Nothing is sent to the register endpoint here; that happens only if the SMS
				// check callback reports success.
				checkVerificationCode(mobile);
			}
		}
	}

	private void registerRequest(final String mobile, int safeLevel,
			String psw) {
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
		// The device ID from TelephonyManager is sent as-is, together with the MAC address and the
		// model.
		String DEVICE_ID = tm.getDeviceId();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("safeLevel", new StringBuilder().append(safeLevel).toString());
		// Only a hash of the password with a fixed string appended is sent, not the typed text.
		params.put("password", SpUtil.MD5(psw + "sfxd!@#$%^&*"));
		params.put("invitation_code", invite_code);
		// pushId is the push registration ID that SplashActivity stores under registerid, or an
		// empty string if none was saved.
		params.put("pushId", SpUtil.getString("registerid", ""));
		params.put("app_id", "1");
		params.put("version_number", String.valueOf(Utility.GetVersionCode(this)));//手机app的版本号
		params.put("agent_id", "1");
		params.put("device_id", DEVICE_ID);//设备id
		params.put("mac_address", Utility.getMacAddress(this));//Mac地址
		params.put("model", Build.MODEL);// 手机型号

		HttpData httpData = new HttpData(getApplicationContext());
		httpData.initRequest(
				HttpRequest.HttpMethod.POST,
				Contants.USER_REGISTER, new HttpBase.HttpCallBack() {

					@Override
					public void onSuccess(RpcResult rpcResult) {

						Map<String, Object> dataBodyMap = rpcResult
								.getDatabody();
						// Each of user_id, access_token, expiers and refresh_token must be in the
						// reply, since toString() is called on every lookup.
						CommonUtils.loginIn(dataBodyMap.get("user_id")
								.toString(), dataBodyMap
								.get("access_token").toString(),
								dataBodyMap.get("expiers").toString(),mobile);
						SpUtil.putString(
								"refresh_token",
								dataBodyMap.get("refresh_token")
										.toString());
						SpUtil.putString(
								"mobile", mobile);
						
						ToastUtils.showToast("恭喜您，注册成功");
						
						boolean isLogin = SpUtil.getBoolean("login_status",false);
						
						// If the stored login flag is set, this screen closes and driver
						// authentication opens with the zhuce extras; otherwise the login screen
						// opens on top and this screen stays underneath it.
						if (isLogin) {// 本地已经登录
							finish();
							Intent intent = new Intent(Register_Activity.this,AuthDriverActivity.class);
							intent.putExtra("zhuce", true);
							intent.putExtra("from", "zhuce");
							startActivity(intent);
						} else {
							Intent intent = new Intent(Register_Activity.this,Login_Activity.class);
							startActivity(intent);
						}
					}

					@Override
					public void onError(RpcResult rpcResult) {
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
					}
				});
		httpData.doSend(params, false);
	}
	//字符匹配
        private static boolean match(String regex,String str){
        	// The pattern is compiled on every call, and matches() requires the whole string to
        	// fit, not just a part of it.
        	Pattern pattern = Pattern.compile(regex);
        	Matcher matcher = pattern.matcher(str);
        	return matcher.matches();
        	}   
        /**
		* Description : 验证是否是有效密码(6-12位)
		*/      
        public static boolean IsPasswLength(String str){
        	//验证密码规则: 6-12位;数字、字母、字符(! # $ % ^ & * . ~ ? @);
        	String regex = "[0-9a-zA-Z\\!\\#\\$\\%\\^\\&\\*\\.\\~\\?\\@\\%]{6,12}";
        	// Example: abc123 (six allowed characters) passes, abc12 is too short, and abc_123
        	// fails because the underscore is not in the set.
        	return match(regex,str);
        	} 
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.get_sms_code: 
				String mobile=phoneNum_et.getText().toString();
				if (mobile== null || mobile.equals("")) {
					ToastUtils.showToast("请输入11位大陆手机号");
					return;
				}
				if (!isMobileNO(mobile)) {
					ToastUtils.showToast("请输入11位大陆手机号");
					return;
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("mobile", mobile);
				
				// The button stays unclickable until the server answers; onSuccess turns it back
				// on before it reads the result.
				get_sms_code.setClickable(false);
				AndroidHttpUtils httpUtils = new AndroidHttpUtils(Register_Activity.this, Contants.USER_REGISTERS, params,HttpRequest.HttpMethod.POST, new AndroidHttpUtils.HttpCallBack() {

					@Override
					public void onSuccess(RpcResult rpcResult) {
						get_sms_code.setClickable(true);
						// isexist chooses the outcome: 1 means the number belongs to a shipper
						// account, 2 means it is already registered, and any other value starts
						// the countdown and requests the SMS code; the key must be present, since
						// toString() is called on it.
						String flag = rpcResult.getDatabody().get("isexist").toString();
						if(flag.equals("1")){
							ToastUtils.showToast("您已注册了货主身份，请使用56快车货主版登录");
						}else if(flag.equals("2")){
							ToastUtils.showToast("手机号已注册");
						}else{
							// The helper runs the countdown on the button; the text color is
							// switched now and switched back in the finish listener.
							CountDownButtonHelper countDown = new CountDownButtonHelper(get_sms_code, "重新发送", 60, 1);
							
							get_sms_code.setTextColor(Register_Activity.this.getResources().getColor(R.color.daojishi));
							countDown.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
								
								@Override
								public void finish() {
									get_sms_code.setTextColor(Register_Activity.this.getResources().getColor(R.color.daojishis));
								}
							});
							countDown.start();
							// The number is re-read and trimmed when the reply arrives, so it can
							// differ from the number that was checked if the field was edited in
							// the meantime.
							String phone = phoneNum_et.getText().toString().trim();
							if (!TextUtils.isEmpty(phone)) {
								SMSUtil.getVerificationCode(
										getApplicationContext(),
										phone);
							} else {
								ToastUtils.showToast("电话不能为空");
							}
						}
						
					}   
					  
				});
				httpUtils.doRequest(false);
				break;
			case R.id.textView2://注册协议
				Intent intent = new Intent(this,Register_agreement_Activity.class);
				startActivity(intent);
				break;
			case R.id.register_btn://注册
				register();
				break;
			default:
				break;
			}
		}
		
		/**
		 * Whatever message it receives, it makes the SMS button clickable again and gives it the
		 * green text color.
		 */
		Handler handler1 = new Handler() {
	    	public void handleMessage(Message msg) {
	    			get_sms_code.setClickable(true);
	    			get_sms_code.setTextColor(getResources().getColor(R.color.common_green_color));
	    	};
	    };
	    
	    /**
		 * Description : 核对验证码 
		 */
		private void checkVerificationCode(final String phone) {
			// The code is trimmed here, so a code made only of spaces is rejected even though
			// register() accepted it as non-empty.
			String validCode = smsNum_et.getText().toString().trim();//校验码
			if (TextUtils.isEmpty(validCode)) {
				ToastUtils.showLongToast("请输入6位验证码");
			} else {
				SMSUtil.checkVerificationCode(getApplicationContext(), phone, validCode, new SMSUtil.OnCheckValidCodeListener() {
					
					@Override
					public void onSuccess(int resultCode) {
					
						// Only a positive result code leads to registration, and zero or a
						// negative code does nothing; the request uses the fields set by
						// register(), not the phone argument.
						if(resultCode > 0){
							registerRequest(mobile, safeLevel, password);
						}
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}
				});
			}

		}
}
