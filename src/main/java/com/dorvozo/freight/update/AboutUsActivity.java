/*
 * Shows an about screen with the app version and a service phone number. Tapping the number opens
 * a full-screen popup; its confirm button dismisses the popup and hands the number to the system
 * dialer, while the back button closes the activity. setContentView must run before
 * ViewUtils.inject so that the annotated fields can be bound to views in the inflated layout. The
 * popup is kept in a field so both of its button listeners can dismiss it.
 */
package com.dorvozo.freight.update;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.utils.Utility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.left_btn)
	private ImageView left_btn;
	@ViewInject(R.id.tv_about_us)
	private TextView tvAboutUs;
	@ViewInject(R.id.tv_service_phone)
	private TextView tvServicePhone;
	@ViewInject(R.id.tv_version)
	private TextView tvVersion;
	private PopupWindow phonePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityabout_us);
		// Fills every @ViewInject field from the layout set just above; the fields stay null until
		// this runs, so every later use of them depends on this order.
		ViewUtils.inject(this);

		title.setText("关于我们");
		String versionName = Utility.GetVersion(getApplicationContext());
		tvVersion.setText("版本：" + versionName);

		left_btn.setBackgroundResource(R.drawable.common_back);
		left_btn.setOnClickListener(this);
		tvServicePhone.setOnClickListener(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the report in onResume so the analytics agent sees each visit to this screen
		// as one span.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.tv_service_phone:
			// The number dialed is whatever text the view currently shows, with surrounding
			// whitespace trimmed.
			callService(tvServicePhone.getText().toString().trim());
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a new popup on every tap and overwrites phonePopup with it; the phone argument is
	 * captured by the confirm listener below.
	 */
	private void callService(String phone) {
		View contentView = View.inflate(this,
				R.layout.popupwindow_tel_phone, null);
		// The final true makes the popup focusable, so it takes touches and the back key while it
		// is shown.
		phonePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		TextView tvServiceCancel = (TextView) contentView
				.findViewById(R.id.tv_popup_phone_cancel);
		TextView tvServiceSure = (TextView) contentView
				.findViewById(R.id.tv_popup_phone_sure);

		phonePopup.showAtLocation(tvServicePhone, Gravity.CENTER_VERTICAL, 0, 0);

		tvServiceCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (phonePopup.isShowing()) {
					phonePopup.dismiss();
				}

			}
		});

		tvServiceSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (phonePopup.isShowing()) {
					phonePopup.dismiss();
				}
				// 跳转到拨号界面 隐式意图
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL only prefills the dialer with the tel: URI, and the user still has
				// to press call.
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});

	}

}
