/*
 * Runs the driver app's background location service, route and navigation screens and push
 * handling under Robolectric. The current position comes from the freight.location system property
 * as "lat,lng,province,city". What the speech engine was asked to say is read back from ShadowLog
 * under the SpeechSynthesizer tag. Tests start the LocationService the application asked for and
 * bind it for screens, log in through the app's own screen, and check the dispatch side's record
 * of a driver by fetching dispatch/driver. Pushes arrive as app-scoped broadcasts carrying
 * push-library extras, and the main looper is idled so receivers run.
 */
package com.dorvozo.freight.driver;

import static com.dorvozo.freight.driver.AppRunner.click;
import static com.dorvozo.freight.driver.AppRunner.waitFor;
import static com.dorvozo.freight.driver.AppRunner.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.navi.model.NaviLatLng;
import com.dorvozo.freight.driver.activity.Login_Activity;
import com.dorvozo.freight.driver.activity.ReceiveOrderActivity;
import com.dorvozo.freight.driver.activity.taskDetail.ReceiveContactDetailActivity;
import com.dorvozo.freight.driver.activity.taskDetail.TaskDetailActivity;
import com.dorvozo.freight.driver.map.activity.NaviActivity;
import com.dorvozo.freight.driver.map.activity.NaviRouteActivity;
import com.dorvozo.freight.driver.service.LocationService;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.update.OptionActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Background location, navigation to a place, push and voice, on the map, push and speech stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LocationNaviPushTest {
	/**
	 * Read as latitude 30.2741, longitude 120.1551, then province and city, which is what the
	 * uploaded position is later checked against.
	 */
	private static final String HANGZHOU = "30.2741,120.1551,浙江省,杭州市";
	private final AppRunner runner = new AppRunner();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clears the position so no test inherits one; the no-position test depends on this.
	 */
	@After
	public void noPosition() {
		System.clearProperty("freight.location");
	}

	/** Runs the service DriverApplication started, as Android would, and lets screens bind to it. */
	private void runLocationService() throws Exception {
		cityDb();
		// The application asked for LocationService at startup, but Robolectric only records the
		// request. The service is built, created and started here, and its binder is registered so
		// that screens calling bindService connect to it.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		LocationService service = Robolectric.buildService(LocationService.class, started).create()
				.startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
				service.onBind(started));
	}

	/** The city database, as the splash copies it on the first start. */
	private void cityDb() throws Exception {
		// No splash runs in these tests, so the database is copied here before the service starts;
		// REPLACE_EXISTING lets a repeat copy overwrite it.
		InputStream in = app.getAssets().open("FreightDriver.db");
		app.getDatabasePath("FreightDriver.db").getParentFile().mkdirs();
		Files.copy(in, app.getDatabasePath("FreightDriver.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
	}

	private String loggedIn() {
		String mobile = AccountTest.driver("abc123");
		Login_Activity login = runner.open(Login_Activity.class, null);
		AppRunner.type(login, R.id.user_name, mobile);
		AppRunner.type(login, R.id.user_psw, "abc123");
		click(login, R.id.login_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SpUtil.getBoolean("login_status", false);
			}
		});
		// Drops the screens the login started, so later getNextStartedActivity calls see only what
		// pushes open.
		shadowOf(app).clearNextStartedActivities();
		return mobile;
	}

	/** What the dispatching side of the stand-in server knows of a driver. */
	private static JSONObject dispatch(String mobile) throws Exception {
		URL url = new URL(AppRunner.server().url() + "dispatch/driver?mobile=" + URLEncoder.encode(mobile, "UTF-8"));
		// The "\\A" delimiter makes the whole reply a single token; its "databody" object is what
		// is returned.
		Scanner in = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A");
		JSONObject reply = new JSONObject(in.next());
		in.close();
		return reply.getJSONObject("databody");
	}

	/** A push, as the push service hands it to the app. */
	private void push(String action, String extra, String alert) {
		// Category and package set to this app limit delivery to its own receivers, and idling the
		// main looper makes them run before this returns.
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_ALERT, alert));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Everything the speech engine was asked to say. */
	private static String spoken() {
		StringBuilder out = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
			out.append(item.msg).append('\n');
		}
		return out.toString();
	}

	private static Callable<Boolean> said(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return spoken().contains(text);
			}
		};
	}

	/** A contract loading at this address, as the list hands it to the contract screen. */
	private Activity contract(String sendAddress) throws Exception {
		// Builds an order the way the list does from contract JSON, and marks it as coming from
		// the receive list.
		JSONObject json = new JSONObject().put("contract_num", "HT8001").put("send_address", sendAddress)
				.put("send_province", "浙江").put("send_city", "宁波").put("receive_address", "杭州市余杭区")
				.put("unit_freight", "120.00").put("weight", "30").put("coal_price", "600");
		Intent intent = new Intent().putExtra("order", new ReceiveContactDetailActivity().getOrder(json))
				.putExtra("from", "receiveForm");
		return runner.open(ReceiveContactDetailActivity.class, intent);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theLocatedCityIsTheDefaultRouteAndEachFixIsUploaded() throws Exception {
		System.setProperty("freight.location", HANGZHOU);
		final String mobile = loggedIn();
		final StringBuilder broadcasts = new StringBuilder();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				broadcasts.append(intent.getAction());
			}
		}, new IntentFilter("com.dorvozo.freight.driver.location"), Context.RECEIVER_NOT_EXPORTED);
		runLocationService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return dispatch(mobile).getJSONArray("locations").length() > 0;
			}
		});
		// The first position the server got matches HANGZHOU. The application's current city drops
		// the trailing 市, and the order screen uses that city as its default from-city.
		JSONObject fix = dispatch(mobile).getJSONArray("locations").getJSONObject(0);
		assertEquals(30.2741, fix.getDouble("latitude"), 1e-9);
		assertEquals(120.1551, fix.getDouble("longitude"), 1e-9);
		assertEquals("杭州市", fix.getString("cityName"));
		assertEquals("杭州", ((DriverApplication) app).getCurrentCity().getCityName());
		assertEquals("com.dorvozo.freight.driver.location", broadcasts.toString());
		assertEquals("杭州", text(runner.open(ReceiveOrderActivity.class, null), R.id.txt_fromcity));
	}

	@Test
	public void withNoPositionYetThereIsNoCityAndNoRoute() throws Exception {
		runLocationService();
		// With no position, idling leaves no current city, and the order screen shows its
		// nationwide default.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((DriverApplication) app).getCurrentCity());
		assertEquals("全国", text(runner.open(ReceiveOrderActivity.class, null), R.id.txt_fromcity));

		Activity route = runner.open(NaviRouteActivity.class, new Intent().putExtra("endTitle", "宁波")
				.putExtra("endLatLng", new NaviLatLng(29.8683, 121.5440)));
		// Tapping navigate before any route is planned gives a toast, leaves the time and distance
		// empty, and starts no screen.
		click(route, R.id.tv_to_navi);
		waitForToast("等待路径规划后，再进行导航");
		assertEquals("", text(route, R.id.tv_time_distance));
		assertNull(runner.next(300));
	}

	@Test
	public void navigateFromAContractToItsPlaceAndHearTheWay() throws Exception {
		System.setProperty("freight.location", HANGZHOU);
		runLocationService();
		// The address ends in "29.8683,121.5440", which lets the contract screen place it and open
		// the route screen with the full address after its end label.
		click(contract("宁波市江北区 29.8683,121.5440"), R.id.task_from_gps);
		final Activity route = runner.next(1000);
		assertTrue(route instanceof NaviRouteActivity);
		assertEquals("终点  宁波市江北区 29.8683,121.5440", text(route, R.id.tv_end));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(route, R.id.tv_time_distance).length() > 0;
			}
		});
		assertEquals("2小时21分钟（141.0公里）", text(route, R.id.tv_time_distance));
		assertTrue(spoken().contains("路径计算就绪"));

		click(route, R.id.tv_to_navi);
		assertTrue(runner.next(1000) instanceof NaviActivity);
		waitFor(said("开始导航，全程141公里"));
		// Moving the position to within about 0.0002° of the destination is what triggers the
		// arrival speech.
		System.setProperty("freight.location", "29.8685,121.5441,浙江省,宁波市"); // the truck reaches the place
		waitFor(said("到达目的地"));
	}

	@Test
	public void aLaterFixRoutesFromWhereTheTruckIsThen() throws Exception {
		System.setProperty("freight.location", HANGZHOU);
		runLocationService();
		final Activity route = runner.open(NaviRouteActivity.class, new Intent().putExtra("endTitle", "宁波")
				.putExtra("endLatLng", new NaviLatLng(29.8683, 121.5440)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(route, R.id.tv_time_distance).length() > 0;
			}
		});
		assertEquals("2小时21分钟（141.0公里）", text(route, R.id.tv_time_distance));

		// Android brings the stopped location service back and connects the screen to it again
		System.setProperty("freight.location", "30.0298,120.5820,浙江省,绍兴市");
		ComponentName service = new ComponentName(app, LocationService.class);
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		connection.onServiceDisconnected(service);
		connection.onServiceConnected(service, Robolectric.buildService(LocationService.class).create().get().onBind(null));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(route, R.id.tv_time_distance).startsWith("2小时21分钟");
			}
		});
		assertEquals("94分钟（94.4公里）", text(route, R.id.tv_time_distance));
	}

	@Test
	public void anAddressThatCannotBePlacedIsSaidSo() throws Exception {
		// An address with no trailing coordinates can't be placed. Beyond the toast, the loop
		// drains every screen started within 300 ms each and checks that none is the route screen.
		click(contract("宁波市江北区人民路1号"), R.id.task_from_gps);
		waitForToast("无法定位该地址：宁波市江北区人民路1号");
		for (Activity next = runner.next(300); next != null; next = runner.next(300)) {
			assertFalse(next instanceof NaviRouteActivity);
		}
	}

	@Test
	public void pushRegistersSpeaksANewOrderAndOpensIt() throws Exception {
		// Idling lets push registration finish. The id is kept under "registerid", and logging in
		// sends it to the server as push_id.
		shadowOf(Looper.getMainLooper()).idle();
		String id = JPushInterface.getRegistrationID(app);
		assertEquals(id, SpUtil.getString("registerid", ""));
		assertEquals(id, dispatch(loggedIn()).getString("push_id"));

		// State 1 with a contractId is a new order: when received, the alert is spoken behind a
		// prefix; when opened, it starts the contract screen with that id in "orderId".
		String newContract = "{\"state\":\"1\",\"contractId\":\"HT8001\"}";
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, newContract, "宁波到杭州 煤炭30吨");
		waitFor(said("师傅抢单啦,宁波到杭州 煤炭30吨"));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, newContract, "宁波到杭州 煤炭30吨");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ReceiveContactDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("HT8001", opened.getStringExtra("orderId"));

		// State 3 opens the task screen, with orderId and messageId parsed to longs under
		// "orderId" and "message_id".
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"state\":\"3\",\"orderId\":\"77\",\"messageId\":\"5\"}", "已装车");
		opened = shadowOf(app).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(77L, opened.getLongExtra("orderId", -1));
		assertEquals(5L, opened.getLongExtra("message_id", -1));

		// a push with no message id opens the order all the same
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"state\":\"4\",\"orderId\":\"78\"}", "已卸货");
		opened = shadowOf(app).getNextStartedActivity();
		assertEquals(78L, opened.getLongExtra("orderId", -1));
		// The default passed is 0, so getting -1 shows the app sets message_id to -1 itself when
		// messageId is absent.
		assertEquals(-1L, opened.getLongExtra("message_id", 0));
	}

	@Test
	public void withTheVoiceOffANewOrderIsNotSpokenAndLoggedOutAnOrderAsksToLogIn() {
		OptionActivity options = runner.open(OptionActivity.class, null);
		// Tapping the voice toggle stores openVoice as false. Idling a full second gives any
		// speech time to run, and none may be the new-order prompt.
		click(options, R.id.tb_voice);
		assertFalse(SpUtil.getBoolean("openVoice", true));
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"state\":\"1\",\"contractId\":\"HT8002\"}", "宁波到杭州");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(spoken().contains("师傅抢单啦"));

		// With no driver logged in, opening a push only shows the log-in toast and starts no
		// screen.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"state\":\"3\",\"orderId\":\"78\",\"messageId\":\"6\"}", "已装车");
		waitForToast("请登录司机端查看具体信息！");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
