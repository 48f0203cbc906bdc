/*
 * Drives the driver app's account screens end to end under Robolectric, against the server that
 * AppRunner.server() starts: registration, login, password recovery and logout. Each test opens a
 * screen through an AppRunner, types and clicks by view id, and then lets time pass with waitFor,
 * waitForToast or runner.next until the app's request threads answer through the main looper. A
 * driver is either written straight into the server's Store with a salted hash of the password or
 * registered through the form with the SMS code the Store recorded. The static mobile counter is
 * shared by every test in the JVM, including CertificationTest's calls to driver, so numbers from
 * newMobile never repeat within a run.
 */
package com.dorvozo.freight.driver;

import static com.dorvozo.freight.driver.AppRunner.click;
import static com.dorvozo.freight.driver.AppRunner.type;
import static com.dorvozo.freight.driver.AppRunner.waitFor;
import static com.dorvozo.freight.driver.AppRunner.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dorvozo.freight.driver.activity.FindPsw_Activity;
import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.activity.Register_Activity;
import com.dorvozo.freight.driver.activity.UserCenterActivity;
import com.dorvozo.freight.driver.activity.authDriver.AuthDriverActivity;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.update.OptionActivity;

import freight.server.Store;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Appended to the plain password before SpUtil.MD5 when driver() seeds an account, so the
	 * Store holds the password in that salted, hashed form.
	 */
	private static final String SALT = "sfxd!@#$%^&*";
	/**
	 * Static and touched only inside the synchronized newMobile, so every test in the run draws
	 * from one sequence.
	 */
	private static int mobiles;
	private final AppRunner runner = new AppRunner();
	private final Store store = AppRunner.server().store;

	/** A mobile number no test has used in this run. */
	static synchronized String newMobile() {
		// The counter is padded to four digits: the first call gives "13900000001" and the twelfth
		// gives "13900000012".
		return "1390000" + String.format("%04d", ++mobiles);
	}

	static String driver(String password) {
		String mobile = newMobile();
		// Writes the account directly into the server's Store, so the test can log in without
		// going through registration first.
		AppRunner.server().store.addDriver(mobile, SpUtil.MD5(password + SALT));
		return mobile;
	}

	/** Waits until the stand-in server has sent the mobile a code, and gives that code. */
	static String smsCode(final String mobile) {
		// Polls until the server has stored a code, because the app sends its request on another
		// thread and the code only appears once that request arrives.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRunner.server().store.lastSmsCode(mobile) != null;
			}
		});
		return AppRunner.server().store.lastSmsCode(mobile);
	}

	private Login_Activity logIn(Login_Activity login, String mobile, String password) {
		type(login, R.id.user_name, mobile);
		type(login, R.id.user_psw, password);
		click(login, R.id.login_btn);
		return login;
	}

	private Activity nextScreen() {
		return runner.next(3000);
	}

	@Test
	public void registerAsDriverThenCertify() {
		final Register_Activity register = runner.open(Register_Activity.class, null);
		final String mobile = newMobile();
		type(register, R.id.phone_num, mobile);
		click(register, R.id.get_sms_code);
		smsCode(mobile);
		// By the time the code exists the app has handled the send, so the button should already
		// be disabled.
		assertFalse(register.findViewById(R.id.get_sms_code).isEnabled()); // the 60 s countdown runs
		type(register, R.id.sms_num, store.lastSmsCode(mobile));
		type(register, R.id.user_psw, "abc123");
		click(register, R.id.register_btn);
		Activity next = nextScreen();
		assertTrue(next instanceof AuthDriverActivity);
		// The "zhuce" extra is what tells the certification screen it was reached straight from
		// registration.
		assertTrue(next.getIntent().getBooleanExtra("zhuce", false));
		assertTrue(SpUtil.getBoolean("login_status", false));

		// the account logs in with the password it registered with
		Login_Activity login = logIn(runner.open(Login_Activity.class, null), mobile, "abc123");
		// A finishing login screen is the sign that the login succeeded, because on a wrong
		// password the screen stays open, as logInFromThePersonalCentre shows.
		waitForFinish(login);
	}

	@Test
	public void registerRefusesAKnownMobileAWrongCodeAndAnUnknownInviter() {
		Register_Activity register = runner.open(Register_Activity.class, null);
		store.addShipper("13800000001", "张货主");
		type(register, R.id.phone_num, "13800000001");
		click(register, R.id.get_sms_code);
		// Checked with startsWith because the toast continues after this prefix.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the toast goes on to name the shipper's app
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您已注册了货主身份");
			}
		});
		// driver() registers a fresh mobile as a driver, so the second refusal concerns an
		// existing driver account rather than a shipper.
		type(register, R.id.phone_num, driver("abc123"));
		click(register, R.id.get_sms_code);
		waitForToast("手机号已注册");

		final String mobile = newMobile();
		type(register, R.id.phone_num, mobile);
		click(register, R.id.get_sms_code);
		waitForToast("验证码已发送");
		// Always types a code different from the one sent: if the real code is "000000" the test
		// types "111111", otherwise it types "000000".
		type(register, R.id.sms_num, "000000".equals(store.lastSmsCode(mobile)) ? "111111" : "000000");
		type(register, R.id.user_psw, "abc123");
		click(register, R.id.register_btn);
		waitForToast("验证码错误");

		type(register, R.id.sms_num, store.lastSmsCode(mobile));
		type(register, R.id.invite, "13999999999");
		click(register, R.id.register_btn);
		waitForToast("邀请码不存在");
		// A 300 ms wait that returns null shows that the refused form did not open another screen.
		assertNull(nextScreenOrNull());

		// the same code still holds for the corrected form
		type(register, R.id.invite, "");
		click(register, R.id.register_btn);
		assertTrue(nextScreen() instanceof AuthDriverActivity);
	}

	/**
	 * A short wait for the cases where no screen is expected; nextScreen allows 3000 ms for a
	 * screen that should open.
	 */
	private Activity nextScreenOrNull() {
		return runner.next(300);
	}

	@Test
	public void logInFromThePersonalCentre() {
		String mobile = driver("abc123");
		UserCenterActivity centre = runner.open(UserCenterActivity.class, null);
		click(centre, R.id.tv_user_login);
		Login_Activity login = (Login_Activity) nextScreen();

		// A wrong password must leave the screen open, and that is why the next check uses
		// isFinishing.
		logIn(login, mobile, "wrong1");
		waitForToast("密码错误");
		assertFalse(login.isFinishing());

		logIn(login, mobile, "abc123");
		waitForFinish(login);
		// The login screen hands RESULT_OK back to the centre that started it.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(SpUtil.getString("access_token", "").length() > 0);
		// Only the token remains after login; the "password" key is expected to stay absent.
		assertNull(SpUtil.getString("password", null)); // the typed password is not kept
	}

	/**
	 * Polls isFinishing while the main looper runs, so the login request can complete on its
	 * thread before the check is made.
	 */
	private static void waitForFinish(final Activity screen) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	@Test
	public void afterASessionLossLoginLeadsHome() {
		String mobile = driver("abc123");
		// The "ErrorMessage" extra is the text the login screen must show when a session has been
		// lost.
		Intent intent = new Intent().putExtra("ErrorMessage", "登录已过期，请重新登录");
		Login_Activity login = runner.open(Login_Activity.class, intent);
		assertTrue(AppRunner.texts(login.getWindow().getDecorView()).contains("登录已过期，请重新登录"));
		logIn(login, mobile, "abc123");
		// Compared by simple name only, because the home screen's class is not imported here.
		assertEquals("MainIndexActivity", nextScreen().getClass().getSimpleName());
	}

	@Test
	public void recoverAForgottenPasswordThenLogIn() {
		// The account starts with the all-digit password "111111", so a successful later login
		// proves that the new password replaced it.
		final String mobile = driver("111111");
		FindPsw_Activity find = runner.open(FindPsw_Activity.class, null);
		type(find, R.id.find_phone_num, mobile);
		click(find, R.id.find_get_sms_code);
		type(find, R.id.find_sms_num, smsCode(mobile));
		type(find, R.id.find_user_psw, "222222");
		click(find, R.id.find_finish_btn);
		waitForToast("找回密码成功");

		Login_Activity login = logIn(runner.open(Login_Activity.class, null), mobile, "222222");
		waitForFinish(login);
	}

	@Test
	public void logOutFromTheSettings() {
		Login_Activity login = logIn(runner.open(Login_Activity.class, null), driver("abc123"), "abc123");
		waitForFinish(login);
		OptionActivity options = runner.open(OptionActivity.class, null);
		click(options, R.id.loginOutBtn);
		// The logout button opens a confirmation dialog, and the dialog's confirm button has to be
		// pressed before anything is cleared.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btn_confirm).performClick();
		// On logout the user id is reset to the empty string rather than removed, so reading it
		// with a null default still returns "".
		assertEquals("", SpUtil.getString("user_id", null));
		assertFalse(SpUtil.getBoolean("login_status", true));
		assertEquals("Login_Activity", nextScreen().getClass().getSimpleName());
	}

	@Test
	public void registerWithA19xMobile() {
		Register_Activity register = runner.open(Register_Activity.class, null);
		// Swaps the leading "139" for "199" while keeping the counter's digits, so "13900000005"
		// becomes "19900000005".
		final String mobile = "199" + newMobile().substring(3);
		type(register, R.id.phone_num, mobile);
		click(register, R.id.get_sms_code);
		type(register, R.id.sms_num, smsCode(mobile));
		type(register, R.id.user_psw, "abc123");
		click(register, R.id.register_btn);
		assertTrue(nextScreen() instanceof AuthDriverActivity);
	}

	@Test
	public void recoverThePasswordFromTheAccountInquiry() {
		final String mobile = driver("111111");
		waitForFinish(logIn(runner.open(Login_Activity.class, null), mobile, "111111"));
		// With the "from" extra set to "AccountInquire" the screen fills in the logged-in mobile
		// itself, so the test types no phone number.
		FindPsw_Activity find = runner.open(FindPsw_Activity.class, new Intent().putExtra("from", "AccountInquire"));
		click(find, R.id.find_get_sms_code); // the field shows the logged-in mobile masked
		type(find, R.id.find_sms_num, smsCode(mobile));
		type(find, R.id.find_user_psw, "222222");
		click(find, R.id.find_finish_btn);
		waitForToast("找回密码成功");
	}

	@Test
	public void aRecoveredPasswordMayHaveLetters() {
		final String mobile = driver("111111");
		FindPsw_Activity find = runner.open(FindPsw_Activity.class, null);
		type(find, R.id.find_phone_num, mobile);
		click(find, R.id.find_get_sms_code);
		type(find, R.id.find_sms_num, smsCode(mobile));
		// Unlike the other recovery tests, the new password mixes letters and digits, and the
		// login that follows shows it was accepted.
		type(find, R.id.find_user_psw, "abc222");
		click(find, R.id.find_finish_btn);
		waitForToast("找回密码成功");
		waitForFinish(logIn(runner.open(Login_Activity.class, null), mobile, "abc222"));
	}
}
