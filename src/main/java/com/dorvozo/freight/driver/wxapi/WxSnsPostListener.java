/*
 * Tells the user in a toast whether a social share succeeded, using the context passed to the
 * constructor.
 */
package com.dorvozo.freight.driver.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class WxSnsPostListener implements SocializeListeners.SnsPostListener {
	private Context context;

	public WxSnsPostListener(Context context) {
		this.context = context;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode,
			SocializeEntity entity) {
		// Only code 200 counts as success; -101 adds the not-authorised reason, and any other code
		// shows the bare failure text.
		if (eCode == 200) {
			System.out.println("分享成功");
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		} else {
			String eMsg = "";
			if (eCode == -101) {
				eMsg = "没有授权";
			}
			System.out.println("分享失败");
			Toast.makeText(context, "分享失败" + eMsg, Toast.LENGTH_SHORT).show();
		}

	}
}
