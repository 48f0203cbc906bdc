/*
 * Shows the saved mobile number as an invitation code and shares it as plain text. onCreate
 * injects the annotated views, reads the number once from preferences and wires both buttons.
 * onClick then either closes the screen or builds a text share intent. Because the code is read
 * only in onCreate, a number saved while this screen stays open is not seen until the screen is
 * created again.
 */
package com.dorvozo.freight.driver.frame.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 邀请车友: a fellow driver types the logged-in driver's mobile number into Register_Activity's
 * 邀请码 field; this screen shows that number and shares it.
 */
public class InviteActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.left_btn)
	private ImageView left_btn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.tv_invite_code)
	private TextView tv_invite_code;
	@ViewInject(R.id.btn_share)
	private Button btn_share;

	private String inviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		// Must run after setContentView, because it looks up the @ViewInject ids in that layout;
		// before this call the fields are null.
		ViewUtils.inject(this);
		title.setText("邀请车友");
		// Falls back to an empty string when no mobile is saved, and the share branch treats that
		// as not logged in.
		inviteCode = SpUtil.getString("mobile", "");
		tv_invite_code.setText(inviteCode);
		left_btn.setOnClickListener(this);
		btn_share.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can time each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_share:
			if (TextUtils.isEmpty(inviteCode)) {
				ToastUtils.showToast("请先登录");
				return;
			}
			// the share SDK stand-in posts nothing, so the system share sheet carries the text
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, "邀请你一起用" + getString(R.string.app_name)
					+ "找货接单，注册时邀请码填写：" + inviteCode);
			// The chooser lets the driver pick the receiving app every time instead of using a
			// saved default.
			startActivity(Intent.createChooser(send, "分享给车友"));
			break;
		default:
			break;
		}
	}
}
