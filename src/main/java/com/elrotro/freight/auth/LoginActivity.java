/*
 * Screen for signing in with a mobile number and password, with two side paths that both start on
 * the SMS verification page. Login posts to "mobile_login" and caches the returned user fields
 * through UserAuth before closing. Register opens RegisterActivity with the verified phone.
 * Forgot-password looks the verified phone up with "user_info", then opens ResetPasswordActivity,
 * or offers registration when no user id comes back. onActivityResult closes this screen after a
 * successful registration and shows a toast after a reset.
 */
package com.elrotro.freight.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.gui.RegisterPage;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.hud.ProgressHUD;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.utils.ResourceHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Each handle is cancelled before a new request of its kind is sent, so repeated taps leave
	 * only the latest login or lookup running.
	 */
	private RequestHandle mLoginRequest;
	private RequestHandle mInfoRequest;
	
	/**
	 * Progress dialog for the user lookup; it is null when none is showing, and dismissHUD relies
	 * on that.
	 */
	private ProgressHUD mHud;
	
	// 新用户注册
	private static final int REGISTER_REQUEST = 1;
	// 重置密码
	private static final int RESETPASSWORD_REQUEST = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.resourceIdByName(this, "layout", "fc_activity_login"));
		
		final TextView usernameView = (TextView)findViewById(ResourceHelper.resourceIdByName(this, 
				"id", "mobileTextView"));
		final TextView passwordView = (TextView)findViewById(ResourceHelper.resourceIdByName(this, 
				"id", "passwordTextView"));
		
		// 登录按钮
		final ImageView loginButton = (ImageView)findViewById(ResourceHelper.resourceIdByName(this, 
				"id", "loginButton"));
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("mobile", usernameView.getText());
				requestParams.put("password", passwordView.getText());
				
				if (mLoginRequest != null) {
					mLoginRequest.cancel(true);
					mLoginRequest = null;
				}
				
				// The activity is passed as the request context, the same object onDestroy hands
				// to NetworkClient.cancel.
				mLoginRequest = NetworkClient.shareInstance().post(LoginActivity.this, NetworkClient.getCommonBaseUrl(), 
						"mobile_login", requestParams, new FreightResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						// Absent fields come back as null through the explicit fallback and are
						// passed to UserAuth unchanged.
						String userId = response.optString("user_id", null);
						String username = response.optString("username", null);
						String realname = response.optString("real_name", null);
						String avatar = response.optString("avatar", null);
						
						// 缓存用户信息
						UserAuth.getInstance(LoginActivity.this).save(userId, username, realname, avatar);
						
						// 关闭当前界面
						finish();
					}

					@Override
					public void onSuccess(JSONArray response) {
						
					}

					@Override
					public void onFailure(ServerError serverError) {
						Toast.makeText(LoginActivity.this, serverError.getErrorMsg(), 
								Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		
		// 注册按钮
		final TextView registerView = (TextView)findViewById(ResourceHelper.resourceIdByName(this, 
				"id", "registerButton"));
		registerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisterPage registerPage = new RegisterPage();
				registerPage.setRegisterCallback(new EventHandler() {
					
					public void afterEvent(int event, int result, Object data) {
						
						// 验证完成
						if (result == -1) {
							// On a completed verification, data is cast to a map read for its
							// "country" and "phone" entries; any other result is ignored.
							@SuppressWarnings("unchecked")
							HashMap<String, Object> phoneMap = (HashMap<String, Object>)data;
							String country = (String)phoneMap.get("country");
							String phone = (String)phoneMap.get("phone");
							
							registerUser(country, phone);
						}
					}
				});
				registerPage.show(LoginActivity.this);
			}
		});
		
		// 忘记密码
		final TextView forgetView = (TextView)findViewById(ResourceHelper.resourceIdByName(this, 
				"id", "forget_button"));
		forgetView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisterPage registerPage = new RegisterPage();
				registerPage.setRegisterCallback(new EventHandler() {
					
					public void afterEvent(int event, int result, Object data) {
						
						// 验证完成
						if (result == -1) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> phoneMap = (HashMap<String, Object>)data;
							String country = (String)phoneMap.get("country");
							String phone = (String)phoneMap.get("phone");
							
							// 根据手机号进行查找
							readUserInfo(country, phone);
						}
					}
				});
				registerPage.show(LoginActivity.this);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the requests registered under this activity before it is torn down.
		NetworkClient.shareInstance().cancel(this);
		super.onDestroy();
	}
	
	/**
	 * 注册用户
	 * @param country 国家编号
	 * @param phone 手机号
	 */
	private void registerUser(String country, String phone) {
		// country is accepted but not sent; only the phone number travels to RegisterActivity.
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		intent.putExtra("mobile", phone);
		// When RegisterActivity returns RESULT_OK, onActivityResult closes this screen as well.
		startActivityForResult(intent, REGISTER_REQUEST);
	}
	
	/**
	 * 更新用户密码
	 * @param phone
	 */
	private void readUserInfo(final String country, final String phone) {
		
		// The HUD is shown before the request, and each of the three callbacks dismisses it.
		mHud = ProgressHUD.show(this, "读取用户信息...", true, false, null);
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("mobile", phone);
		
		if (mInfoRequest != null) {
			mInfoRequest.cancel(true);
			mInfoRequest = null;
		}
		
		mInfoRequest = NetworkClient.shareInstance().get(this, NetworkClient.getCommonBaseUrl(), 
				"user_info", requestParams, new FreightResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						// optString with no fallback returns "" for a missing user_id, which is
						// the not-registered case below.
						String userId = response.optString("user_id");
						if (!userId.equals("")) {
							// 修改密码
							forgetPassword(userId);
						} else {
							// 并未注册
							AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
							builder.setTitle("未找到匹配用户");
							String content = "您的手机号还没有注册，是否注册为新用户";
							builder.setMessage(content);
							// Choosing create starts the same registration path as the register
							// button and reuses the verified phone.
							builder.setPositiveButton("创建", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 注册此用户
									registerUser(country, phone);
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
						
						// 解除进度框
						dismissHUD();
					}

					// An array reply carries no user to act on, so only the HUD is cleared.
					@Override
					public void onSuccess(JSONArray response) {
						// 解除进度框
						dismissHUD();
					}

					@Override
					public void onFailure(ServerError serverError) {
						Toast.makeText(LoginActivity.this, serverError.getErrorMsg(), Toast.LENGTH_LONG).show();
						
						// 解除进度框
						dismissHUD();
					}
				});
	}
	
	/**
	 * Nulling the field makes repeated calls do nothing.
	 */
	private void dismissHUD() {
		if (mHud != null) {
			mHud.dismiss();
			mHud = null;
		}
	}
	
	private void forgetPassword(String userId) {
		Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
		// The found user id is what ResetPasswordActivity sends along with the new password.
		intent.putExtra("user_id", userId);
		startActivityForResult(intent, RESETPASSWORD_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A cancelled child screen leaves this one as it is. After a registration the user is
		// already cached, so the login screen closes.
		if (resultCode == RESULT_OK) {
			if (requestCode == REGISTER_REQUEST) {
				finish();
			} else if (requestCode == RESETPASSWORD_REQUEST) {
				Toast.makeText(this, "您的密码已重置，请使用新密码登录", Toast.LENGTH_LONG).show();
			}
		}
	}
}
