/*
 * Sends a real HttpData password reset under each session rule and checks the outcome. A live
 * session succeeds. A false network_state flag fails at once with no request sent. An expiry time
 * in the past, or a session the server has ended, opens Login_Activity, and no callback runs. Each
 * test first logs in through the login screen with loggedIn, because resetPassword reads user_id
 * and access_token from SpUtil. Callbacks record their result in outcome, and the tests read it,
 * waiting with waitFor when the reply is asynchronous.
 */
package com.dorvozo.freight.driver;

import static com.dorvozo.freight.driver.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.util.CommonUtils;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The rules every HttpData request rests on, on a security call (changing the password). */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts with its own runner and an
	 * empty outcome.
	 */
	private final AppRunner runner = new AppRunner();
	/**
	 * Holds one entry per callback that ran: "success", "error " plus the message, or "failure "
	 * plus the message. An empty list after a call means none of the three was reached.
	 */
	private final List<String> outcome = new ArrayList<String>();

	private void resetPassword() {
		// Sends the reset with the session SpUtil holds, so it can only pass after loggedIn. The
		// new password is the MD5 of 333333 followed by the same salt WalletTest appends to pay
		// passwords.
		HttpData http = new HttpData(RuntimeEnvironment.getApplication());
		http.initRequest(HttpRequest.HttpMethod.POST, Contants.RESET_PASSWORD, new HttpBase.HttpCallBack() {
			public void onSuccess(RpcResult result) {
				outcome.add("success");
			}

			public void onError(RpcResult result) {
				outcome.add("error " + result.getMessage());
			}

			public void onFailure(HttpException e, String message) {
				outcome.add("failure " + message);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", SpUtil.getString("user_id", ""));
		params.put("access_token", SpUtil.getString("access_token", ""));
		params.put("new_password", SpUtil.MD5("333333sfxd!@#$%^&*"));
		http.doSend(params, true);
	}

	/**
	 * Creates a driver with password abc123 through AccountTest.driver, logs in through the real
	 * screen and blocks until login_status turns true. It returns the mobile so a test can then
	 * act on that account at the server.
	 */
	private String loggedIn() {
		String mobile = AccountTest.driver("abc123");
		Login_Activity login = runner.open(Login_Activity.class, null);
		AppRunner.type(login, R.id.user_name, mobile);
		AppRunner.type(login, R.id.user_psw, "abc123");
		AppRunner.click(login, R.id.login_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SpUtil.getBoolean("login_status", false);
			}
		});
		return mobile;
	}

	/**
	 * Takes the next activity the application started and fails unless it is Login_Activity. The
	 * intent is returned so the caller can read its ErrorMessage extra.
	 */
	private Intent loginOpened() {
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.dorvozo.freight.driver.activity.Login_Activity", intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void aLiveSessionChangesThePassword() {
		loggedIn();
		resetPassword();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return outcome.contains("success");
			}
		});
	}

	@Test
	public void offlineNothingIsSent() {
		loggedIn();
		// With network_state false the failure callback has already run when resetPassword
		// returns, so outcome.get(0) is read at once with no waitFor.
		SpUtil.putBoolean("network_state", false);
		resetPassword();
		assertEquals("failure 网络连接失败", outcome.get(0));
	}

	@Test
	public void anExpiredLoginOpensTheLoginScreen() {
		loggedIn();
		// Storing under "expiers" a time one second in the past makes the request stop before
		// sending. The login screen opens with the expiry message, and outcome stays empty.
		SpUtil.putString("expiers", String.valueOf(System.currentTimeMillis() - 1000));
		resetPassword();
		assertEquals("登录已过期，请重新登录", loginOpened().getStringExtra("ErrorMessage"));
		assertEquals(0, outcome.size());
	}

	@Test
	public void aSessionTheServerEndedLogsOut() {
		String mobile = loggedIn();
		// The server drops the session while the app still holds its token. When the reply refuses
		// it, the app clears login_status and sets user_id to the empty string. It opens login
		// with the invalid-session message, and none of the three callbacks runs.
		AppRunner.server().store.endSession(mobile);
		resetPassword();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !SpUtil.getBoolean("login_status", true);
			}
		});
		assertEquals("", SpUtil.getString("user_id", null));
		assertEquals("登录已失效，请重新登录", loginOpened().getStringExtra("ErrorMessage"));
		assertFalse(CommonUtils.isLogin(true));
		assertEquals(0, outcome.size());
	}

	@Test
	public void aReplyThatIsNoResultEndsAsAFailure() {
		HttpData http = new HttpData(RuntimeEnvironment.getApplication());
		// a call of the bundled library: its reply, a bare list, is no RpcResult
		http.initRequest(HttpRequest.HttpMethod.POST, Contants.SERVER + "freight/dic/truck_model", new HttpBase.HttpCallBack() {
			public void onSuccess(RpcResult result) {
				outcome.add("success");
			}

			public void onError(RpcResult result) {
				outcome.add("error");
			}

			public void onFailure(HttpException e, String message) {
				outcome.add("failure");
			}
		});
		http.doSend(new HashMap<String, String>(), false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return outcome.size() > 0;
			}
		});
		// The list reply can't become an RpcResult, so exactly one callback runs, onFailure, and
		// neither onSuccess nor onError does.
		assertEquals("[failure]", outcome.toString());
	}
}
