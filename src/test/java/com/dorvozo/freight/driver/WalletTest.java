/*
 * Tests the wallet screens against the local server with a logged-in driver. It covers the account
 * row, binding a debit or credit card, unbinding, the paged transaction list with its detail
 * screens, and changing or resetting the pay password. Server state the app doesn't create itself
 * is made with direct form POSTs through post: a pay password, an issued card, shipper payments, a
 * withdrawal. Those that need a session get it from session, which reads SpUtil, so they only work
 * after logIn. bound replays the app's binding calls so tests that just need a bound card skip the
 * screens.
 */
package com.dorvozo.freight.driver;

import static com.dorvozo.freight.driver.AppRunner.click;
import static com.dorvozo.freight.driver.AppRunner.texts;
import static com.dorvozo.freight.driver.AppRunner.type;
import static com.dorvozo.freight.driver.AppRunner.waitFor;
import static com.dorvozo.freight.driver.AppRunner.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.activity.UserCenterActivity;
import com.dorvozo.freight.driver.activity.account.AccountActivity;
import com.dorvozo.freight.driver.activity.account.BindCardActivity;
import com.dorvozo.freight.driver.activity.account.JiaoYiActivity;
import com.dorvozo.freight.driver.security.RSAHelper;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.driver.util.constant.SpConstant;
import com.dorvozo.freight.thirdpart.gridpassword.GridPasswordView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import freight.server.Store;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The wallet: the account screen, binding and unbinding a card, transactions, the pay password. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	/**
	 * Appended to every pay password before MD5, as the screens hash it. A password hashed here
	 * must match one set through the app.
	 */
	private static final String SALT = "sfxd!@#$%^&*";
	/**
	 * The card's last four digits, 1234, are what the account row and the bind form show as its
	 * tail.
	 */
	private static final String DEBIT = "6222020200112341234";
	private final AppRunner runner = new AppRunner();
	/**
	 * Used to read the last SMS code sent to a mobile, so tests can type the real code or one that
	 * surely differs, and to add shippers.
	 */
	private final Store store = AppRunner.server().store;

	/** A form POST to the stand-in, as the app or another side sends it. */
	private static JSONObject post(String path, String... pairs) throws Exception {
		// Pairs must alternate name and value, and an odd count throws on pairs[i + 1]. Values are
		// URL-encoded as UTF-8. The whole reply is read with the \A delimiter and must carry a
		// positive code, with the reply itself as the failure message.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(AppRunner.server().url() + path).openConnection();
		http.setDoOutput(true);
		OutputStream out = http.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = http.getInputStream();
		JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		assertTrue(reply.toString(), reply.getInt("code") > 0);
		return reply;
	}

	private static String[] session(String... pairs) {
		// Puts user_id and access_token from SpUtil ahead of the given pairs, so the server sees
		// the session the app holds. Before a login, both are empty strings.
		String[] all = new String[pairs.length + 4];
		all[0] = "user_id";
		all[1] = SpUtil.getString("user_id", "");
		all[2] = "access_token";
		all[3] = SpUtil.getString("access_token", "");
		System.arraycopy(pairs, 0, all, 4, pairs.length);
		return all;
	}

	private static void logIn(Activity login, String mobile) {
		type(login, R.id.user_name, mobile);
		type(login, R.id.user_psw, "abc123");
		click(login, R.id.login_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SpUtil.getBoolean("login_status", false);
			}
		});
	}

	/** A driver logged in, with the pay password 123456 set and a card of the given type issued by the bank. */
	private String driver(String cardType, String cardNo) throws Exception {
		// Both copies of the pay password are hashed with the salt, as the app sends them. The
		// card is only issued on the bank side; binding it is left to the test or to bound.
		String mobile = AccountTest.driver("abc123");
		logIn(runner.open(Login_Activity.class, null), mobile);
		post("account/reset_pay_pwd", session("pwd_one", SpUtil.MD5("123456" + SALT), "pwd_two", SpUtil.MD5("123456" + SALT)));
		post("bank/issue_card", "mobile", mobile, "bank_name", "工商银行", "bank_code", "ICBC", "card_type", cardType,
				"card_no", cardNo);
		return mobile;
	}

	/** Binds the issued debit card through the calls the app makes. */
	private void bound(String mobile) throws Exception {
		// The calls must run in this order. bind_card returns the order_id and bank_card_id the
		// later calls need, the SMS is sent for that order, and confirm_bind uses the code the
		// store recorded. The holder's fields are RSA-encoded, as the app sends them.
		post("bank/card_info", session("cardno", RSAHelper.encode(DEBIT)));
		JSONObject bind = post("bank/bind_card", session("cardtype", "1", "bankcode", "ICBC", "username",
				RSAHelper.encode("张三"), "cardno", RSAHelper.encode(DEBIT), "phone", RSAHelper.encode(mobile),
				"bankname", RSAHelper.encode("工商银行"), "idcard", RSAHelper.encode("11010519491231002X")))
				.getJSONObject("databody");
		post("bank/send_sms", session("order_id", bind.getString("order_id")));
		post("bank/confirm_bind", session("order_id", bind.getString("order_id"), "bank_card_id",
				bind.getString("bank_card_id"), "smscode", store.lastSmsCode(mobile)));
	}

	private static void waitForText(final Activity screen, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(screen.getWindow().getDecorView()).contains(text);
			}
		});
	}

	private static void waitForShown(final Activity screen, final int id) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(id).isShown();
			}
		});
	}

	/**
	 * The latest popup must be showing and contain the text; a null popup means none has appeared
	 * yet.
	 */
	private static void waitForPopup(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing() && texts(popup.getContentView()).contains(text);
			}
		});
	}

	private static void enter(Activity screen, int grid, String password, int button) {
		((GridPasswordView) screen.findViewById(grid)).setPassword(password);
		click(screen, button);
	}

	/**
	 * Waits until from is finishing, then hands its result code and intent to the earlier screen
	 * through the shadow's receiveResult. The account screen learns of a change that way.
	 */
	private static void returnResult(final Activity from, Activity to) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return from.isFinishing();
			}
		});
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** From the pay password to the holder's form, for the card number given. */
	private static void toHolderForm(BindCardActivity bind, String cardNo) {
		enter(bind, R.id.grid_password, "123456", R.id.btn_valid_pwd);
		waitForShown(bind, R.id.ll_valid_cardnum);
		type(bind, R.id.et_cardnum, cardNo);
		click(bind, R.id.btn_valid_cardnum);
		waitForShown(bind, R.id.ll_card_info);
	}

	@Test
	public void theAccountRowShowsTheCardOrNone() throws Exception {
		String mobile = AccountTest.driver("abc123");
		UserCenterActivity centre = runner.open(UserCenterActivity.class, null);
		// Tapping the account row while logged out opens login first; after login the app goes
		// straight on to the account screen.
		click(centre, R.id.count);
		Activity login = runner.next(3000);
		logIn(login, mobile);
		AccountActivity account = (AccountActivity) runner.next(5000);
		waitForText(account, "未绑定银行卡");

		post("bank/issue_card", "mobile", mobile, "bank_name", "工商银行", "bank_code", "ICBC", "card_type", "1",
				"card_no", DEBIT);
		bound(mobile);
		Thread.sleep(1000); // the centre drops a tap within a second of the last
		click(runner.open(UserCenterActivity.class, null), R.id.count);
		waitForText(runner.next(3000), "工商银行 储蓄卡 尾号1234");
	}

	@Test
	public void bindADebitCard() throws Exception {
		final String mobile = driver("1", DEBIT);
		AccountActivity account = runner.open(AccountActivity.class, null);
		waitForText(account, "未绑定银行卡");
		click(account, R.id.btn_bind_card);
		final BindCardActivity bind = (BindCardActivity) runner.next(3000);
		// A wrong pay password keeps the form on its first stage with an error toast, and
		// toHolderForm then enters the right one.
		enter(bind, R.id.grid_password, "654321", R.id.btn_valid_pwd);
		waitForToast("支付密码输入错误");
		toHolderForm(bind, DEBIT);
		assertTrue(texts(bind.getWindow().getDecorView()).contains("工商银行 储蓄卡 尾号1234"));
		assertTrue(bind.findViewById(R.id.ll_id_num).isShown());
		assertFalse(bind.findViewById(R.id.ll_cvv2).isShown());
		type(bind, R.id.et_username, "张三");
		type(bind, R.id.et_phone, mobile);
		type(bind, R.id.et_id_num, "11010519491231002X");
		((CheckBox) bind.findViewById(R.id.cb_contract)).setChecked(false);
		click(bind, R.id.btn_check_info);
		assertTrue(runner.next(500) == null && bind.findViewById(R.id.ll_card_info).isShown()); // nothing sent

		((CheckBox) bind.findViewById(R.id.cb_contract)).setChecked(true);
		click(bind, R.id.btn_check_info);
		waitForShown(bind, R.id.ll_validcode);
		waitForToast("发送短信成功");
		// The wrong code is 111111 if the real one happens to be 000000, and 000000 otherwise, so
		// it always differs from the recorded code.
		type(bind, R.id.et_validcode, "000000".equals(store.lastSmsCode(mobile)) ? "111111" : "000000");
		click(bind, R.id.btn_valid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("短信验证码错误");
			}
		});
		type(bind, R.id.et_validcode, store.lastSmsCode(mobile));
		click(bind, R.id.btn_valid);
		// The returned result updates the open account screen. A freshly opened one shows the same
		// card, read from the server.
		returnResult(bind, account);
		assertTrue(texts(account.getWindow().getDecorView()).contains("工商银行 储蓄卡 尾号1234"));
		waitForText(runner.open(AccountActivity.class, null), "工商银行 储蓄卡 尾号1234");
	}

	@Test
	public void aCreditCardAsksForItsCvv2AndExpiry() throws Exception {
		// Card type 2 makes the form ask for CVV2 and an expiry instead of an ID number.
		driver("2", "4367421234567890");
		BindCardActivity bind = runner.open(BindCardActivity.class, null);
		toHolderForm(bind, "4367421234567890");
		assertTrue(texts(bind.getWindow().getDecorView()).contains("工商银行 信用卡 尾号7890"));
		assertTrue(bind.findViewById(R.id.ll_cvv2).isShown() && bind.findViewById(R.id.ll_valid_date).isShown());
		assertFalse(bind.findViewById(R.id.ll_id_num).isShown());
		type(bind, R.id.et_username, "张三");
		type(bind, R.id.et_phone, "13912345678");
		type(bind, R.id.et_cvv2, "123");
		click(bind, R.id.tv_valid_date); // the month picker: month and year, no day
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, picker.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).getVisibility());
		assertEquals(View.VISIBLE, picker.getDatePicker().findViewById(Resources.getSystem().getIdentifier("year", "id", "android")).getVisibility());
		// updateDate takes a zero-based month, so 7 is August. The field shows 08/29, month then
		// two-digit year.
		picker.updateDate(2029, 7, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("08/29", ((TextView) bind.findViewById(R.id.tv_valid_date)).getText().toString());
		click(bind, R.id.btn_check_info);
		waitForShown(bind, R.id.ll_validcode);
	}

	@Test
	public void unbindTheCard() throws Exception {
		String mobile = driver("1", DEBIT);
		bound(mobile);
		AccountActivity account = runner.open(AccountActivity.class, null);
		waitForText(account, "尾号1234");
		click(account, R.id.btn_unbind_card);
		Activity unbind = runner.next(3000);
		enter(unbind, R.id.grid_password, "111111", R.id.btn_unbind);
		waitForToast("支付密码输入不正确，请重新输入");
		enter(unbind, R.id.grid_password, "123456", R.id.btn_unbind);
		waitForToast("解绑成功");
		returnResult(unbind, account);
		assertTrue(texts(account.getWindow().getDecorView()).contains("未绑定银行卡"));
		waitForText(runner.open(AccountActivity.class, null), "未绑定银行卡");
	}

	@Test
	public void transactionsAndTheirDetail() throws Exception {
		String mobile = driver("1", DEBIT);
		bound(mobile);
		// The shipper's mobile is 1380000 followed by the driver's mobile from its eighth
		// character on.
		store.addShipper("1380000" + mobile.substring(7), "张货主");
		// Ten payments of 100 (T1 to T10) and then a withdrawal of 300 make eleven rows, newest
		// first. The first page of ten runs from the withdrawal down to T2, and T1 arrives with
		// the next page.
		for (int i = 1; i <= 10; i++) {
			post("shipper/pay", "shipper_mobile", "1380000" + mobile.substring(7), "mobile", mobile, "order_no", "T" + i,
					"money", "100");
		}
		post("bank/withdraw", "mobile", mobile, "money", "300");
		AccountActivity account = runner.open(AccountActivity.class, null);
		click(account, R.id.rl_jiaoyi);
		JiaoYiActivity jiaoyi = (JiaoYiActivity) runner.next(3000);
		final ListView list = ((PullToRefreshListView) jiaoyi.findViewById(R.id.MyListView)).getRefreshableView();
		final BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 10;
			}
		});
		assertTrue(texts(rows.getView(0, null, list)).contains("提现"));
		assertTrue(texts(rows.getView(1, null, list)).contains("T10"));
		// a pull-up loads the next page
		Field pull = JiaoYiActivity.class.getDeclaredField("OnRefreshListener");
		pull.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<?>) pull.get(jiaoyi)).onPullUpToRefresh(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 11;
			}
		});
		assertTrue(texts(rows.getView(10, null, list)).contains("T1"));

		// The list has a header, so positions are one more than row indexes: position 1 is the
		// withdrawal and 2 is T10.
		list.performItemClick(null, 1, 0);
		Activity withdrawal = runner.next(3000);
		// The withdrawal detail shows the balance after it (1000 paid in minus 300 is 700.00),
		// with the 300 shown as 2.00 and 298.00. T10's detail shows the balance of 1000.00 after
		// the tenth payment.
		waitForText(withdrawal, "700.00元");
		String shown = texts(withdrawal.getWindow().getDecorView());
		assertTrue(shown, shown.contains("提现") && shown.contains("2.00元") && shown.contains("298.00元"));
		list.performItemClick(null, 2, 0);
		Activity payment = runner.next(3000);
		waitForText(payment, "T10");
		shown = texts(payment.getWindow().getDecorView());
		assertTrue(shown, shown.contains("货主付款") && shown.contains("100.00元") && shown.contains("1000.00元"));
	}

	@Test
	public void changeThePayPassword() throws Exception {
		driver("1", DEBIT);
		click(runner.open(AccountActivity.class, null), R.id.rl_paymanager);
		click(runner.next(3000), R.id.rl_setpassword);
		final Activity change = runner.next(3000);
		// One grid and one button serve three stages: the old password, a new one that must differ
		// from the old, then the new one again. A mismatch at the last stage shows a popup rather
		// than a toast.
		enter(change, R.id.gpv_set, "111111", R.id.btn_check);
		waitForToast("支付密码输入不正确，请重新输入!");
		enter(change, R.id.gpv_set, "123456", R.id.btn_check);
		waitForText(change, "输入新的支付密码");
		enter(change, R.id.gpv_set, "123456", R.id.btn_check);
		waitForToast("您设置的新密码与老密码相同，请重新输入");
		enter(change, R.id.gpv_set, "654321", R.id.btn_check);
		waitForText(change, "再次输入新的支付密码");
		enter(change, R.id.gpv_set, "654320", R.id.btn_check);
		waitForPopup("两次输入密码不一致，请重新输入");
		enter(change, R.id.gpv_set, "654321", R.id.btn_check);
		waitForToast("支付密码设置成功");
		assertTrue(change.isFinishing());
		// A result_type of 0 from the server's check confirms that the new password, hashed with
		// the same salt, is what the server stores.
		assertEquals(0, post("account/check_pay_pwd", session("pwd", SpUtil.MD5("654321" + SALT)))
				.getJSONObject("databody").getInt("result_type"));
	}

	@Test
	public void setThePayPasswordBySmsThenUseIt() throws Exception {
		final String mobile = AccountTest.driver("abc123");
		logIn(runner.open(Login_Activity.class, null), mobile);
		click(runner.open(AccountActivity.class, null), R.id.rl_paymanager);
		click(runner.next(3000), R.id.rl_resetpassword);
		Activity reset = runner.next(3000);
		click(reset, R.id.btn_getchecknum);
		AccountTest.smsCode(mobile);
		// Same as the bind test: the first code typed always differs from the one recorded for
		// this mobile.
		type(reset, R.id.et_getsmscode, "000000".equals(store.lastSmsCode(mobile)) ? "111111" : "000000");
		click(reset, R.id.btn_check_phone);
		waitForPopup("验证码错误，请核实后再试");
		type(reset, R.id.et_getsmscode, store.lastSmsCode(mobile));
		click(reset, R.id.btn_check_phone);
		waitForShown(reset, R.id.rl_setpwd);
		enter(reset, R.id.gpv_set, "246810", R.id.btn_check);
		enter(reset, R.id.gpv_set, "246810", R.id.btn_check);
		waitForToast("支付密码设置成功");

		// the same password opens the card binding (one salt in every screen)
		BindCardActivity bind = runner.open(BindCardActivity.class, null);
		enter(bind, R.id.grid_password, "246810", R.id.btn_valid_pwd);
		waitForShown(bind, R.id.ll_valid_cardnum);
	}

	@Test
	public void theCodeCanBeAskedForAgainAfterTheFirstSendFails() throws Exception {
		String mobile = driver("1", DEBIT);
		BindCardActivity bind = runner.open(BindCardActivity.class, null);
		toHolderForm(bind, DEBIT);
		type(bind, R.id.et_username, "张三");
		type(bind, R.id.et_phone, mobile);
		type(bind, R.id.et_id_num, "11010519491231002X");
		bind.findViewById(R.id.btn_check_info).performClick();
		// Set right after the tap, so the card check has already gone out but the SMS request
		// finds the network down.
		SpUtil.putBoolean(SpConstant.NETWORK_STATE, false); // the network drops once the card is sent
		waitForShown(bind, R.id.ll_validcode);
		waitForToast("网络连接失败");
		SpUtil.putBoolean(SpConstant.NETWORK_STATE, true);
		// After the failed send, the get-code button stays clickable. A second tap with the
		// network back sends the SMS.
		assertTrue(bind.findViewById(R.id.btn_get_validcode).isClickable());
		click(bind, R.id.btn_get_validcode);
		waitForToast("发送短信成功");
	}
}
