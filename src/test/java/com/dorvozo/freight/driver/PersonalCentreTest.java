/*
 * Tests the personal centre reached from the home's user-centre button: profile standing, the rows
 * when logged out, messages, feedback, frequent cities, avatar and invite. Accounts, messages and
 * saved cities are set up and read back straight from the Store that AppRunner's server holds,
 * while everything on screen goes through real taps. loggedIn registers a driver in the store,
 * logs in through the login screen, and then drains the started activities so later
 * getNextStartedActivity calls see only what the test's own taps start. The centre drops a tap
 * that comes within a second of the previous one, so the row helpers sleep a second first.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.activity.MainIndexActivity;
import com.dorvozo.freight.driver.activity.Register_Activity;
import com.dorvozo.freight.driver.activity.authDriver.AuthDriverActivity;
import com.dorvozo.freight.driver.activity.authDriver.NoChangeAuthDriverActivity;
import com.dorvozo.freight.driver.activity.authDriver.SubmitDriverMessageActivity;
import com.dorvozo.freight.driver.activity.taskDetail.TaskDetailActivity;
import com.dorvozo.freight.driver.bean.MessageBean;
import com.dorvozo.freight.driver.bean.MyMessageBean;
import com.dorvozo.freight.driver.frame.mine.MineAdapter;
import com.dorvozo.freight.driver.frame.mine.MyMessageListAdapter;
import com.dorvozo.freight.driver.util.SpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import freight.server.Store;
import freight.server.Store.Account;
import freight.server.Store.Message;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The personal centre's jobs, each started from the home's 个人中心, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
	/**
	 * Opens screens and hands back the next one that was started.
	 */
	private final AppRunner runner = new AppRunner();
	/**
	 * The server's in-memory store; tests change accounts on it directly and read back what the
	 * app saved.
	 */
	private final Store store = AppRunner.server().store;
	private final Application app = RuntimeEnvironment.getApplication();

	/** A registered driver, logged in through the login screen. */
	private Account loggedIn() {
		String mobile = AccountTest.newMobile();
		// The password is stored as SpUtil.MD5 of abc123 plus a fixed suffix, so typing abc123 on
		// the login screen logs in.
		Account driver = store.addDriver(mobile, SpUtil.MD5("abc123" + "sfxd!@#$%^&*"));
		Activity login = runner.open(Login_Activity.class, null);
		type(login, R.id.user_name, mobile);
		type(login, R.id.user_psw, "abc123");
		click(login, R.id.login_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The login is done once login_status is stored as true.
				return SpUtil.getBoolean("login_status", false);
			}
		});
		// Pops every pending started intent until none is left.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what the login screen started is not part of these jobs
		}
		return driver;
	}

	/** The home's 个人中心. */
	static Activity centre(AppRunner runner) {
		Activity home = runner.open(MainIndexActivity.class, null);
		// The centre is opened freshly each time; tests reopen it to see account changes.
		click(home, R.id.btn_user_center);
		return runner.next(1000);
	}

	/** A tap on a row of the centre, which drops a tap within a second of the last; what it started, if anything. */
	static Intent tap(Activity centre, int row) throws InterruptedException {
		Thread.sleep(1000);
		click(centre, row);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Activity open(AppRunner runner, Activity centre, int row) throws InterruptedException {
		// Same one-second pause as tap; returns the screen that the row opened.
		Thread.sleep(1000);
		click(centre, row);
		return runner.next(1000);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void waitForText(final Activity screen, final int id, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		});
	}

	private static String masked(Account driver) {
		// Keeps the first three and last four digits: 12345678901 becomes 123****8901, which
		// assumes an 11-digit mobile.
		return driver.mobile.substring(0, 3) + "****" + driver.mobile.substring(7);
	}

	private static String screenOf(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void theProfileShowsTheDriversStandingAndItsRowsLeadOn() throws Exception {
		Account driver = loggedIn();
		// A balance of 1234.567 shows as 1234.56, so the extra digit is cut off rather than
		// rounded, since rounding would give 1234.57.
		driver.balance = 1234.567;
		driver.authState = Store.AUTH_PENDING;
		driver.deals = 2;
		Activity centre = centre(runner);
		waitForText(centre, R.id.tv_name, masked(driver));
		assertEquals("审核中", text(centre, R.id.tv_check_state));
		assertEquals("2", text(centre, R.id.tv_success_jiaoyi));
		assertEquals("1234.56", text(centre, R.id.tv_money_balance));
		assertEquals(View.GONE, centre.findViewById(R.id.tv_user_login).getVisibility());
		// A pending driver's certification row opens the screen that cannot be changed.
		assertEquals(NoChangeAuthDriverActivity.class.getName(), screenOf(tap(centre, R.id.submitAuth)));

		// the service line asks before dialling
		assertNull(tap(centre, R.id.service));
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_phone_sure).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		driver.authState = Store.AUTH_REFUSED;
		// A refused driver sees 审核不通过, and the same row now opens the screen for sending the
		// details again.
		centre = centre(runner);
		waitForText(centre, R.id.tv_check_state, "审核不通过");
		assertEquals(SubmitDriverMessageActivity.class.getName(), screenOf(tap(centre, R.id.submitAuth)));
	}

	@Test
	public void loggedOutOnlyTheLoginEntryShowsAndEachRowLeadsToLogin() throws Exception {
		Activity centre = centre(runner);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.tv_user_login).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.tv_name).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.ll_success_jiaoyi).getVisibility());
		// Logged out, each of these rows opens the login screen instead of its own screen.
		for (int row : new int[] {R.id.img_touxiang, R.id.mymessage, R.id.alwayscity, R.id.submitAuth, R.id.invite,
				R.id.count, R.id.feedback}) {
			assertEquals(Login_Activity.class.getName(), screenOf(tap(centre, row)));
		}
	}

	@Test
	public void thePushSwitchShowsTheStoredSetting() {
		SpUtil.putBoolean("check_push", false);
		// Row 9 of the centre's adapter holds the push switch; the stored check_push false must
		// leave it unchecked.
		View row = new MineAdapter(app).getView(9, null, new ListView(app));
		assertFalse(((CheckBox) row.findViewById(R.id.setting_push)).isChecked());
	}

	private static List<String> shown(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		// A list with a header wraps its adapter in a HeaderViewListAdapter, so the messages are
		// read from the wrapped adapter.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			contents.add(((MessageBean) adapter.getItem(i)).getContent());
		}
		return contents;
	}

	private static void waitForRows(final PullToRefreshListView list, final int count, final String first) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<String> rows = shown(list);
				// The wait ends only when both the row count and the first row's content match, so
				// an older page that happens to have the right size does not pass.
				return rows.size() == count && rows.get(0).equals(first);
			}
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void messagesByTabPagedOpenedAndDeleted() throws Exception {
		Account driver = loggedIn();
		for (int i = 1; i <= 12; i++) {
			// Twelve order messages, each pointing at order 101 to 112; the twelfth, pointing at
			// 112, is the newest and shows first.
			store.addMessage(driver, Store.ORDER_MSG, "订单消息" + i, "7", String.valueOf(100 + i));
		}
		long newest = store.messages.get(store.messages.size() - 1).id;
		store.addMessage(driver, Store.SYSTEM_MSG, "系统消息", null, null);
		store.addMessage(driver, Store.AUTH_MSG, "认证通过", null, null);
		Activity messages = open(runner, centre(runner), R.id.mymessage);
		PullToRefreshListView list = (PullToRefreshListView) messages.findViewById(R.id.list);
		waitForRows(list, 10, "订单消息12");
		// pulled up: the next page (what releasing the gesture calls)
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(list)).onPullUpToRefresh(list);
		waitForRows(list, 12, "订单消息12");

		// an order message opens its order
		ListView rows = list.getRefreshableView();
		// Position 1 is the first message row, 订单消息12, so the detail gets order 112 and the newest
		// message's id.
		rows.performItemClick(null, 1, 1);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), screenOf(detail));
		assertEquals(112L, detail.getLongExtra("orderId", 0));
		assertEquals(newest, detail.getLongExtra("message_id", 0));

		// edit mode: a row's delete icon takes it off, 完成 deletes it on the server
		click(messages, R.id.right_edit);
		assertEquals("完成", text(messages, R.id.right_edit));
		ListAdapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// A fresh row view for position 0 shares the adapter's state, so its delete icon takes the
		// newest message off; the second tap on 完成 sends the deletion.
		adapter.getView(0, null, rows).findViewById(R.id.img_icon_delete).performClick();
		click(messages, R.id.right_edit);
		waitForToast("删除消息成功");
		assertEquals("编辑", text(messages, R.id.right_edit));
		// The deleted message is gone from the store.
		for (Message message : store.messages) {
			assertFalse(message.id == newest);
		}
		// nothing removed this time: nothing is sent
		click(messages, R.id.right_edit);
		click(messages, R.id.right_edit);
		waitForToast("未删除消息");

		click(messages, R.id.two2);
		// The other two tabs list only the system message and only the certification message.
		waitForRows(list, 1, "系统消息");
		click(messages, R.id.three3);
		waitForRows(list, 1, "认证通过");
	}

	@Test
	public void aRecycledMessageRowShowsNoNewMarkerForAReadMessage() {
		MyMessageBean unread = new MyMessageBean();
		// isNew is set by reflection; the read message keeps the field's default.
		ReflectionHelpers.setField(unread, "isNew", 1);
		ReflectionHelpers.setField(unread, "msgType", "系统消息");
		MyMessageBean read = new MyMessageBean();
		ReflectionHelpers.setField(read, "msgType", "系统消息");
		MyMessageListAdapter adapter = new MyMessageListAdapter(app, Arrays.asList(unread, read));
		ListView parent = new ListView(app);
		View row = adapter.getView(0, null, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_msg_isnew).getVisibility());
		// The row recycled from the unread message must hide the marker for a read one.
		assertEquals(View.GONE, adapter.getView(1, row, parent).findViewById(R.id.tv_msg_isnew).getVisibility());
	}

	@Test
	public void feedbackCountsDownRefusesEmptyAndTooLongThenThanks() throws Exception {
		loggedIn();
		Activity feedback = open(runner, centre(runner), R.id.feedback);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			text.append("好");
		}
		type(feedback, R.id.feedbackedit, text.toString());
		// Thirty characters leave 70 of the 100 allowed.
		assertEquals("您还能输入70个字", text(feedback, R.id.leave_count));
		// Three spaces count as empty and get the 100-character prompt.
		type(feedback, R.id.feedbackedit, "   ");
		click(feedback, R.id.feedbackbutton);
		waitForToast("请输入100字以内的反馈信息");
		// The builder appends itself twice, 30 then 60 then 120 characters, and five more make
		// 125, over the limit.
		type(feedback, R.id.feedbackedit, text.append(text).append(text).append("再长一点点").toString());
		click(feedback, R.id.feedbackbutton);
		waitForToast("不能超过100个字符");

		// The surrounding spaces do not stop a valid entry from being sent.
		type(feedback, R.id.feedbackedit, "  找货很方便，希望多些回程货源  ");
		click(feedback, R.id.feedbackbutton);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// The thanks dialog is the first one whose btn_1 view exists; btn_2 holds the
				// message, and btn_1 finishes the feedback screen.
				return dialog != null && dialog.findViewById(R.id.btn_1) != null;
			}
		});
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("谢谢您的宝贵意见，您的建议将有助于我们的产品更加成熟。",
				((TextView) thanks.findViewById(R.id.btn_2)).getText().toString());
		thanks.findViewById(R.id.btn_1).performClick();
		assertTrue(feedback.isFinishing());
	}

	/** Taps the row at this position of one of the picker's columns. */
	private static void pick(ListView column, int position) {
		// A freshly built row is passed as the clicked view, so a click listener that reads the
		// view gets a real row.
		View row = column.getAdapter().getView(position, null, column);
		column.performItemClick(row, position, position);
	}

	/** The picker's province (0) or city (1) column. */
	private static ListView column(Activity picker, int column) {
		// The picker's columns are the children of vpTest: province at index 0 and city at index
		// 1.
		return (ListView) ((ViewGroup) picker.findViewById(R.id.vpTest)).getChildAt(column);
	}

	/** Taps 添加常跑城市 on the list; the picker it opens, on the province at this position. */
	private Activity picker(Activity list, int province) {
		click(list, R.id.cititext);
		Activity picker = runner.next(1000);
		pick(column(picker, 0), province);
		return picker;
	}

	private static List<String> shownCities(ListView rows) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each position is rendered with a new view so the text comes from the adapter's
			// current data.
			shown.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_offen_run)).getText()
					.toString());
		}
		return shown;
	}

	/** Waits until the server keeps this many cities, then checks that they are the ones listed. */
	private static void serverKeeps(final Account driver, final int count, ListView rows) throws Exception {
		// The server's city list changes only after a request, so the wait ends before the list is
		// compared; rows show province and city joined by two spaces.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.cities.length() == count;
			}
		});
		List<String> saved = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			JSONObject city = driver.cities.getJSONObject(i);
			saved.add(city.getString("province_name") + "  " + city.getString("city_name"));
		}
		assertEquals(saved, shownCities(rows));
	}

	@Test
	public void frequentCitiesAreListedAddedAndDeletedUpToFive() throws Exception {
		// the city database the splash copies on a first start
		app.openOrCreateDatabase("FreightDriver.db", 0, null).close();
		InputStream db = app.getAssets().open("FreightDriver.db");
		Files.copy(db, app.getDatabasePath("FreightDriver.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
		db.close();
		Account driver = loggedIn();
		// org.json accepts unquoted keys and single-quoted strings, so this parses to one saved
		// city.
		driver.cities = new JSONArray(
				"[{province_id: '11', province_name: '北京', city_id: '1101', city_name: '北京'}]");
		final Activity list = open(runner, centre(runner), R.id.alwayscity);
		final ListView rows = (ListView) list.findViewById(R.id.alwayscitylist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 1;
			}
		});
		// With one city saved, the empty-list view is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.alwayscitylistgone).getVisibility());

		// two cities of 河北 join the list, and the server keeps all three
		final Activity picker = picker(list, 2);
		// The picker is told how many cities are already saved: one here.
		assertEquals(1, picker.getIntent().getIntExtra("selected_city_count", 0));
		ListView cities = column(picker, 1);
		pick(cities, 0);
		pick(cities, 1);
		click(picker, R.id.bt);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picker.isFinishing();
			}
		});
		// The picker's finish is delivered to the list by hand; the list then sends all three
		// cities to the server.
		shadowOf(list).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		serverKeeps(driver, 3, rows);
		assertEquals("北京  北京", shownCities(rows).get(0));

		// edit mode: a row's delete icon takes it off, and the server follows
		click(list, R.id.right_btn);
		assertEquals("完成", text(list, R.id.right_btn));
		// Deleting row 0 in edit mode removes the original city at once, and the first saved city
		// is then from 河北.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_icon_delete).performClick();
		serverKeeps(driver, 2, rows);
		assertEquals("河北", driver.cities.getJSONObject(0).getString("province_name"));

		// five in all: the picker takes three more and refuses a sixth
		cities = column(picker(list, 2), 1);
		// Two cities are saved, so three picks reach five without a dialog, and the sixth pick is
		// refused with a dialog.
		for (int i = 2; i < 5; i++) {
			pick(cities, i);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pick(cities, 5);
		assertEquals("最多选择5个常跑城市", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aNewAvatarShowsInTheProfile() throws Exception {
		Account driver = loggedIn();
		Activity centre = centre(runner);
		waitForText(centre, R.id.tv_name, masked(driver));
		Activity edit = open(runner, centre, R.id.img_edit_info);
		assertEquals(masked(driver), text(edit, R.id.tv_username));
		click(edit, R.id.tv_change_head);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.Photograph).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		// the camera writes its photo where it was asked to
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(CertificationTest.cameraOutput(camera.intent));
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitForToast("头像修改成功");

		final ImageView avatar = (ImageView) centre(runner).findViewById(R.id.img_touxiang);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable shown = avatar.getDrawable();
				// A reopened centre shows the new avatar once a bitmap 40 pixels wide is set.
				return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 40;
			}
		});
	}

	@Test
	public void aFellowDriverRegistersWithTheInviteCode() throws Exception {
		Account driver = loggedIn();
		Activity invite = open(runner, centre(runner), R.id.invite);
		// The invite code is the driver's mobile.
		assertEquals(driver.mobile, text(invite, R.id.tv_invite_code));
		click(invite, R.id.btn_share);
		// The share goes through a chooser, so the text is read from the intent it carries as
		// EXTRA_INTENT.
		Intent share = (Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("邀请码填写：" + driver.mobile));

		Activity register = runner.open(Register_Activity.class, null);
		final String fellow = AccountTest.newMobile();
		type(register, R.id.phone_num, fellow);
		click(register, R.id.get_sms_code);
		type(register, R.id.sms_num, AccountTest.smsCode(fellow));
		type(register, R.id.user_psw, "abc123");
		type(register, R.id.invite, driver.mobile);
		click(register, R.id.register_btn);
		// A fellow driver who registers with that code goes on to the certification screen.
		assertEquals(AuthDriverActivity.class, runner.next(3000).getClass());
	}
}
