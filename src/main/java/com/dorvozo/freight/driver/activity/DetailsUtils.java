/*
 * Static helpers that build request parameters for following or unfollowing a shipper and for
 * re-grabbing an order group. Each helper cancels any request still held in the shared
 * concernRequest handle. The user id is read from SpUtil on each call.
 */
package com.dorvozo.freight.driver.activity;

import android.content.Context;
import android.widget.TextView;

import com.dorvozo.freight.driver.util.SpUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class DetailsUtils {

	/**
	 * Captured once when the class loads, so it keeps the value stored at that time even if the
	 * stored user id later changes.
	 */
	public static String userId;

	static {
		userId = SpUtil.getString("user_id", "");
	}

	private static RequestHandle concernRequest;

	/**
	 * 加入或取消关注货主
	 * 
	 * @param context
	 * @param shipper_id
	 *            货主Id
	 * @param action
	 */
	public static void concernOrCancelShipper(final Context context, String shipper_id, String action, final TextView tv) {

		RequestParams params = new RequestParams();
		params.put("user_id", SpUtil.getString("user_id", ""));
		params.put("access_token", "");
		params.put("shipper_id", shipper_id);
		params.put("action", action);

		if (concernRequest != null) {
			concernRequest.cancel(true);
			concernRequest = null;
		}

	}

	/**
	 * 重新抢单
	 * 
	 * @param context
	 * @param group_id
	 */
	public static void buyOrderShipper(final Context context, String group_id) {
		RequestParams params = new RequestParams();
		params.put("user_id", SpUtil.getString("user_id", ""));
		params.put("access_token", "");
		params.put("group_id", group_id);

		if (concernRequest != null) {
			concernRequest.cancel(true);
			concernRequest = null;
		}
	}
}
