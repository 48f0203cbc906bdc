/*
 * Robolectric tests that drive the driver's order-taking screens end to end against a local HTTP
 * server reached through AppRunner.server(). Helpers seed the server by POSTing forms (call,
 * driverCall, shipper, contract), log a driver in through the real login screen (loggedIn) and
 * write the saved route into SpUtil (route) before a screen opens. The list helpers (list,
 * adapter, row, rows, waitForRows) then read what the adapters bind, while pull, pick and tap
 * stand in for gestures. SpUtil is the state shared with the app: session keys, login_status and
 * the route keys. Each test makes its own shipper and driver with fresh mobiles, so its contracts
 * do not mix with other tests' data.
 */
package com.dorvozo.freight.driver;

import static com.dorvozo.freight.driver.AppRunner.click;
import static com.dorvozo.freight.driver.AppRunner.texts;
import static com.dorvozo.freight.driver.AppRunner.waitFor;
import static com.dorvozo.freight.driver.AppRunner.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.activity.MainIndexActivity;
import com.dorvozo.freight.driver.activity.ReceiveOrderActivity;
import com.dorvozo.freight.driver.activity.authDriver.AuthDriverActivity;
import com.dorvozo.freight.driver.activity.taskDetail.ReceiveContactDetailActivity;
import com.dorvozo.freight.driver.activity.taskDetail.ReceiveOrderDetailActivity;
import com.dorvozo.freight.driver.activity.taskDetail.TaskDetailActivity;
import com.dorvozo.freight.driver.bean.Order;
import com.dorvozo.freight.driver.db.CityUtil;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.driver.util.constant.SpConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import freight.server.Store;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiveOrderTest {
	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets its own AppRunner.
	 */
	private final AppRunner runner = new AppRunner();

	public ReceiveOrderTest() {
		// Runs for every test instance, so each test starts with the city database copied from the
		// assets; contract() needs it for its CityUtil lookups.
		copyCityDb();
	}

	/** What the splash does on a first start: the city database comes from the assets. */
	static void copyCityDb() {
		Context app = RuntimeEnvironment.getApplication();
		try {
			// Opening and closing the database first creates the file and its directory, so the
			// FileOutputStream below has a path to write to; the copy then overwrites that empty
			// file.
			app.openOrCreateDatabase("FreightDriver.db", 0, null).close();
			InputStream in = app.getAssets().open("FreightDriver.db");
			OutputStream out = new FileOutputStream(app.getDatabasePath("FreightDriver.db"));
			byte[] buffer = new byte[8192];
			// InputStream.read returns -1 at the end of the stream, which ends the loop; each pass
			// writes only the n bytes just read.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			// Any I/O failure becomes unchecked, so the test instance fails at construction
			// instead of running with no city data.
			throw new RuntimeException(e);
		}
	}

	/** A form POST to the stand-in server, as the shipper's side (or a driver's client) sends it. */
	static JSONObject call(String path, String... params) {
		try {
			StringBuilder form = new StringBuilder();
			// params are name/value pairs: only values are URL-encoded, and an odd count runs past
			// the array and is rethrown below. For example, call("p", "a", "1", "b", "x y") sends
			// "a=1&b=x+y".
			for (int i = 0; i < params.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			// The path is appended to the server's base URL as given, with nothing inserted
			// between them.
			HttpURLConnection http = (HttpURLConnection) new URL(AppRunner.server().url() + path).openConnection();
			// Turning output on makes HttpURLConnection send the request as a POST.
			http.setDoOutput(true);
			http.getOutputStream().write(form.toString().getBytes("UTF-8"));
			// HttpURLConnection throws here on an error status, so a server error fails the
			// calling test through the catch below.
			InputStream in = http.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			// The reply must be a JSON object; anything else throws JSONException, which is
			// wrapped like every other failure.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The same call made with the logged-in driver's session. */
	static JSONObject driverCall(String path, String... params) {
		// Copies the caller's pairs and appends the session pair from SpUtil. With no login both
		// values are empty strings, so the server receives blank credentials rather than missing
		// ones.
		String[] all = new String[params.length + 4];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = "user_id";
		all[params.length + 1] = SpUtil.getString("user_id", "");
		all[params.length + 2] = "access_token";
		all[params.length + 3] = SpUtil.getString("access_token", "");
		return call(path, all);
	}

	static String shipper() {
		// The shipper's mobile is returned because it is also the number the call and dial screens
		// are expected to show.
		String mobile = AccountTest.newMobile();
		AppRunner.server().store.addShipper(mobile, "张货主");
		return mobile;
	}

	/** A shipper posts a contract of `orders` sub-orders from one city to another; returns its number. */
	static String contract(String shipper, int fromCity, int toCity, int orders, String... extra) {
		// City ids carry their province in the hundreds: 1301 / 100 gives province 13. The names
		// come from the copied database, so an id missing from it fails here.
		Context app = RuntimeEnvironment.getApplication();
		String[] params = {"shipper_mobile", shipper, "total_order_num", String.valueOf(orders),
				"send_province_id", String.valueOf(fromCity / 100), "send_city_id", String.valueOf(fromCity),
				"receive_province_id", String.valueOf(toCity / 100), "receive_city_id", String.valueOf(toCity),
				"send_province", CityUtil.getProvinceById(app, fromCity / 100).getProvinceName(),
				"send_city", CityUtil.getCityById(app, fromCity).getCityName(),
				"receive_province", CityUtil.getProvinceById(app, toCity / 100).getProvinceName(),
				"receive_city", CityUtil.getCityById(app, toCity).getCityName(),
				"send_address", "装货路" + fromCity + "号", "receive_address", "卸货路" + toCity + "号",
				"cargo_name", "煤炭", "weight", "300", "unit_weight", "30.5", "unit_freight", "120.50",
				"coal_price", "600", "loss", "3", "remark", "小心轻放", "app_load_date", "2026-12-20",
				"app_load_time", "08:00", "app_unload_time", "2026-12-22 18:00", "load_cost", "50", "unload_cost", "40",
				"send_user_name", "李发货", "send_user_mobile", "13811110001", "send_user_tel", "010-12345678",
				"receive_user_name", "王收货", "receive_user_mobile", "13811110002", "shipper_level", "4"};
		// extra pairs go after the defaults; a name given in both is sent twice.
		String[] all = new String[params.length + extra.length];
		System.arraycopy(params, 0, all, 0, params.length);
		System.arraycopy(extra, 0, all, params.length, extra.length);
		JSONObject reply = call("shipper/contract", all);
		// The whole reply is the assertion message, so a refused contract shows the server's
		// reason.
		assertEquals(reply.toString(), 1, reply.optInt("code"));
		return reply.optJSONObject("databody").optString("contract_num");
	}

	/** A registered driver with this certification state, logged in through the login screen. */
	static Store.Account loggedIn(AppRunner runner, int authState) {
		String mobile = AccountTest.newMobile();
		// The server stores the SpUtil.MD5 hash of the password with a fixed suffix, while the
		// login form receives the plain password.
		Store.Account driver = AppRunner.server().store.addDriver(mobile, SpUtil.MD5("abc123" + "sfxd!@#$%^&*"));
		// Tests later change authState on this same returned object to move the driver between
		// certification states mid-test.
		driver.authState = authState;
		Login_Activity login = runner.open(Login_Activity.class, null);
		AppRunner.type(login, R.id.user_name, mobile);
		AppRunner.type(login, R.id.user_psw, "abc123");
		click(login, R.id.login_btn);
		// Login finishes asynchronously; polls until the app has saved login_status as true.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SpUtil.getBoolean("login_status", false);
			}
		});
		return driver;
	}

	/** A pull on a pull-to-refresh view, as the gesture ends: down reloads, up asks for the next page. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	static void pull(PullToRefreshBase view, boolean up) {
		try {
			// The refresh listeners are private fields of PullToRefreshBase, so reflection calls
			// them directly, as the end of a gesture would. The two-way listener is checked first.
			Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			field.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
			// The one-way listener has no direction, so up is ignored and it always refreshes.
			if (listener == null) { // a screen with one listener, for pulling down
				field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
				field.setAccessible(true);
				((PullToRefreshBase.OnRefreshListener) field.get(view)).onRefresh(view);
			} else if (up) {
				listener.onPullUpToRefresh(view);
			} else {
				listener.onPullDownToRefresh(view);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the grid cell showing this name. */
	static void pick(Activity screen, String name) {
		// Each cell is bound fresh with no recycled view and compared by text, so the cells must
		// be TextViews.
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((TextView) adapter.getView(i, null, grid)).getText().toString())) {
				// Clicks by position with no view; the position also serves as the id. Idling the
				// main looper then runs whatever the click posted.
				grid.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no cell's text equals the name.
		throw new AssertionError("no cell " + name);
	}

	static ListView list(Activity screen, int listId) {
		View list = screen.findViewById(listId);
		// A pull-to-refresh view wraps the real ListView, so it is unwrapped; a plain ListView is
		// cast as is.
		return list instanceof PullToRefreshBase ? (ListView) ((PullToRefreshBase<?>) list).getRefreshableView() : (ListView) list;
	}

	/** The list's own adapter (a pull-to-refresh list wraps it with its loading rows). */
	static ListAdapter adapter(Activity screen, int listId) {
		ListAdapter adapter = list(screen, listId).getAdapter();
		// HeaderViewListAdapter is the wrapper that adds header and footer rows; unwrapping it
		// keeps positions and counts to the screen's own items.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** A row as the list binds it. */
	static View row(Activity screen, int listId, int position) {
		// The row is built anew each time, not taken from the screen, but its click listeners are
		// bound for this position, so tapping it acts on that item.
		return adapter(screen, listId).getView(position, null, list(screen, listId));
	}

	/** The texts of the list's rows, one row a line. */
	static String rows(Activity screen, int listId) {
		ListAdapter adapter = adapter(screen, listId);
		StringBuilder out = new StringBuilder();
		// A list with no adapter yet yields an empty string; newlines inside a row become spaces
		// so each row stays on one line.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.append(texts(row(screen, listId, i)).replace('\n', ' ')).append('\n');
		}
		return out.toString();
	}

	static void waitForRows(final Activity screen, final int listId, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String rows = rows(screen, listId);
				// "".split gives one empty element, hence the isEmpty check; otherwise split drops
				// the trailing newline, so "a\nb\n" counts 2.
				return (rows.isEmpty() ? 0 : rows.split("\n").length) == count;
			}
		});
	}

	static String text(Activity screen, int id) {
		// Searching from the decor view reaches every view in the screen's window.
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		// The view must be a TextView; any other type throws ClassCastException.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void browseContractsByRouteFromHome() {
		String shipper = shipper();
		// Route 1301 to 3201 with two sub-orders; the second contract below leaves from another
		// city of the same province, 13.
		String first = contract(shipper, 1301, 3201, 2);
		// priority_time is 125 s ahead, so the countdown text checked below starts at 2 whole
		// minutes.
		String second = contract(shipper, 1302, 3201, 1, "priority_time", String.valueOf(System.currentTimeMillis() + 125000));
		MainIndexActivity home = runner.open(MainIndexActivity.class, null);
		click(home, R.id.btn_receive_order);
		// The screen opened by the home button is fetched, waiting up to 1000 ms; the list starts
		// with no origin filter.
		final ReceiveOrderActivity receive = (ReceiveOrderActivity) runner.next(1000);
		assertEquals("全国", text(receive, R.id.txt_fromcity));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(receive, R.id.index_list).contains("合同号  " + second);
			}
		});

		// origin 河北: its cities, back to the provinces, 河北 again and the whole province
		click(receive, R.id.txt_fromcity);
		pick(receive, "河北");
		assertEquals("河北", text(receive, R.id.tv_city_title));
		click(receive, R.id.tv_back);
		assertEquals("全国", text(receive, R.id.tv_city_title));
		pick(receive, "河北");
		pick(receive, "全省");
		assertEquals(View.GONE, receive.findViewById(R.id.ll_select_city).getVisibility());
		waitForRows(receive, R.id.index_list, 2);
		String rows = rows(receive, R.id.index_list);
		// The contract with a priority window is listed before the older one without it.
		assertTrue(rows, rows.indexOf("合同号  " + second) < rows.indexOf("合同号  " + first));
		assertTrue(rows, rows.contains("此合同订单共2条，") && rows.contains("2条可接单") && rows.contains("运费单价  120"));
		// the priority window counts down
		assertTrue(rows, rows.contains("来自物流公司的订单, 您有2分"));
		// The first row holds the countdown; waiting for its text to change shows the timer ticks.
		final String before = rows.split("\n")[0];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !rows(receive, R.id.index_list).split("\n")[0].equals(before);
			}
		});
		// reloaded twice, it still counts one second a second
		for (int i = 0; i < 2; i++) {
			// A reload puts new Order objects in the adapter, so a different object at position 0
			// shows that the reload finished.
			final Object shown = adapter(receive, R.id.index_list).getItem(0);
			pull(receive.mListView, false);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					ListAdapter adapter = adapter(receive, R.id.index_list);
					return adapter.getCount() > 0 && adapter.getItem(0) != shown;
				}
			});
		}
		Order order = (Order) adapter(receive, R.id.index_list).getItem(0);
		int left = order.getRemainingTime();
		final long from = System.currentTimeMillis();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() - from > 3000;
			}
		});
		// The remaining time may drop by at most the elapsed seconds plus one: after 3.2 s, by no
		// more than 4. A faster drop would mean the reloads left extra timers running.
		assertTrue(left - order.getRemainingTime() <= (System.currentTimeMillis() - from) / 1000 + 1);

		// destination 南京, origin 石家庄
		click(receive, R.id.txt_tocity1);
		pick(receive, "江苏");
		pick(receive, "南京");
		click(receive, R.id.txt_fromcity);
		pick(receive, "河北");
		pick(receive, "石家庄");
		waitForRows(receive, R.id.index_list, 1);
		assertTrue(rows(receive, R.id.index_list).contains("合同号  " + first));
		// The chosen cities are saved: origin 1301, and destination province 32 from 3201 / 100.
		assertEquals(1301, SpUtil.getInt("currFromCity", -1));
		assertEquals(32, SpUtil.getInt("currToPro", -1));

		// swapped: nothing goes from 南京 to 石家庄
		ShadowToast.reset();
		// Swapping exchanges origin and destination, and the reload finds no contract going the
		// other way.
		click(receive, R.id.img_changecity);
		assertEquals("南京", text(receive, R.id.txt_fromcity));
		assertEquals("石家庄", text(receive, R.id.txt_tocity1));
		waitForToast("没有数据！");
		assertEquals("", rows(receive, R.id.index_list));

		// the route is remembered; a single-city province is chosen at once; 听单 switches off
		ReceiveOrderActivity again = runner.open(ReceiveOrderActivity.class, null);
		assertEquals("南京", text(again, R.id.txt_fromcity));
		click(again, R.id.txt_fromcity);
		// A province with a single city selects that city at once, so 1101 is saved without a
		// second pick.
		pick(again, "北京");
		assertEquals("北京", text(again, R.id.txt_fromcity));
		assertEquals(1101, SpUtil.getInt("currFromCity", -1));
		click(again, R.id.stopVoice);
		assertEquals("打开听单", text(again, R.id.stopVoice));
		assertFalse(SpUtil.getBoolean("openVoice", true));
		waitForToast("您已关闭听单");
	}

	@Test
	public void pullsPageTenContractsAtATime() {
		String shipper = shipper();
		for (int i = 0; i < 12; i++) {
			contract(shipper, 1401, 4401, 1);
		}
		// Only the province keys are set, so the list covers whole provinces: 14 to 44.
		SpUtil.putInt("currFromPro", 14);
		SpUtil.putInt("currToPro", 44);
		final ReceiveOrderActivity receive = runner.open(ReceiveOrderActivity.class, null);
		assertEquals("山西", text(receive, R.id.txt_fromcity));
		// Pages hold ten contracts: the first load shows 10 of the 12.
		waitForRows(receive, R.id.index_list, 10);
		// Pulling up appends the next page of 2; a further pull finds nothing and the list keeps
		// 12.
		pull(receive.mListView, true);
		waitForRows(receive, R.id.index_list, 12);
		ShadowToast.reset();
		pull(receive.mListView, true);
		waitForToast("没有数据！");
		assertEquals(12, rows(receive, R.id.index_list).split("\n").length);
		// Pulling down reloads from the first page, back to 10 rows.
		pull(receive.mListView, false);
		waitForRows(receive, R.id.index_list, 10);
	}

	@Test
	public void aPullDownThatFailsLeavesTheListEmpty() {
		String contract = contract(shipper(), 1501, 4501, 1);
		ReceiveOrderActivity receive = route(runner, 1501, 4501, 1);
		// The on-screen ListView is kept so the check below reads what is actually shown, not a
		// freshly bound row.
		View onScreen = receive.mListView.getRefreshableView();
		// The app reads this preference as its network state; false makes the reload fail.
		SpUtil.putBoolean(SpConstant.NETWORK_STATE, false);
		pull(receive.mListView, false);
		// Advances the main looper 100 ms so the failed reload's posted work runs before the
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(texts(onScreen).contains("合同号  " + contract));
	}

	/** The content of the popup window shown last. */
	static View popup() {
		// Robolectric's record of the last popup shown; with none shown, getContentView throws
		// NullPointerException.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void tap(View view, int id) {
		view.findViewById(id).performClick();
		// Idling lets the click's posted work, such as a popup or a started screen, happen before
		// the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen the app asked for, without bringing it up. */
	static Intent started() {
		// Robolectric removes the intent from its queue, so each call returns the next started
		// screen, or null once none are left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static ReceiveOrderActivity route(AppRunner runner, int fromCity, int toCity, int rows) {
		// Writes both ends of the route as province and city, each province being the city id /
		// 100, then waits for exactly rows rows.
		SpUtil.putInt("currFromPro", fromCity / 100);
		SpUtil.putInt("currFromCity", fromCity);
		SpUtil.putInt("currToPro", toCity / 100);
		SpUtil.putInt("currToCity", toCity);
		ReceiveOrderActivity receive = runner.open(ReceiveOrderActivity.class, null);
		waitForRows(receive, R.id.index_list, rows);
		return receive;
	}

	@Test
	public void rowActionsWaitForLoginAndCertification() {
		String shipper = shipper();
		contract(shipper, 3301, 3101, 1);
		final ReceiveOrderActivity receive = route(runner, 3301, 3101, 1);

		// not logged in: the login screen, for a result that reloads the list
		tap(row(receive, R.id.index_list, 0), R.id.call_phone);
		assertEquals("登录后才可继续操作", text(popup(), R.id.tv_popup_phone_num));
		tap(popup(), R.id.tv_popup_phone_sure);
		// The login intent is kept so its result can be delivered back to the list later.
		Intent toLogin = started();
		assertEquals(Login_Activity.class.getName(), toLogin.getComponent().getClassName());
		Store.Account driver = loggedIn(runner, Store.AUTH_NONE);
		// Posted after the list loaded: three sub-orders, and the reload after login brings the
		// count to two rows.
		String contract = contract(shipper, 3301, 3101, 3);
		// Returning RESULT_OK to the list reloads it.
		shadowOf(receive).receiveResult(toLogin, Activity.RESULT_OK, null);
		waitForRows(receive, R.id.index_list, 2);

		// not certified: the certification screen; pending: wait for the review
		tap(row(receive, R.id.index_list, 0), R.id.receiver_order);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "去认证".equals(text(popup(), R.id.tv_popup_phone_sure));
			}
		});
		tap(popup(), R.id.tv_popup_phone_sure);
		assertEquals(AuthDriverActivity.class.getName(), started().getComponent().getClassName());
		// The next tap checks the state again, so changing the server's account is enough.
		driver.authState = Store.AUTH_PENDING;
		tap(row(receive, R.id.index_list, 0), R.id.receiver_order);
		waitForToast("您的认证申请正在审核中，审核通过后才可进行操作");

		// certified: call the shipper, navigate, take an order, open the contract
		driver.authState = Store.AUTH_APPROVED;
		tap(row(receive, R.id.index_list, 0), R.id.call_phone);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "拨打".equals(text(popup(), R.id.tv_popup_phone_sure));
			}
		});
		tap(popup(), R.id.tv_popup_phone_sure);
		Intent dial = started();
		// The dial intent carries the shipper's mobile as a tel: URI.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + shipper, dial.getDataString());
		tap(row(receive, R.id.index_list, 0), R.id.task_to_gps);
		// Navigation cannot locate the unloading address that contract() builds from the
		// destination city id, and shows it in the toast.
		waitForToast("无法定位该地址：卸货路3101号");

		tap(row(receive, R.id.index_list, 0), R.id.receiver_order);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "确定接此单吗?".equals(text(popup(), R.id.tv_popup_phone_num));
			}
		});
		tap(popup(), R.id.tv_popup_phone_sure);
		// Confirming takes a sub-order and opens its task screen within 3 s; its orderId extra
		// must be known to the server for this driver.
		Activity detail = runner.next(3000);
		assertTrue(detail instanceof TaskDetailActivity);
		long orderId = detail.getIntent().getLongExtra("orderId", -1);
		assertEquals(1, driverCall("order/info", "order_id", String.valueOf(orderId)).optInt("code"));
		final View onScreen = receive.mListView.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Taking one of the three sub-orders reloads the list, which then shows two left.
				return texts(onScreen).contains("2条可接单");
			}
		});
		final Activity shown = detail;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The task screen shows the sub-order number, the contract number with suffix -1.
				return texts(shown.getWindow().getDecorView()).contains("订单号  " + contract + "-1");
			}
		});

		// Clicking the row body, not one of its buttons, opens the contract screen with the row's
		// Order as an extra.
		row(receive, R.id.index_list, 0).performClick();
		Activity contractScreen = runner.next(3000);
		assertTrue(contractScreen instanceof ReceiveContactDetailActivity);
		assertEquals(contract, ((Order) contractScreen.getIntent().getSerializableExtra("order")).getContractId());
	}

	@Test
	public void aContractWithNoSubOrderLeftCannotBeTaken() {
		String contract = contract(shipper(), 3301, 5101, 1);
		loggedIn(runner, Store.AUTH_APPROVED);
		// The driver takes the contract's only sub-order through the API before the list loads.
		assertEquals(1, driverCall("order/delivery", "contract_id", contract).optInt("code"));
		ReceiveOrderActivity receive = route(runner, 3301, 5101, 1);
		View take = row(receive, R.id.index_list, 0).findViewById(R.id.receiver_order);
		// With no sub-order left the take button is disabled and the row shows zero available.
		assertFalse(take.isEnabled());
		assertTrue(texts(row(receive, R.id.index_list, 0)).contains("0条可接单"));
		// A second request for the same contract is refused with a message.
		JSONObject refused = driverCall("order/delivery", "contract_id", contract);
		assertEquals("该合同已没有可接的订单", refused.optString("message"));
	}

	@Test
	public void viewAContractPageItsSubOrdersAndGrabOne() {
		final String contract = contract(shipper(), 3501, 3601, 12);
		loggedIn(runner, Store.AUTH_APPROVED);
		ReceiveOrderActivity receive = route(runner, 3501, 3601, 1);
		row(receive, R.id.index_list, 0).performClick();
		final Activity detail = runner.next(3000);
		assertTrue(detail instanceof ReceiveContactDetailActivity);
		// The contract's sub-orders load ten per page, so 10 of 12 show first.
		waitForRows(detail, R.id.taskdetail_suborder_lv, 10);
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("合同号  " + contract) && shown.contains("订单号：" + contract + "-1"));
		assertTrue(shown, shown.contains("货物重量：30.5 吨") && shown.contains("接单成功后才能拨打"));
		// The detail screen's pull-to-refresh view is the scroll view; pulling up there appends
		// the remaining 2 sub-orders.
		pull((PullToRefreshBase) detail.findViewById(R.id.sv_receiveoder), true);
		waitForRows(detail, R.id.taskdetail_suborder_lv, 12);

		// the additional info shows and hides
		click(detail, R.id.other_lay);
		assertEquals("点击收起", text(detail, R.id.other_info_tv));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.task_detail_lay4).getVisibility());
		click(detail, R.id.other_lay);
		assertEquals("附加信息", text(detail, R.id.other_info_tv));

		// grab the first sub-order; a second driver's client took the next one meanwhile
		View first = row(detail, R.id.taskdetail_suborder_lv, 0);
		View second = row(detail, R.id.taskdetail_suborder_lv, 1);
		tap(first, R.id.tv_qiangdan);
		tap(popup(), R.id.tv_popup_phone_sure);
		Activity grabbed = runner.next(3000);
		assertTrue(grabbed instanceof TaskDetailActivity);
		assertEquals("receiveOrder", grabbed.getIntent().getStringExtra("from"));
		long orderId = grabbed.getIntent().getLongExtra("orderId", -1);
		// The grabbed order's order_code is "1": the first sub-order.
		assertEquals("1", driverCall("order/info", "order_id", String.valueOf(orderId)).optJSONObject("databody")
				.optJSONArray("data").optJSONObject(0).optString("order_code"));
		// Another client takes the next free sub-order through the API, so tapping row two
		// afterwards is refused with a toast.
		assertEquals(1, driverCall("order/delivery", "contract_id", contract).optInt("code"));
		tap(second, R.id.tv_qiangdan);
		tap(popup(), R.id.tv_popup_phone_sure);
		waitForToast("该订单已被抢");

		// opened by the contract's id (as a push does)
		Activity byId = runner.open(ReceiveContactDetailActivity.class, new Intent().putExtra("orderId", contract));
		waitForRows(byId, R.id.taskdetail_suborder_lv, 10);
		assertTrue(texts(byId.getWindow().getDecorView()).contains("合同号  " + contract));
	}

	/** The taken-order screen, started with the extras it reads: the contract's row, from, the order's id. */
	private ReceiveOrderDetailActivity takenOrderScreen(Order contract, String orderId) {
		// orderId goes in as a Long, the type the screen reads, converted from the id string the
		// server returns.
		Intent extras = new Intent().putExtra("order", contract).putExtra("from", "receiveOrder")
				.putExtra("orderId", Long.valueOf(orderId));
		final ReceiveOrderDetailActivity screen = runner.open(ReceiveOrderDetailActivity.class, extras);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the countdown label has its first value.
				return text(screen, R.id.tv_callphone).endsWith("秒");
			}
		});
		return screen;
	}

	private static int orderState(String orderId) {
		// Reads the order's state: in these tests 0 means kept and 1 means cancelled.
		return driverCall("order/check_state", "order_id", orderId).optJSONObject("databody").optInt("state");
	}

	@Test
	public void aTakenOrderWaitsTenMinutesForACallToTheShipper() {
		String shipper = shipper();
		String contract = contract(shipper, 4101, 4201, 3);
		loggedIn(runner, Store.AUTH_APPROVED);
		ReceiveOrderActivity receive = route(runner, 4101, 4201, 1);
		Order row = (Order) adapter(receive, R.id.index_list).getItem(0);

		// the driver calls within the window: the countdown stops, leaving asks nothing
		String called = driverCall("order/delivery", "contract_id", contract).optJSONObject("databody").optString("order_id");
		ReceiveOrderDetailActivity screen = takenOrderScreen(row, called);
		// The ten-minute window has just started, so at most ten seconds may have passed: 10分0秒
		// down to 9分50秒.
		assertTrue(text(screen, R.id.tv_callphone), text(screen, R.id.tv_callphone).matches("(10分0|9分5\\d)秒"));
		assertEquals("订单号  " + contract + "-1", text(screen, R.id.taskdetail_suborder_number_tv));
		click(screen, R.id.tv_callphone);
		assertEquals(shipper, text(popup(), R.id.tv_popup_phone_num));
		tap(popup(), R.id.tv_popup_phone_sure);
		Intent call = started();
		// From this screen the call is placed directly with ACTION_CALL, not through the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + shipper, call.getDataString());
		// After a call, going back closes the screen without asking and the order stays taken.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals(0, orderState(called));

		// quitting before a call cancels the order
		String quit = driverCall("order/delivery", "contract_id", contract).optJSONObject("databody").optString("order_id");
		screen = takenOrderScreen(row, quit);
		// Before a call, going back asks first; the quit button cancels the order.
		screen.onBackPressed();
		tap(popup(), R.id.tv_quit);
		assertTrue(screen.isFinishing());
		waitForToast("取消成功");
		assertEquals(1, orderState(quit));

		// the window runs out: the order is cancelled
		String late = driverCall("order/delivery", "contract_id", contract).optJSONObject("databody").optString("order_id");
		screen = takenOrderScreen(row, late);
		// Moves the main looper clock 601 s, one past the 600 s window, so the countdown reaches
		// zero.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(601));
		assertEquals("0分0秒", text(screen, R.id.tv_callphone));
		final ReceiveOrderDetailActivity timedOut = screen;
		// The cancellation is sent to the server and the status label updates once it answers.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "订单已取消".equals(text(timedOut, R.id.taskdetail_orderstatus_tv));
			}
		});
		assertEquals(1, orderState(late));
	}

	@Test
	public void aContractScreenLeftAndReturnedToListsItsFirstPageAgain() {
		String contract = contract(shipper(), 4301, 4601, 12);
		loggedIn(runner, Store.AUTH_APPROVED);
		Intent intent = new Intent().putExtra("orderId", contract)
				.setClassName(RuntimeEnvironment.getApplication(), ReceiveContactDetailActivity.class.getName());
		// Built with a controller instead of the runner so the test can drive the lifecycle by
		// hand.
		ActivityController<ReceiveContactDetailActivity> screen = Robolectric.buildActivity(ReceiveContactDetailActivity.class, intent).setup();
		Activity detail = screen.get();
		waitForRows(detail, R.id.taskdetail_suborder_lv, 10);
		pull((PullToRefreshBase) detail.findViewById(R.id.sv_receiveoder), true);
		waitForRows(detail, R.id.taskdetail_suborder_lv, 12);
		// the driver goes to another screen and comes back
		screen.pause().stop().restart().resume();
		waitForRows(detail, R.id.taskdetail_suborder_lv, 10);
		assertTrue(rows(detail, R.id.taskdetail_suborder_lv).contains("订单号：" + contract + "-1"));
	}

	@Test
	public void aContractOpenedByAnIdTheServerDoesNotKnowSaysWhy() {
		// The server knows no contract with this number and replies with a message the screen
		// shows as a toast.
		runner.open(ReceiveContactDetailActivity.class, new Intent().putExtra("orderId", "999999"));
		waitForToast("合同不存在");
	}

	@Test
	public void aTakenOrderScreenGoneWithoutQuittingStopsItsCountdown() {
		String contract = contract(shipper(), 4301, 4501, 1);
		loggedIn(runner, Store.AUTH_APPROVED);
		ReceiveOrderActivity receive = route(runner, 4301, 4501, 1);
		Order row = (Order) adapter(receive, R.id.index_list).getItem(0);
		String id = driverCall("order/delivery", "contract_id", contract).optJSONObject("databody").optString("order_id");
		Intent intent = new Intent().putExtra("order", row).putExtra("from", "receiveOrder").putExtra("orderId", Long.valueOf(id))
				.setClassName(RuntimeEnvironment.getApplication(), ReceiveOrderDetailActivity.class.getName());
		// Built with a controller so the screen can be destroyed without its quit button.
		ActivityController<ReceiveOrderDetailActivity> controller = Robolectric.buildActivity(ReceiveOrderDetailActivity.class, intent).setup();
		final ReceiveOrderDetailActivity screen = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.tv_callphone).endsWith("秒");
			}
		});
		// the system ends the screen (or a rotation replaces it), without the quit button
		String shown = text(screen, R.id.tv_callphone);
		// Destroyed without quitting; after 601 s more, the label has not moved and the order is
		// still taken, so the countdown stopped with the screen.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(601));
		assertEquals(shown, text(screen, R.id.tv_callphone));
		assertEquals(0, orderState(id));
	}
}
