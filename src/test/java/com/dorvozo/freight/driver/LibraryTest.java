/*
 * Drives the bundled auth, truck-model, activation, update, task action bar, image upload and
 * bitmap loading code under Robolectric the way an app would, using AppRunner to open screens,
 * type, click, and poll a Callable in waitFor until it holds. Tests seed and read the server from
 * AppRunner.server() directly: its Store creates accounts, and LibraryApi publishes releases and
 * tasks, counts activations and switches answers. Process-wide state carries from one step to the
 * next, including the UserAuth and TruckModel singletons, SharedPreferences and the upload queue,
 * so tests that need a clean start reset it themselves.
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
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.util.SpUtil;
import com.elrotro.freight.activate.Activate;
import com.elrotro.freight.auth.LoginActivity;
import com.elrotro.freight.auth.RegisterActivity;
import com.elrotro.freight.auth.ResetPasswordActivity;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.dic.TruckModel;
import com.elrotro.freight.image.bitmapLoader.BitmapLoader;
import com.elrotro.freight.image.bitmapLoader.LoadBitmapHandle;
import com.elrotro.freight.image.bitmapLoader.OnLoadBitmapListener;
import com.elrotro.freight.image.bitmapLoader.cache.FileCache;
import com.elrotro.freight.image.bitmapLoader.utils.CacheBitmapUtils;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.ui.actionSheet.ActionSheetReceiverActivity;
import com.elrotro.freight.update.UpdateAgent;
import com.elrotro.freight.utils.AppUtils;
import com.elrotro.freight.utils.FileUtils;
import com.elrotro.freight.widget.TaskActionBar;
import com.handmark.pulltorefresh.library.service.UploadImgHandler;
import com.handmark.pulltorefresh.library.service.UploadImgKey;
import com.handmark.pulltorefresh.library.service.UploadImgManager;
import com.handmark.pulltorefresh.library.service.UploadImgTask;
import com.loopj.android.http.RequestParams;

import freight.server.LibraryApi;
import freight.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The bundled library's jobs, each run as an app bundling it would run it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * next(ms) waits up to that many milliseconds for a screen to start and yields null when none
	 * does, so tests also call it just to let time pass.
	 */
	private final AppRunner runner = new AppRunner();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Direct access to the server's accounts, so tests can create shippers and drivers without
	 * going through any screen.
	 */
	private final Store store = AppRunner.server().store;
	/**
	 * Wraps the same server for what no screen does: publishing releases and tasks, counting
	 * activations and flipping how answers are shaped.
	 */
	private final LibraryApi library = LibraryApi.of(AppRunner.server());

	/**
	 * Only fills in the form and taps login; callers decide what to wait for, either an error
	 * toast or the screen finishing.
	 */
	private LoginActivity logIn(String mobile, String password) {
		LoginActivity login = runner.open(LoginActivity.class, null);
		type(login, R.id.mobileTextView, mobile);
		type(login, R.id.passwordTextView, password);
		click(login, R.id.loginButton);
		return login;
	}

	/**
	 * A login, register or reset screen finishing is how these tests see that the server accepted
	 * the request.
	 */
	private static void waitForFinish(final Activity screen) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	/** Taps a link of the login screen that opens the SMS verification page, and verifies this mobile there. */
	private static void verify(LoginActivity login, int link, String mobile) {
		click(login, link);
		// The click opened the verification page as the newest dialog, and its custom view is the
		// single EditText that takes the mobile.
		AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(page).getView()).setText(mobile);
		press(page, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Clicks the dialog button, then hands waitFor a condition that is already true, so it returns
	 * after its first check.
	 */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	/** The screen a finished one returns to gets its result, as Android delivers it. */
	private static void returnResult(Activity from, Activity to) {
		// Robolectric does not deliver results between activities by itself: this takes the intent
		// `to` started for a result and feeds it `from`'s result code and data, which runs `to`'s
		// onActivityResult.
		Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void logInKeepsTheSessionAndAWrongPasswordIsRefused() {
		// AccountTest.driver is used here to get the mobile of a driver account whose password is
		// the one given.
		String mobile = AccountTest.driver("abc123");
		LoginActivity login = logIn(mobile, "wrong1");
		// After a wrong password the error toast appears and the login screen stays open.
		waitForToast("密码错误");
		assertFalse(login.isFinishing());

		// A new login screen with the right password finishes, and UserAuth then holds that mobile
		// as a logged-in session.
		waitForFinish(logIn(mobile, "abc123"));
		assertEquals(mobile, UserAuth.getInstance(app).getUsername());
		assertTrue(UserAuth.getInstance(app).isLogined());
	}

	@Test
	public void registerAfterVerifyingTheMobile() {
		// A mobile with no account yet, so the verification page leads on to registration.
		final String mobile = AccountTest.newMobile();
		LoginActivity login = runner.open(LoginActivity.class, null);
		verify(login, R.id.registerButton, mobile);
		// Waits up to 3 s for the screen the verification opened, and checks that it carries the
		// verified mobile.
		RegisterActivity register = (RegisterActivity) runner.next(3000);
		assertTrue(AppRunner.texts(register.getWindow().getDecorView()).contains(mobile));
		click(register, R.id.codeButton);
		waitForToast("验证码已发送到您的手机");
		type(register, R.id.passwordView, "abc123");
		type(register, R.id.realnameView, "李师傅");
		click(register, R.id.registerButton);
		waitForFinish(register);
		// Once the register screen's result reaches the login screen, the login screen closes as
		// well and UserAuth holds the real name given.
		returnResult(register, login);
		assertTrue(login.isFinishing());
		assertEquals("李师傅", UserAuth.getInstance(app).getRealName());

		// the same account, with the same password, on the app's own login screen
		Login_Activity appLogin = runner.open(Login_Activity.class, null);
		type(appLogin, R.id.user_name, mobile);
		type(appLogin, R.id.user_psw, "abc123");
		click(appLogin, R.id.login_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SpUtil.getBoolean("login_status", false);
			}
		});
	}

	@Test
	public void resetAForgottenPasswordOrOfferToRegisterAnUnknownMobile() {
		// Verifying a known mobile through the forgot link opens the reset screen, where the new
		// password is set.
		String mobile = AccountTest.driver("abc123");
		LoginActivity login = runner.open(LoginActivity.class, null);
		verify(login, R.id.forget_button, mobile);
		ResetPasswordActivity reset = (ResetPasswordActivity) runner.next(3000);
		type(reset, R.id.passwordView, "654321");
		click(reset, R.id.submitButton);
		waitForFinish(reset);
		// The login screen gets the reset result and confirms with a toast; logging in with the
		// new password then has to succeed.
		returnResult(reset, login);
		waitForToast("您的密码已重置，请使用新密码登录");
		waitForFinish(logIn(mobile, "654321"));

		// For a mobile with no account, verification ends in a dialog offering registration rather
		// than a reset; its positive button opens RegisterActivity with that mobile in the
		// "mobile" extra.
		String unknown = AccountTest.newMobile();
		verify(login, R.id.forget_button, unknown);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
				return offer.isShowing() && "未找到匹配用户".equals(shadowOf(offer).getTitle().toString());
			}
		});
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Activity next = runner.next(1000);
		assertTrue(next instanceof RegisterActivity);
		assertEquals(unknown, next.getIntent().getStringExtra("mobile"));
	}

	@Test
	public void truckModelsLoadFromTheServerAndStayInThePreferences() {
		// getInstance alone starts fetching the list, and the wait ends once the list is
		// non-empty.
		final TruckModel models = TruckModel.getInstance(app);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return models.getModels().length() > 0;
			}
		});
		assertEquals("厢式货车", models.getModels().optJSONObject(0).optString("name"));
		// The list is kept as its JSON text under "json" in the "truck_model" preferences, exactly
		// equal to what getModels prints.
		String kept = app.getSharedPreferences("truck_model", Context.MODE_PRIVATE).getString("json", "");
		assertEquals(models.getModels().toString(), kept);
	}

	/** A TruckModel made now, with no list kept yet (the one instance otherwise lives as long as the process). */
	private TruckModel newTruckModel() {
		// Clearing the singleton field through reflection and wiping the preferences means the
		// next getInstance has nothing cached and has to fetch.
		ReflectionHelpers.setStaticField(TruckModel.class, "mInstance", null);
		app.getSharedPreferences("truck_model", Context.MODE_PRIVATE).edit().clear().commit();
		return TruckModel.getInstance(app);
	}

	/** Reloads, as a screen that needs the models would, until they are there. */
	private static Callable<Boolean> reloaded(final TruckModel models) {
		// Each check calls reload again, so the wait ends at the first reload that leaves a
		// non-empty list.
		return new Callable<Boolean>() {
			public Boolean call() {
				models.reload();
				return models.getModels().length() > 0;
			}
		};
	}

	@Test
	public void truckModelsReloadAfterACancel() {
		try {
			TruckModel models = newTruckModel();
			// Cancelling the first load must not stop a later reload from filling the list.
			models.cancel();
			waitFor(reloaded(models));
		} finally {
			// The finally clears the singleton so later tests start with a fresh instance and not
			// this one.
			ReflectionHelpers.setStaticField(TruckModel.class, "mInstance", null);
		}
	}

	@Test
	public void truckModelsReloadAfterAnAnswerThatIsNoList() {
		// With this switch the server sends the models as an object instead of a list; the finally
		// turns it back off and clears the singleton so no other test sees either change.
		library.truckModelsAsObject = true;
		try {
			waitFor(reloaded(newTruckModel()));
		} finally {
			library.truckModelsAsObject = false;
			ReflectionHelpers.setStaticField(TruckModel.class, "mInstance", null);
		}
	}

	@Test
	public void activateOncePerVersion() {
		// Setting ANDROID_ID before reading the device id makes the id the server records the one
		// this test asserts on.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "library-test-device");
		final String device = AppUtils.getDeviceId();
		Activate.activate(app);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A version of 1 in the "activate" preferences marks activation as done for app
				// version 1.
				return app.getSharedPreferences("activate", Context.MODE_PRIVATE).getInt("version", 0) == 1;
			}
		});
		assertEquals(1, library.activations(device, app.getPackageName(), 1));
		// A second activate for the same version, given 500 ms, must not add a second record on
		// the server.
		Activate.activate(app);
		runner.next(500);
		assertEquals(1, library.activations(device, app.getPackageName(), 1));
	}

	@Test
	public void updateOfferedOptionallyThenForcedAndTheDownloadChecked() throws Exception {
		// Collects the update_state of every check-update broadcast; check() clears it and waits
		// for exactly one.
		final List<Integer> states = new ArrayList<Integer>();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getIntExtra("update_state", -1));
			}
		}, new IntentFilter("com.elrotro.action.check_update"));
		// An activity for the update dialogs to attach to.
		Activity host = runner.open(ActionSheetReceiverActivity.class, null);
		try {
			// nothing newer than this version: the state is told, no dialog
			check(host, states, 0);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// an unsigned package of this app: downloaded, then refused by the signature check
			byte[] apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
			// Version code 2 published as optional: the notice names 1.1, and its negative button
			// closes it.
			library.publishRelease(app.getPackageName(), 2, "1.1", "修复已知问题", false, apk);
			AlertDialog notice = check(host, states, UpdateAgent.STATE_OPTIONAL_UPDATE);
			assertTrue(shadowOf(notice).getMessage().toString().contains("1.1"));
			assertEquals("以后再说", notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			press(notice, DialogInterface.BUTTON_NEGATIVE);
			assertFalse(notice.isShowing());

			// Version code 3 published as forced: the notice can't be cancelled and its negative
			// button is labelled for quitting the app.
			library.publishRelease(app.getPackageName(), 3, "2.0", "重要更新", true, apk);
			final AlertDialog forced = check(host, states, UpdateAgent.STATE_FORCE_UPDATE);
			assertTrue(shadowOf(forced).getMessage().toString().contains("2.0"));
			assertFalse(shadowOf(forced).isCancelable());
			assertEquals("退出程序", forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			press(forced, DialogInterface.BUTTON_POSITIVE);
			AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("软件版本更新", shadowOf(download).getTitle().toString());
			final ProgressBar progress = (ProgressBar) download.findViewById(R.id.fc_progress);
			// Where the download is saved. The wait ends at 99% or more with the file already
			// gone, meaning it was downloaded and then removed when the signature check refused
			// it. No installer is started.
			final File saved = new File(FileUtils.getStorageCacheDir(host, null), app.getPackageName() + ".apk");
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return progress.getProgress() >= 99 && !saved.exists();
				}
			});
			assertNull(shadowOf(app).getNextStartedActivity());
			// a forced update cannot be left: cancelling the download shows the notice again
			press(download, DialogInterface.BUTTON_NEGATIVE);
			assertTrue(forced.isShowing());

			// that screen finishes; a check from the next screen shows its notice there
			host.finish();
			Activity next = runner.open(ActionSheetReceiverActivity.class, null);
			AlertDialog again = check(next, states, UpdateAgent.STATE_FORCE_UPDATE);
			assertEquals(next, ((ContextWrapper) again.getContext()).getBaseContext());
		} finally {
			// The exit broadcast closes what the update flow left open, and next(100) gives it
			// time to be handled.
			app.sendBroadcast(new Intent("com.elrotro.action.exit_application"));
			runner.next(100);
		}
	}

	/**
	 * Clears earlier states, starts a check and asserts on the single state it broadcasts. Returns
	 * the newest dialog shown so far, which is null while no dialog has ever been shown.
	 */
	private static AlertDialog check(Activity host, final List<Integer> states, int expected) {
		states.clear();
		UpdateAgent.update(host);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return states.size() == 1;
			}
		});
		assertEquals(expected, states.get(0).intValue());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theActionBarAdvancesATaskForTheShipperAndTheDriver() {
		// Three accounts: a shipper who publishes the task, the driver who takes it, and a second
		// driver whose bid must fail.
		Store.Account shipper = store.addShipper(AccountTest.newMobile(), "张货主");
		Store.Account driver = store.addDriver(AccountTest.newMobile(), "");
		Store.Account other = store.addDriver(AccountTest.newMobile(), "");
		String task = library.publishTask(shipper);
		Activity host = runner.open(ActionSheetReceiverActivity.class, null);
		TaskActionBar shipperBar = new TaskActionBar(host);
		TaskActionBar driverBar = new TaskActionBar(host);
		TaskActionBar otherBar = new TaskActionBar(host);
		final List<String> completed = new ArrayList<String>();
		// Only the shipper's bar reports completion, each as taskId:state.
		shipperBar.setProcessTaskListener(new TaskActionBar.ProcessTaskListener() {
			public void onProcessTaskComplete(String taskId, int taskState, String taskStateTitle) {
				completed.add(taskId + ":" + taskState);
			}
		});
		// The other driver's bar is set to state 2 before the loop, so it still offers the accept
		// button after the task has been taken.
		otherBar.initDriver(task, 2, "");
		// each side's list shows the task in its present state; the bar then follows the answers
		String[][] steps = {{"1", "确认订单", "取消订单"}, {"2", "接单", "待货主确认司机"}, {"3", "确认司机", "待司机装货"},
				{"4", "装货", "待货主确认装货"}, {"5", "确认装货", "待司机卸货"}, {"6", "卸货", "待货主确认收货"},
				{"7", "确认收货", "已完成"}};
		// Each row holds a state, the label of the button to tap and the bar's text afterwards.
		// Example: for row 2, driverBar.initDriver(task, 2), then tap the accept label as the
		// driver and wait for the text that says the shipper must confirm the driver.
		for (String[] step : steps) {
			int state = Integer.parseInt(step[0]);
			// States 2, 4 and 6 are the driver's moves; 1, 3, 5 and 7 belong to the shipper.
			boolean driverSide = state == 2 || state == 4 || state == 6;
			TaskActionBar bar = driverSide ? driverBar : shipperBar;
			if (driverSide) {
				bar.initDriver(task, state, "");
			} else {
				bar.initShipper(task, state, "");
			}
			press(bar, driverSide ? driver : shipper, step[1], step[2]);
		}
		// The shipper's last confirmation at state 7 reports state 8, so the last entry is task +
		// ":8".
		assertEquals(task + ":8", completed.get(completed.size() - 1));

		// another driver's bar, still showing the task as open: the server's refusal, the buttons stay
		press(otherBar, other, "接单", "接单拒绝");
		waitForToast("订单已被其他司机接单");
	}

	/** Taps the bar's button as this user and waits until the bar shows these texts. */
	private void press(final TaskActionBar bar, Store.Account user, String label, final String shows) {
		// Making this user current in UserAuth means the bar's request goes out as them. Every
		// button whose text equals the label is clicked, and the wait compares the bar's texts
		// with all whitespace removed.
		UserAuth.getInstance(app).save(String.valueOf(user.id), user.mobile, null, null);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof Button && label.equals(((Button) bar.getChildAt(i)).getText().toString())) {
				bar.getChildAt(i).performClick();
			}
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRunner.texts(bar).replaceAll("\\s", "").equals(shows);
			}
		});
	}

	/**
	 * JUnit builds a new instance for each test, so within one test the handler is created and
	 * started only once and later uploads reuse it.
	 */
	private UploadImgHandler uploader;

	/** Queues an avatar upload as a caller does and lets the upload handler send it; the answer's avatar URL. */
	private String uploadAvatar(Store.Account user, File photo) throws Exception {
		// Gets either the avatar URL or "error " plus the message, so the wait also ends when an
		// upload fails.
		final List<String> avatar = new ArrayList<String>();
		RequestParams params = new RequestParams();
		params.put("user_id", String.valueOf(user.id));
		params.put("avatar", photo);
		UploadImgKey key = new UploadImgKey();
		key.setContext(app);
		key.setImgFilePath(photo.getPath());
		key.setRequestParams(params);
		key.setFreightResponseHandler(new FreightResponseHandler() {
			public void onSuccess(JSONObject response) {
				avatar.add(response.optString("avatar"));
			}

			public void onSuccess(JSONArray array) {
			}

			public void onFailure(ServerError error) {
				avatar.add("error " + error.getErrorMsg());
			}
		});
		// Only queues the task; the handler's polling is what sends it.
		UploadImgManager.addUploadImgTask(new UploadImgTask(key));
		if (uploader == null) { // one handler, started once, polls the queue
			uploader = new UploadImgHandler();
			uploader.sendEmptyMessage(0);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return avatar.size() == 1;
			}
		});
		return avatar.get(0);
	}

	/**
	 * Writes a blank width×height bitmap as a JPEG at quality 100 into the cache dir.
	 */
	private File photo(String name, int width, int height) throws Exception {
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void anAvatarUploadQueuedIsSentToTheServer() throws Exception {
		File photo = photo("avatar.jpg", 200, 100);
		String url = uploadAvatar(store.addDriver(AccountTest.newMobile(), ""), photo);
		assertTrue(url, url.startsWith(AppRunner.server().url() + "files/"));
		InputStream in = new URL(url).openStream();
		// One byte bigger than the file and filled until end of stream, so if the server sent more
		// than the file the count would exceed photo.length() and the assert would fail.
		byte[] served = new byte[(int) photo.length() + 1];
		int read = 0;
		for (int n; (n = in.read(served, read, served.length - read)) > 0; ) {
			read += n;
		}
		in.close();
		assertEquals(photo.length(), read);
		// a later avatar goes out on a later poll
		assertTrue(uploadAvatar(store.addDriver(AccountTest.newMobile(), ""), photo("next.jpg", 50, 50))
				.startsWith(AppRunner.server().url() + "files/"));
	}

	@Test
	public void remoteImagesLoadThroughTheCachesAndACancelledLoadDeliversNothing() throws Exception {
		Store.Account user = store.addDriver(AccountTest.newMobile(), "");
		String url = uploadAvatar(user, photo("first.jpg", 200, 100));
		BitmapLoader loader = new BitmapLoader(app);
		final List<Bitmap> loaded = new ArrayList<Bitmap>();
		OnLoadBitmapListener listener = new OnLoadBitmapListener() {
			public void onLoadBitmap(Bitmap bitmap) {
				loaded.add(bitmap);
			}
		};
		Callable<Boolean> delivered = new Callable<Boolean>() {
			public Boolean call() {
				return loaded.size() == 1;
			}
		};
		// A 200×100 image asked for at 50×50 comes back 50×25: scaled by 0.25 to fit the width,
		// keeping the 2:1 ratio.
		loader.loadBitmap(url, 50, 50, listener);
		waitFor(delivered);
		assertEquals(50, loaded.get(0).getWidth());
		assertEquals(25, loaded.get(0).getHeight());
		// The original is cached under the file name derived from the URL, and the resized copy
		// sits next to it with "_size_50x50" appended.
		String original = CacheBitmapUtils.getFilePath(app, FileCache.getCacheFileName(url));
		assertTrue(new File(original).exists());
		assertTrue(new File(original + "_size_50x50").exists());

		// a load cancelled at once: no answer, nothing cached
		String second = uploadAvatar(user, photo("second.jpg", 200, 100));
		loaded.clear();
		// Cancelling straight away and then waiting 500 ms must deliver nothing and cache no
		// original for that URL.
		LoadBitmapHandle handle = loader.loadBitmap(second, 50, 50, listener);
		handle.cancel();
		runner.next(500);
		assertTrue(loaded.isEmpty());
		assertFalse(new File(CacheBitmapUtils.getFilePath(app, FileCache.getCacheFileName(second))).exists());

		// nothing at that address: the listener gets null
		loader.loadBitmap(AppRunner.server().url() + "files/none.jpg", 50, 50, listener);
		waitFor(delivered);
		assertNull(loaded.get(0));
	}
}
