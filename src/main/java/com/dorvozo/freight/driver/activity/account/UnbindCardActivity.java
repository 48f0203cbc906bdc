/*
 * Confirms unbinding a bank card with the user's six-digit payment password. The card id and list
 * position come from the launching intent. The unbind button becomes clickable only once six
 * characters are entered, and a successful request hands the position back to the caller with
 * RESULT_OK before closing.
 */
package com.dorvozo.freight.driver.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.thirdpart.gridpassword.GridPasswordView;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UnbindCardActivity extends Activity implements View.OnClickListener,
		GridPasswordView.OnPasswordChangedListener {

	@ViewInject(R.id.left_btn)
	private ImageView left_btn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.grid_password)
	private GridPasswordView grid_password;
	@ViewInject(R.id.btn_unbind)
	private TextView btn_unbind;

	private int position;
	private long cardId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras default to -1 when absent, and a missing cardId is then sent to the server
		// as "-1".
		position = getIntent().getIntExtra("position", -1);
		cardId = getIntent().getLongExtra("cardId", -1);
		setContentView(R.layout.activity_unbindcard);
		ViewUtils.inject(this);
		title.setText("解绑银行卡");
		left_btn.setOnClickListener(this);
		btn_unbind.setOnClickListener(this);
		// Starts unclickable; onChanged and onMaxLength toggle it as the password grows or
		// shrinks.
		btn_unbind.setClickable(false);
		grid_password.setOnPasswordChangedListener(this);
		requestFocus();
	}

	private void requestFocus() {
		// Reads the GridPasswordView's private viewArr field by reflection to focus its first
		// cell. If the field is missing or is not a TextView array, the exception is caught and
		// printed, and no focus or keyboard request is made.
		Class<? extends GridPasswordView> c = grid_password.getClass();
		Field field;
		try {
			field = c.getDeclaredField("viewArr");
			field.setAccessible(true);
			final TextView[] viewArr = (TextView[]) field.get(grid_password);
			viewArr[0].setFocusable(true);
			viewArr[0].setFocusableInTouchMode(true);
			viewArr[0].requestFocus();
			viewArr[0].setClickable(false);// 设置不能选中复制
			viewArr[0].setLongClickable(false);
			// Returning false from onCreateActionMode stops the copy and paste selection menu from
			// opening on the first cell.
			viewArr[0].setCustomSelectionActionModeCallback(new ActionMode.Callback() {

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode,
						MenuItem item) {
					return false;
				}
			});
			// Shows the soft keyboard for the first cell after 500 ms. The task runs on the
			// Timer's own thread, not the main thread.
			new Timer().schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) UnbindCardActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(viewArr[0], 0);
				}
			}, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;
		case R.id.btn_unbind:
			unbind();
			break;
		default:
			break;
		}
	}

	private void unbind() {
		String pwd = grid_password.getPassWord();
		String userId = SpUtil.getString("user_id", "");
		String access_token = SpUtil.getString("access_token", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", access_token);
		params.put("card_id", cardId + "");
		// The password is not sent as typed. It gets a fixed suffix and goes through SpUtil.MD5,
		// the same scheme the password-reset screen uses.
		params.put("pwd", SpUtil.MD5(pwd + "sfxd!@#$%^&*"));

		HttpData httpData = new HttpData(getApplicationContext());
		httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.UNBIND_CARD,
				new HttpBase.HttpCallBack() {

					@Override
					public void onSuccess(RpcResult result) {
						ToastUtils.showToast("解绑成功");
						Intent data = new Intent();
						// Returns the position received at launch in the result intent, along with
						// RESULT_OK.
						data.putExtra("position", position);
						setResult(RESULT_OK, data);
						finish();
					}

					@Override
					public void onFailure(HttpException exception,
							String msg) {
						ToastUtils.showToast("访问网络错误!");
						LogUtils.e(exception.getMessage());
					}

					@Override
					public void onError(RpcResult arg0) {
						// A server error result is reported as a wrong payment password, while
						// network failures get the separate toast above.
						ToastUtils.showToast("支付密码输入不正确，请重新输入");
					}
				});
		httpData.doSend(params, true, false);
	}

	@Override
	public void onChanged(String psw) {
		// Fewer than six characters greys the button and blocks clicks, and six or more turns it
		// red and clickable. For example, five digits leave it grey, and the sixth turns it red.
		if (psw.length() < 6) {
			btn_unbind.setBackgroundColor(Color.rgb(162, 162, 162));
			btn_unbind.setClickable(false);
		} else {
			btn_unbind.setBackgroundColor(Color.rgb(224, 73, 72));
			btn_unbind.setClickable(true);
		}
	}

	@Override
	public void onMaxLength(String psw) {
		// Makes the button clickable whenever the grid reports reaching its maximum length,
		// without changing its colour.
		btn_unbind.setClickable(true);
	}
}
