/*
 * Shows the payment-settings menu and routes each tap. The back button closes the screen, and the
 * two rows open the change-password and recover-password screens, each with the title it should
 * display. The view fields are filled by xUtils annotation injection rather than findViewById.
 */
package com.dorvozo.freight.driver.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 支付管理
 */
public class PayManagerActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.left_btn)
	private ImageView left_btn;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.rl_setpassword)
	private RelativeLayout rl_setpassword;

	@ViewInject(R.id.rl_resetpassword)
	private RelativeLayout rl_resetpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymanager);
		// Order matters: injection needs the content view to be set, and initData and initListener
		// would meet null fields if initView had not run first.
		initView();
		initData();
		initListener();

	}

	private void initListener() {
		left_btn.setOnClickListener(this);
		rl_setpassword.setOnClickListener(this);
		rl_resetpassword.setOnClickListener(this);
	}

	private void initData() {
		title.setText("支付管理");
	}

	private void initView() {
		ViewUtils.inject(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		case R.id.rl_setpassword:
			Intent intent2 = new Intent(this,
					SetOldPasswordActivity.class);
			// The receiving screen gets its heading through the "title" extra, so the same screen
			// class can be reused with a different label.
			intent2.putExtra("title", "修改支付密码");
			startActivity(intent2);
			break;
		case R.id.rl_resetpassword:
			Intent intent = new Intent(this, SetPasswordPhoneCheckActivity.class);
			intent.putExtra("title", "找回支付密码");
			startActivity(intent);
			break;
		}

	}
}
