/*
 * Settings screen that offers an update check, a voice on/off switch stored through SpUtil, a link
 * to the about screen, and a logout button. Views are looked up and wired in initOption, which
 * onCreate calls. onResume checks the stored user_id every time the screen returns, so the logout
 * button follows the login state. Logout goes through a custom dialog whose cancel and confirm
 * buttons share the activity's onClick with the logout button, and that method tells them apart by
 * view id.
 */
package com.dorvozo.freight.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvozo.freight.driver.DriverApplication;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.util.CommonUtils;
import com.dorvozo.freight.driver.util.SpUtil;
import com.umeng.analytics.MobclickAgent;

public class OptionActivity extends Activity implements OnClickListener {

	private RelativeLayout updatelayout;

	/**
	 * Filled by getAppInfo during onCreate; it keeps its default if the package lookup throws.
	 */
	private int versionnumber;

	private String versionName;

	private RelativeLayout aboutLayout;
	TextView title, cititext, alwayscitylistgone;
	private ImageView left_btn;
	private ToggleButton tb_voice;
	private TextView loginOutBtn;
	private AlertDialog logoutDialog;
	private TextView titlename;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optionmain);
		getAppInfo();
		initOption();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A user_id equal to the lookup default means no one is logged in, so the logout button is
		// hidden.
		if("".equals(SpUtil.getString("user_id", ""))){
			loginOutBtn.setVisibility(View.GONE);
		}else{
			loginOutBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Reads versionName and versionCode into the fields and returns them joined with the package
	 * name. Any exception is swallowed and null is returned, leaving whatever was already set.
	 */
	private String getAppInfo() {
		try {
			String pkName = this.getPackageName();
			versionName = getPackageManager().getPackageInfo(pkName,
					0).versionName;
			versionnumber = getPackageManager().getPackageInfo(
					pkName, 0).versionCode;

			return pkName + "   " + versionName + "  " + versionnumber;
		} catch (Exception e) {
		}
		return null;
	}

	private void initOption() {

		aboutLayout = (RelativeLayout) findViewById(R.id.aboutlayout);
		updatelayout = (RelativeLayout) findViewById(R.id.updatelayout);
		tb_voice = (ToggleButton) findViewById(R.id.tb_voice);
		tb_voice.setClickable(true);
		title = (TextView) findViewById(R.id.title);
		title.setText("设置");
		left_btn = (ImageView) findViewById(R.id.left_btn);
		loginOutBtn = (TextView) findViewById(R.id.loginOutBtn);
		updatelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true makes this manual check also show a toast when the app is already
				// on the latest version.
				new UpdateManager(OptionActivity.this).checkUpdate(true);
			}
		});
		// Voice defaults to on when nothing is stored yet. The toggle is set before its listener
		// is attached, so this initial setChecked does not write back.
		boolean openVoice = SpUtil.getBoolean("openVoice", true);
		tb_voice.setChecked(openVoice);
		tb_voice.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SpUtil.putBoolean("openVoice", isChecked);
			}
		});
		View titleviews = LayoutInflater.from(this).inflate(
				R.layout.activity_alwaystitleview, null);
		titlename = (TextView) titleviews.findViewById(R.id.titlename);
		titlename.setText("我的信息");
		aboutLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OptionActivity.this,
						AboutUsActivity.class);
				startActivity(intent);
			}
		});
		left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loginOutBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginOutBtn:// 退出登录
			logout();
			break;
		// Clears the stored login through CommonUtils, opens the login screen, drops the
		// application's current user and then closes settings.
		case R.id.btn_confirm:// 确认退出
			CommonUtils.loginOut();
			Intent intent = new Intent(this,
					Login_Activity.class);// 跳到登录界面
			startActivity(intent);
			((DriverApplication)getApplication()).setCurrentUser(null);
			finish();
			break;
		case R.id.btn_cancel:// 取消退出
			// logoutDialog is set by logout(), which is the only way these dialog buttons get
			// wired to this listener.
			logoutDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Creates a new dialog on each tap and stores it in logoutDialog so the cancel case in onClick
	 * can dismiss it. The button ids inside dialog_common are the ids that onClick switches on.
	 */
	private void logout() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.dialog_common, null);

		logoutDialog = builder.create();

		// Zero spacing on every side lets the custom layout fill the dialog.
		logoutDialog.setView(view, 0, 0, 0, 0);

		TextView title = (TextView) view.findViewById(R.id.tv_title);

		TextView content = (TextView) view.findViewById(R.id.tv_content);

		Button cancel = (Button) view.findViewById(R.id.btn_cancel);

		Button confirm = (Button) view.findViewById(R.id.btn_confirm);

		// 自定义弹出框的数据

		title.setText("提示");
		content.setText("确定退出登录？");
		
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		logoutDialog.show();
	}

}
