/*
 * Drives a phone-and-password login screen and routes the user afterwards. Clear buttons beside
 * each field show only while that field has focus and text, tracked by paired focus and text
 * listeners. Tapping login checks both fields are non-empty, then getLoginIn posts the mobile
 * number with an MD5 of the salted password. On a non-negative code the returned tokens are saved,
 * and the intent extras read in onCreate choose the next step: a return to MainIndexActivity, a
 * bank-card lookup that opens AccountActivity, or simply closing.
 */
package com.dorvozo.freight.driver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.account.AccountActivity;
import com.dorvozo.freight.driver.util.CommonUtils;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_Activity extends Activity implements View.OnClickListener {
	EditText phoneNum, phonePsw;
	TextView loginBtn,register_quick,find_psw;		
	TextView title;
	private ImageView left_btn;	
	private HttpUtils httpUtils;
	private LinearLayout ll_user_bg;
	private InputMethodManager im;
	private String errorMessage;
	/**
	 * Both come from the launching intent; a non-empty errorMessage means the login was forced,
	 * and from "img_accounts" sends the user to the account screen after login.
	 */
	private String from;
	TextView tv_error_message;
	/**
	 * Clear buttons for the phone and password fields.
	 */
	private Button shanchu1,shanchu2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		from = getIntent().getStringExtra("from");
		errorMessage = getIntent().getStringExtra("ErrorMessage");
		// Runs before initView, which finds its views manually.
		ViewUtils.inject(this);
		httpUtils = new HttpUtils();
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
	}
	private void closeInput()
	{
		// Hides the keyboard only when some view holds focus; with none there is no window token
		// to pass.
		View view = getCurrentFocus();    
		if (view != null) {    
		    im.hideSoftInputFromWindow(view.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);    
		}
	}

	
	@Override
	public void onBackPressed() {
		// The default back handling finishes this screen; after a forced login it also reopens
		// MainIndexActivity.
		super.onBackPressed();
		if(errorMessage!=null && !errorMessage.equals("")){
			Intent intent  =  new Intent(this,MainIndexActivity.class);
			startActivity(intent);
		}
		finish();
	}
	private void initView() {
		loginBtn = (TextView) findViewById(R.id.login_btn);
		phonePsw = (EditText) findViewById(R.id.user_psw);
		phoneNum = (EditText) findViewById(R.id.user_name);
		ll_user_bg = (LinearLayout)findViewById(R.id.ll_user_bg);
		tv_error_message = (TextView) findViewById(R.id.tv_error_message);
		if(errorMessage!=null && !errorMessage.equals("")){
			tv_error_message.setText(errorMessage);
		}
		register_quick  = (TextView) findViewById(R.id.register_quick);
		title = (TextView) findViewById(R.id.title);
		left_btn = (ImageView) findViewById(R.id.left_btn);
		find_psw=(TextView) findViewById(R.id.find_psw);
		shanchu1=(Button) findViewById(R.id.shanchu1);
		shanchu1.setOnClickListener(this);
		shanchu2=(Button) findViewById(R.id.shanchu2);
		shanchu2.setOnClickListener(this);
		find_psw.setOnClickListener(this);
		register_quick.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		title.setText(R.string.login);
		Drawable drawable = getResources().getDrawable(R.drawable.common_goback);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		phoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus shows the clear button only for non-blank trimmed text; losing
				// focus always hides it, so at most the focused field shows one.
				if(hasFocus){
					int num=phoneNum.getText().toString().trim().length();
					if(num>0){
						shanchu1.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					shanchu1.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		
		phonePsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					int num=phonePsw.getText().toString().trim().length();
					if(num>0){
						shanchu2.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					shanchu2.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		// Disabling long-press keeps the text selection and copy menu off the password field.
		phonePsw.setLongClickable(false);
		
		//添加键盘文字改变侦听器
		phoneNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 // Uses the untrimmed length, so while typing even spaces show the button, and the
				 // focus check keeps programmatic changes to an unfocused field from showing it.
				 if(s.toString().length()>0&&phoneNum.isFocused()){
					 shanchu1.setVisibility(View.VISIBLE);
				 }
				 else
				 {
					 shanchu1.setVisibility(View.INVISIBLE);
				 }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//添加键盘文字改变侦听器
		phonePsw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 if(s.toString().length()>0&&phonePsw.isFocused()){
					 shanchu2.setVisibility(View.VISIBLE);
				 }
				 else
				 {
					 shanchu2.setVisibility(View.INVISIBLE);
				 }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		ll_user_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the background outside the fields dismisses the keyboard.
				closeInput();
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 登录请求
	private void getLoginIn(final String mobile, String password,String pushId) {
		// The mobile number is stored before the request, so it is kept even when login fails.
		SpUtil.putString("mobile", mobile);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		// The server receives MD5 of the password with a fixed suffix appended, never the plain
		// password; the pushId argument is not read, the value comes from SpUtil instead.
		params.addBodyParameter("password", SpUtil.MD5(password + "sfxd!@#$%^&*"));
		params.addBodyParameter("pushId", SpUtil.getString("registerid", ""));
		// The 3000 ms timeout is set on this activity's shared HttpUtils; jump2Account uses its
		// own instance.
		httpUtils.configTimeout(3000);// 设置超时为3秒
		httpUtils.send(HttpRequest.HttpMethod.POST, Contants.USER_LOGIN, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("aaa", arg1);
						ToastUtils.showLongToast("网络连接失败");
						Log.i("TAG", arg0.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("TAG", arg0.toString());
						String successInfo = arg0.result;
						try {
							JSONObject response = new JSONObject(successInfo);
							RpcResult result=RpcResult.parsing(response);
							// A negative code marks a rejected login and shows the server's
							// message; otherwise the data body must hold user_id, access_token and
							// expiers.
							if (response.getInt("code") < 0) {
								Toast.makeText(getApplicationContext(), result.getMessage(),
										Toast.LENGTH_SHORT).show();
							} else {
								Map<String, Object> datamap=result.getDatabody();
								Log.i("TAG", "Login_save_token");

								// refresh_token and avatar go through string concatenation, so a
								// missing key is stored as the text "null".
								CommonUtils.loginIn(datamap.get("user_id").toString(), datamap.get("access_token").toString(), datamap.get("expiers").toString(),mobile);
								SpUtil.putBoolean("login_status", true);
								SpUtil.putString("refresh_token", datamap.get("refresh_token") + "");
								SpUtil.putString("avatar", datamap.get("avatar") + "");
								Log.i("TAG", "Login_get_token");
								// RESULT_OK tells a caller that started this screen for a result
								// that login succeeded.
								setResult(RESULT_OK);
								// 被踢出登录

								if(errorMessage!=null && !errorMessage.equals("")){
									// Forced logins take priority over the from extra; this branch
									// starts MainIndexActivity without finishing this screen.
									Intent intent  =  new Intent(Login_Activity.this,MainIndexActivity.class);
									startActivity(intent);
								}else if ("img_accounts".equals(from)){
									jump2Account();
									
								}else{
									finish();
								}
							}
						} catch (JSONException e) {
							// A malformed body is only printed, so the user sees no message and
							// stays on this screen.
							e.printStackTrace();
						}
						
					}
				});
	}
	
	private void jump2Account() {
		// Reads the credentials back from SpUtil under user_id and access_token, then asks the
		// server for the bank card before opening AccountActivity.
		String userId = SpUtil.getString("user_id", "");
		String access_token = SpUtil.getString("access_token", "");
		RequestParams params = new RequestParams();
    	params.addBodyParameter("user_id", userId);
    	params.addBodyParameter("access_token", access_token);
    	HttpUtils httpUtils = new HttpUtils();
    	httpUtils.send(HttpRequest.HttpMethod.POST, Contants.GET_BANK_CARD, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
				int flag = 0;
				try {
					JSONObject response = new JSONObject(arg0.result);
					RpcResult result = RpcResult.parsing(response);
					// flag becomes 1 only when the body has entries, and then the three bank
					// fields are passed along; otherwise AccountActivity gets bank_card_count 0
					// and no card fields.
					if(result.getDatabody()!=null && result.getDatabody().size()>0){
						flag = 1;
						intent.putExtra("bank_name", result.getDatabody().get("bank_name").toString());
						intent.putExtra("card_type", result.getDatabody().get("card_type").toString());
						intent.putExtra("bank_card_code", result.getDatabody().get("bank_card_code").toString());
					}
					intent.putExtra("bank_card_count", flag);
					
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			// On failure nothing is opened and the login screen stays visible.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shanchu1:
			phoneNum.setText("");
			shanchu1.setVisibility(View.INVISIBLE);
			break;
		case R.id.shanchu2:
			phonePsw.setText("");
			shanchu2.setVisibility(View.INVISIBLE);
			break;

		case R.id.find_psw:
			Intent in = new Intent(this, FindPsw_Activity.class);
			startActivity(in);
			break;
		case R.id.register_quick:
			in = new Intent(this, Register_Activity.class);
			startActivity(in);
			break;
		case R.id.login_btn:
			// Only emptiness is checked here; the toast mentions 11 digits but length and format
			// are not validated.
			String num = phoneNum.getText().toString();
			String psw = phonePsw.getText().toString();
			String pushId = SpUtil.getString("registerid", "");
			if (num != null && !num.equals("")) {
				if (psw != null && !psw.equals("")) {
					getLoginIn(num, psw,pushId);
					// The analytics event is sent when the request is dispatched, before its
					// result is known.
					MobclickAgent.onEvent(this, "100");

				} else {
					ToastUtils.showToast("请输入密码");
				}

			} else {
				ToastUtils.showToast("请输入11位大陆手机号");
			}
			break;
		default:
			break;
		}

	}

}
