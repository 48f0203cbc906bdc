package com.dorvozo.freight.driver.map.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.map.TTSController;
import com.dorvozo.freight.utils.ToastUtils;

/**
 * 功能:导航页面. Follows the route NaviRouteActivity had AMapNavi calculate; the navigator's
 * events are spoken by TTSController, its listener.
 */
public class NaviActivity extends Activity {

	private TTSController mTtsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navi);

		AMapNavi aMapNavi = AMapNavi.getInstance(this);
		mTtsManager = TTSController.getInstance(this);
		// DriverApplication already registers it; a repeat is ignored.
		aMapNavi.setAMapNaviListener(mTtsManager);
		// Started before the path check, so the early finish below still leaves mTtsManager set
		// for onDestroy.
		mTtsManager.startSpeaking();

		AMapNaviPath path = aMapNavi.getNaviPath();
		// No calculated path, or AMapNavi refuses GPS mode: the screen closes at once.
		if (path == null || !aMapNavi.startNavi(AMapNavi.GPSNaviMode)) {
			ToastUtils.showToast("等待路径规划后，再进行导航");
			finish();
			return;
		}

		// Same rounding as NaviRouteActivity: kilometres truncated to one decimal.
		String distance = (int) (path.getAllLength() / 1000.0 * 10) / 10.0 + "公里";
		int seconds = path.getAllTime();
		String time;
		if (seconds >= 3600) {
			// Example: 5430 s gives "1小时30分钟". Under 60 s the text is "0分钟".
			time = seconds / 3600 + "小时" + (seconds % 3600) / 60 + "分钟";
		} else {
			time = seconds / 60 + "分钟";
		}
		((TextView) findViewById(R.id.tv_navi_remain)).setText("距终点 " + distance + "\n预计 " + time);

		findViewById(R.id.btn_stop_navi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Leaving the screen (stop button or back) ends the navigation and its voice. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also runs after the early finish in onCreate, so stopNavi and stopSpeaking run even when
		// navigation never started.
		AMapNavi.getInstance(this).stopNavi();
		mTtsManager.stopSpeaking();
	}
}
