/*
 * Screen that completes sign-up for a phone number already verified on the SMS page. The number
 * arrives as the "mobile" extra and fills in the mobile field. The register button posts mobile,
 * password and real name to "mobile_register". The code button posts the mobile number to
 * "mobile_code" to ask for a verification code. When the reply carries a user id, the user is
 * cached through UserAuth and the screen ends with RESULT_OK, which the calling login screen uses
 * to close itself too. Each kind of request keeps its own handle, so a repeat tap cancels only the
 * older request of that kind.
 */
package com.elrotro.freight.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.utils.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	private RequestHandle mRegisterRequest;
	
	private RequestHandle mCodeRequest;
	
	/**
	 * May be null when the activity starts without the extra; setText then shows an empty field.
	 */
	private String mMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.resourceIdByName(this, "layout", "fc_activity_register"));
		
		mMobile = getIntent().getStringExtra("mobile");
		
		final TextView mobileView = (TextView)findViewById(ResourceHelper.resourceIdByName(this, 
				"id", "mobileView"));
		final TextView passwordView = (TextView)findViewById(ResourceHelper.resourceIdByName(this, 
				"id", "passwordView"));
		final TextView realnameView = (TextView)findViewById(ResourceHelper.resourceIdByName(this, 
				"id", "realnameView"));
		
		mobileView.setText(mMobile);
		
		// 注册按钮
		final ImageView registerButton = (ImageView)findViewById(ResourceHelper.resourceIdByName(this, 
				"id", "registerButton"));
		registerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams requestParams = new RequestParams();
				// The field is read at tap time, so any edit to the prefilled number is what gets
				// sent.
				requestParams.put("mobile", mobileView.getText());
				requestParams.put("password", passwordView.getText());
				requestParams.put("real_name", realnameView.getText());
				
				if (mRegisterRequest != null) {
					mRegisterRequest.cancel(true);
					mRegisterRequest = null;
				}
				
				mRegisterRequest = NetworkClient.shareInstance().post(RegisterActivity.this, 
						NetworkClient.getCommonBaseUrl(), "mobile_register", requestParams, 
						new FreightResponseHandler() {

							@Override
							public void onSuccess(JSONObject response) {
								String userId = response.optString("user_id", null);
								String username = response.optString("username", null);
								String realname = response.optString("real_name", null);
								String avatar = response.optString("avatar", null);
								
								// Only a reply with a user id counts as success; a reply without
								// one leaves the screen open and shows no message.
								if (userId != null) {
									// 缓存用户信息
									UserAuth.getInstance(RegisterActivity.this).
										save(userId, username, realname, avatar);
									
									// RESULT_OK is set before finish so that the caller's
									// onActivityResult sees it and closes as well.
									setResult(Activity.RESULT_OK);
									// 关闭当前界面
									finish();
								}
							}

							@Override
							public void onSuccess(JSONArray response) {
								
							}

							@Override
							public void onFailure(ServerError serverError) {
								Toast.makeText(RegisterActivity.this, serverError.getErrorMsg(), 
										Toast.LENGTH_LONG).show();
							}
						});
			}
		});
		
		// 获取验证码
		Button getCodeButton = (Button)findViewById(ResourceHelper.resourceIdByName(this, 
				"id", "codeButton"));
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("mobile", mobileView.getText());
				
				// This cancels only an earlier code request, never a pending registration.
				if (mCodeRequest != null) {
					mCodeRequest.cancel(true);
					mCodeRequest = null;
				}
				
				mCodeRequest = NetworkClient.shareInstance().post(RegisterActivity.this, 
						NetworkClient.getCommonBaseUrl(), "mobile_code", requestParams, 
						new FreightResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						// optInt gives 0 for a missing or non-numeric ok, and then no toast is
						// shown.
						int ok = response.optInt("ok");
						if (ok == 1) {
							// 验证码已发送到您的手机
							Toast.makeText(RegisterActivity.this, "验证码已发送到您的手机", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onSuccess(JSONArray response) {
						
					}

					@Override
					public void onFailure(ServerError serverError) {
						Toast.makeText(RegisterActivity.this, serverError.getErrorMsg(), 
								Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the requests started with this activity as context before it is torn down.
		NetworkClient.shareInstance().cancel(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
