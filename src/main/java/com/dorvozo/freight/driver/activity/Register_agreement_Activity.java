/*
 * Shows a fixed terms page from a layout and closes on the back arrow. Subclasses change the page
 * by overriding layout(); onCreate inflates whatever that returns before injecting views.
 */
package com.dorvozo.freight.driver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvozo.freight.driver.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户注册协议: the registration terms (text in the layout).
 */
public class Register_agreement_Activity extends Activity {

	@ViewInject(R.id.left_btn)
	private ImageView left_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any layout returned by layout() must contain a left_btn ImageView, or the listener set
		// just below hits a null field.
		setContentView(layout());
		ViewUtils.inject(this);
		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The terms shown, with their title. */
	protected int layout() {
		return R.layout.activity_register_agreement;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
