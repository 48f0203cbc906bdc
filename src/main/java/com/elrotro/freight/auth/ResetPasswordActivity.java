/*
 * Screen that sets a new password for the user id passed in the "user_id" extra. Submitting shows
 * a progress HUD, cancels any earlier reset request, and posts the user id with the typed password
 * to "reset_password". Any object reply counts as success: the HUD is cleared and the screen ends
 * with RESULT_OK, which the caller turns into a prompt to log in again. Array replies and failures
 * only clear the HUD, and failures also show the server's message.
 */
package com.elrotro.freight.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.hud.ProgressHUD;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.utils.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity {
	
	private RequestHandle mResetRequest;
	
	private ProgressHUD mHud;
	
	/**
	 * Read once in onCreate and sent unchanged with every submit.
	 */
	private String mUserId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.resourceIdByName(this, "layout", "fc_activity_reset_password"));
		
		mUserId = getIntent().getStringExtra("user_id");
		
		final TextView passwordView = (TextView)findViewById(ResourceHelper.resourceIdByName(this, 
				"id", "passwordView"));
		
		Button submitButton = (Button)findViewById(ResourceHelper.resourceIdByName(this, 
				"id", "submitButton"));
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The HUD is shown before the request, and every callback path clears it through
				// dismissHUD.
				mHud = ProgressHUD.show(ResetPasswordActivity.this, "请稍候...", true, false, null);
				
				RequestParams requestParams = new RequestParams();
				requestParams.put("user_id", mUserId);
				requestParams.put("password", passwordView.getText());
				
				if (mResetRequest != null) {
					mResetRequest.cancel(true);
					mResetRequest = null;
				}
				
				mResetRequest = NetworkClient.shareInstance().post(ResetPasswordActivity.this, NetworkClient.getCommonBaseUrl(), 
						"reset_password", requestParams, new FreightResponseHandler() {

							@Override
							public void onSuccess(JSONObject response) {
								// The response body is not inspected; an object reply alone is
								// taken as a completed reset.
								dismissHUD();
								setResult(Activity.RESULT_OK);
								finish();
							}

							@Override
							public void onSuccess(JSONArray response) {
								dismissHUD();
							}

							@Override
							public void onFailure(ServerError serverError) {
								Toast.makeText(ResetPasswordActivity.this, serverError.getErrorMsg(), Toast.LENGTH_LONG).show();
								dismissHUD();
							}
						});
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		NetworkClient.shareInstance().cancel(this);
		super.onDestroy();
	}
	
	private void dismissHUD() {
		// Nulling the field makes a second call do nothing.
		if (mHud != null) {
			mHud.dismiss();
			mHud = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(ResourceHelper.resourceIdByName(this, "menu", 
				"fc_reset_password"), menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle action bar item clicks here.
	    int id = item.getItemId();

	    // The item id is compared with the id resolved by name; a match is consumed without
	    // further action.
	    if (id == ResourceHelper.resourceIdByName(this, "id", 
				"fc_action_settings")) {
	        return true;
	    }

	    return super.onOptionsItemSelected(item);
	}
}
