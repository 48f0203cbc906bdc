/*
 * Home screen with three buttons, each of which starts another screen. 订单 goes to Login_Activity
 * instead when the stored login_status flag is false or missing. The analytics agent is told of
 * every resume and pause, so its session timing matches the time the screen is visible.
 */
package com.dorvozo.freight.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页: opens the app's three areas (接单, 订单, 个人中心).
 */
public class MainIndexActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.btn_receive_order)
	private Button btn_receive_order;
	@ViewInject(R.id.btn_order_form)
	private Button btn_order_form;
	@ViewInject(R.id.btn_user_center)
	private Button btn_user_center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_index);
		// ViewUtils.inject fills the @ViewInject fields from the inflated layout, so it must
		// follow setContentView. Without it the listener calls below would run on null buttons.
		ViewUtils.inject(this);
		btn_receive_order.setOnClickListener(this);
		btn_order_form.setOnClickListener(this);
		btn_user_center.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This call and the one in onPause must stay paired, or the analytics session for this
		// screen is never opened or closed.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// The view id picks the target screen; any other id falls through to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_receive_order:
			startActivity(new Intent(this, ReceiveOrderActivity.class));
			break;
		case R.id.btn_order_form:
			// 订单 needs an account, as MineFragment's rows do
			if (SpUtil.getBoolean("login_status", false)) {
				// The flag defaults to false, so a device that has never logged in is sent to
				// Login_Activity instead.
				startActivity(new Intent(this, OrderFormActivity.class));
			} else {
				startActivity(new Intent(this, Login_Activity.class));
			}
			break;
		case R.id.btn_user_center:
			startActivity(new Intent(this, UserCenterActivity.class));
			break;
		default:
			break;
		}
	}
}
