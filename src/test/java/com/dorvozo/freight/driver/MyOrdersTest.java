/*
 * Drives the driver app's order list, order detail and unload screens under Robolectric, against
 * the server that AppRunner reaches. Most tests begin with taken(n), which logs a driver in and
 * takes n sub-orders of a new contract. The tests then move those orders along by direct server
 * calls, such as load, unload, shipper cancel or receipt, before opening screens and checking
 * rows, toasts and popups. A screen opened for a result is closed by a tap, and returned then
 * delivers its result to the caller by hand. The driver field lets a test change the account's
 * certification state between two taps.
 */
package com.dorvozo.freight.driver;

import static com.dorvozo.freight.driver.AppRunner.click;
import static com.dorvozo.freight.driver.AppRunner.texts;
import static com.dorvozo.freight.driver.AppRunner.type;
import static com.dorvozo.freight.driver.AppRunner.waitFor;
import static com.dorvozo.freight.driver.AppRunner.waitForToast;
import static com.dorvozo.freight.driver.ReceiveOrderTest.call;
import static com.dorvozo.freight.driver.ReceiveOrderTest.driverCall;
import static com.dorvozo.freight.driver.ReceiveOrderTest.popup;
import static com.dorvozo.freight.driver.ReceiveOrderTest.pull;
import static com.dorvozo.freight.driver.ReceiveOrderTest.row;
import static com.dorvozo.freight.driver.ReceiveOrderTest.rows;
import static com.dorvozo.freight.driver.ReceiveOrderTest.started;
import static com.dorvozo.freight.driver.ReceiveOrderTest.tap;
import static com.dorvozo.freight.driver.ReceiveOrderTest.text;
import static com.dorvozo.freight.driver.ReceiveOrderTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.dorvozo.freight.driver.activity.ComplaintActivity;
import com.dorvozo.freight.driver.activity.LogisticsAdapter;
import com.dorvozo.freight.driver.activity.MainIndexActivity;
import com.dorvozo.freight.driver.activity.OrderFormActivity;
import com.dorvozo.freight.driver.activity.OrderTailActivity;
import com.dorvozo.freight.driver.activity.taskDetail.TaskDetailActivity;
import com.dorvozo.freight.driver.activity.taskDetail.UnloadGoodsConfirm_Activity;
import com.dorvozo.freight.driver.bean.Order;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.driver.util.constant.SpConstant;
import com.dorvozo.freight.thirdpart.smartimageview.SmartImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import freight.server.Store;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	/**
	 * Opens screens and hands back the next one that was started; every helper that opens a screen
	 * goes through it.
	 */
	private final AppRunner runner = new AppRunner();
	/**
	 * Mobile of the shipper who owns every contract made here; shipper-side calls such as
	 * cancel_order and confirm_receipt are sent with it.
	 */
	private final String shipper = ReceiveOrderTest.shipper();
	/**
	 * Set by taken, or by the test itself; tests write authState on it directly to see how a
	 * screen reacts to a certification change.
	 */
	private Store.Account driver;

	public MyOrdersTest() {
		// JUnit builds a fresh instance for each test method, so the city database is copied again
		// before every test.
		ReceiveOrderTest.copyCityDb();
	}


	/** A logged-in certified driver who takes n orders of a new contract; the ids, oldest first. */
	private String[] taken(int n) {
		// The login is approved here so the orders can be taken; a test that needs another state
		// changes driver.authState afterwards.
		driver = ReceiveOrderTest.loggedIn(runner, Store.AUTH_APPROVED);
		String contract = ReceiveOrderTest.contract(shipper, 5001, 6101, n);
		String[] ids = new String[n];
		for (int i = 0; i < n; i++) {
			// Each order/delivery call on the same contract takes one more sub-order, so ids[0] is
			// the first taken and the newest row in the list is ids[n-1].
			ids[i] = driverCall("order/delivery", "contract_id", contract).optJSONObject("databody").optString("order_id");
		}
		return ids;
	}

	private static void load(String orderId) {
		// Loads the order through the server without any screen; the assert on code 1 makes a
		// refused load fail the test here rather than at a later step.
		assertEquals(1, driverCall("contract/order_deal", "order_id", orderId, "order_code", "1").optInt("code"));
	}

	/** A photo uploaded as the app's HttpImage sends one; its file_id. */
	private static String upload() throws Exception {
		// The boundary marks the edges of the three parts: user_id, access_token and a file part
		// named t.jpg.
		String boundary = "b0undary";
		// setDoOutput(true) makes HttpURLConnection send a POST, and the multipart body goes to
		// upload/image.
		HttpURLConnection http = (HttpURLConnection) new URL(AppRunner.server().url() + "upload/image").openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Built by hand: each part opens with --boundary, then its headers and a blank line, then
		// the value, and the final boundary ends with --. The credentials come from SpUtil, so a
		// login must already have stored user_id and access_token.
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"user_id\"\r\n\r\n"
				+ SpUtil.getString("user_id", "") + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"access_token\"\r\n\r\n" + SpUtil.getString("access_token", "")
				+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"t.jpg\"\r\n\r\n"
				+ "JPEGDATA\r\n--" + boundary + "--\r\n";
		// Writing the body before reading getInputStream sends the request; the response is then
		// read in full.
		http.getOutputStream().write(body.getBytes("UTF-8"));
		// getJSONObject and getString throw if databody or file_id is missing, so a failed upload
		// stops the test with a JSONException.
		return new JSONObject(new String(read(http.getInputStream()), "UTF-8")).getJSONObject("databody").getString("file_id");
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies the stream in 8 KB chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void unload(String orderId) throws Exception {
		// upload() runs as the argument is built, so the proof picture exists on the server before
		// confirm_unload names it; the weights sent are 30 and 29.5.
		assertEquals(1, driverCall("order/confirm_unload", "order_id", orderId, "orginal_weigth", "30",
				"real_weight", "29.5", "voucher_num", "BD2026001", "proof_picture", upload()).optInt("code"));
	}

	/** The order detail as a message or a taken order opens it: by the order's id. */
	private TaskDetailActivity detail(String orderId) {
		// The order id goes in as a Long extra named orderId, the way a message or a taken order
		// opens the detail.
		final TaskDetailActivity detail = runner.open(TaskDetailActivity.class,
				new Intent().putExtra("orderId", Long.valueOf(orderId)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The order number label starts with 订单号 only once the detail's data has arrived,
				// so the wait ends after the screen has filled.
				return text(detail, R.id.order_number).startsWith("订单号");
			}
		});
		return detail;
	}

	/** A screen opened for a result has finished: its caller gets the result, as Android hands it back. */
	private static void returned(Activity caller, Activity done) {
		// Asserting the finish first makes a screen that failed to close fail here, not later at
		// the caller's row check.
		assertTrue(done.isFinishing());
		// The finished screen's own intent identifies the request, so the caller's
		// onActivityResult gets that screen's result code and data; idling the main looper then
		// runs the work that the result posted.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForText(final Activity screen, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// texts gathers the text of the whole view tree, so the wait ends as soon as the
				// string appears anywhere on the screen.
				return texts(screen.getWindow().getDecorView()).contains(text);
			}
		});
	}

	private static String rowText(OrderFormActivity screen, int position) {
		// rows gives one line per list row; an index past the last row throws
		// ArrayIndexOutOfBoundsException.
		return rows(screen, R.id.list).split("\\n")[position];
	}

	/** Picks a real image from the gallery for the weigh ticket; the screen uploads it. */
	private static void attachPhoto(final UnloadGoodsConfirm_Activity unload) throws Exception {
		click(unload, R.id.goods_pic);
		tap(popup(), R.id.SelectPhoto);
		// The gallery choice must start an ACTION_PICK; the test then answers it with a 40 by 30
		// image as the pick result.
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(unload).receiveResult(pick, Activity.RESULT_OK, CertificationTest.fromGallery(40, 30));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The progress label reads 上传成功 only after the screen has uploaded the picked
				// image, so later confirms find a photo in place.
				return "上传成功".equals(text(unload, R.id.progress));
			}
		});
	}

	/**
	 * Fills the weigh ticket number, sent weight and received weight in that order; the remark is
	 * the same every time.
	 */
	private static void fill(UnloadGoodsConfirm_Activity unload, String ticket, String sent, String received) {
		type(unload, R.id.loss, ticket);
		type(unload, R.id.weight_ex, sent);
		type(unload, R.id.weight_af, received);
		type(unload, R.id.remark_et, "路上下雨");
	}

	@Test
	public void myOrdersInThreeTabsPagedFromHome() throws Exception {
		// Eleven orders: ids[0] is taken all the way to 交易完成, ids[1] is cancelled by the shipper,
		// and nine stay unloaded, which gives 11 under 全部, 9 under 进行中 and 1 under 已完成.
		String[] ids = taken(11);
		load(ids[0]);
		unload(ids[0]);
		assertEquals(1, call("shipper/confirm_receipt", "shipper_mobile", shipper, "order_id", ids[0]).optInt("code"));
		assertEquals(1, call("shipper/cancel_order", "shipper_mobile", shipper, "order_id", ids[1]).optInt("code"));
		MainIndexActivity home = runner.open(MainIndexActivity.class, null);
		click(home, R.id.btn_order_form);
		// The list that the home's order button started.
		final OrderFormActivity orders = (OrderFormActivity) runner.next(1000);

		// 全部: newest first, ten a page
		waitForRows(orders, R.id.list, 10);
		// Newest first: row 0 is ids[10], still unloaded, so its action is 确认装车.
		assertTrue(rowText(orders, 0).contains("确认装车"));
		PullToRefreshBase<?> list = (PullToRefreshBase<?>) orders.findViewById(R.id.list);
		// A pull up asks for the second page; rows 9 and 10 are then ids[1] (cancelled) and ids[0]
		// (complete), the two oldest.
		pull(list, true);
		waitForRows(orders, R.id.list, 11);
		assertTrue(rowText(orders, 9).contains("已取消"));
		assertTrue(rowText(orders, 10).contains("交易完成"));
		// 进行中, 已完成
		click(orders, R.id.two);
		waitForRows(orders, R.id.list, 9);
		click(orders, R.id.three);
		waitForRows(orders, R.id.list, 1);
		assertTrue(rowText(orders, 0), rowText(orders, 0).contains("交易完成"));
		click(orders, R.id.one);
		waitForRows(orders, R.id.list, 10);

		// a row opens the detail for a result; the driver loads there; the row takes the new action over
		ReceiveOrderTest.list(orders, R.id.list).performItemClick(null, 1, 1);
		TaskDetailActivity detail = (TaskDetailActivity) runner.next(1000);
		// The detail knows it was opened from the list through the from extra orderForm.
		assertEquals("orderForm", detail.getIntent().getStringExtra("from"));
		assertEquals("确认装车", text(detail, R.id.taskdetail_suborder_status_btn));
		click(detail, R.id.taskdetail_suborder_status_btn);
		assertEquals("你确定处理此订单吗？", text(popup(), R.id.tv_popup_phone_num));
		tap(popup(), R.id.tv_popup_phone_sure);
		waitForToast("确认装车成功");
		assertEquals("确认卸货", text(detail, R.id.taskdetail_suborder_status_btn));
		click(detail, R.id.left_btn);
		returned(orders, detail);
		// The detail's result updated row 0 in place without a reload, so its action now reads
		// 确认卸货.
		assertTrue(rowText(orders, 0), rowText(orders, 0).contains("确认卸货"));

		// back leads home
		click(orders, R.id.left_btn);
		// The back button starts the home activity rather than only finishing the list.
		Intent back = started();
		assertEquals(MainIndexActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0); // the home below, not another one
	}

	private OrderFormActivity orders(int rows) {
		// Opens the list directly, not from the home, and waits until the given number of rows is
		// shown.
		OrderFormActivity orders = runner.open(OrderFormActivity.class, null);
		waitForRows(orders, R.id.list, rows);
		return orders;
	}

	/** Taps a row's action; a load asks first. */
	private static void act(OrderFormActivity orders, int position, boolean confirm) {
		// Taps the action button inside the row view; loading asks for confirmation in a popup,
		// while unloading opens the unload screen straight away, so callers pass false for
		// unloads.
		tap(row(orders, R.id.list, position), R.id.order_status);
		if (confirm) {
			assertEquals("你确定处理此订单吗？", text(popup(), R.id.tv_popup_phone_num));
			tap(popup(), R.id.tv_popup_phone_sure);
		}
	}

	@Test
	public void loadFromTheListOnlyCertifiedAndNotWhenTheShipperCancelled() {
		// With two orders, row 0 is ids[1] and row 1 is ids[0].
		final String[] ids = taken(2);
		driver.authState = Store.AUTH_PENDING;
		final OrderFormActivity orders = orders(2);
		act(orders, 1, true);
		waitForToast("待认证通过后才能装车");
		// The refused load left the order's state unchanged: check_state still answers code 1.
		assertEquals(1, driverCall("order/check_state", "order_id", ids[0]).optInt("code"));

		driver.authState = Store.AUTH_APPROVED;
		act(orders, 1, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowText(orders, 1).contains("确认卸货");
			}
		});
		// After a load accepted from the list, the server reports order_code 2 for ids[0].
		assertEquals("2", driverCall("order/info", "order_id", ids[0]).optJSONObject("databody").optJSONArray("data")
				.optJSONObject(0).optString("order_code"));

		// The shipper cancels ids[1] after the list was shown, so row 0 still offers the load
		// action until it is tapped.
		call("shipper/cancel_order", "shipper_mobile", shipper, "order_id", ids[1]);
		act(orders, 0, true);
		waitForToast("货主已取消订单");
		assertTrue(rowText(orders, 0).contains("已取消"));
		// The refused load left ids[1] at order_code 1 on the server.
		assertEquals("1", driverCall("order/info", "order_id", ids[1]).optJSONObject("databody").optJSONArray("data")
				.optJSONObject(0).optString("order_code"));
	}

	@Test
	public void unloadFromTheDetailWithAWeighTicketPhoto() throws Exception {
		final String id = taken(1)[0];
		load(id);
		driver.authState = Store.AUTH_PENDING;
		TaskDetailActivity detail = detail(id);
		assertEquals("确认卸货", text(detail, R.id.taskdetail_suborder_status_btn));
		click(detail, R.id.taskdetail_suborder_status_btn);
		waitForToast("待认证通过后才能卸货");
		// The certification refusal must leave the button clickable so the driver can try again
		// once approved.
		assertTrue(detail.findViewById(R.id.taskdetail_suborder_status_btn).isClickable());

		driver.authState = Store.AUTH_APPROVED;
		click(detail, R.id.taskdetail_suborder_status_btn);
		UnloadGoodsConfirm_Activity unload = (UnloadGoodsConfirm_Activity) runner.next(3000);
		// The unload screen receives the order id as a String extra, unlike the Long that opens
		// the detail.
		assertEquals(id, unload.getIntent().getExtras().getString("order_id"));

		// what the screen refuses
		click(unload, R.id.info_confirm);
		// Checks the fields in order: empty ticket, BD12 with 4 characters (outside 7 to 15), a
		// received weight of 250 (over 200), and a sent weight of 30.123 (three decimals). All
		// valid fields without a photo are still refused until the upload ends.
		waitForToast("请输入7-15位磅单号");
		fill(unload, "BD12", "30", "29.5");
		click(unload, R.id.info_confirm);
		waitForToast("请输入7-15位磅单号");
		fill(unload, "BD2026120", "30", "250");
		click(unload, R.id.info_confirm);
		waitForToast("请输入正确的实收重量，最大值200，支持小数点后2位");
		fill(unload, "BD2026120", "30.123", "29.5");
		click(unload, R.id.info_confirm);
		waitForToast("请输入正确的原发重量，最大值200，支持小数点后2位");
		fill(unload, "BD2026120", "30", "29.5");
		click(unload, R.id.info_confirm);
		waitForToast("请等待图片上传成功");

		attachPhoto(unload);
		// The screen stores the uploaded file id in SpUtil.ImageInfo under path4; the test fetches
		// that file back from the server.
		String fileId = SpUtil.ImageInfo.get("path4");
		byte[] served = read(new URL(AppRunner.server().url() + "files/" + fileId).openStream());
		assertTrue(served[0] == (byte) 0xFF && served[1] == (byte) 0xD8); // the JPEG the screen wrote
		click(unload, R.id.info_confirm);
		waitForToast("确认卸货成功");
		returned(detail, unload);
		// Waits for the reloaded detail to show the ticket entered on the unload screen, with its
		// label spacing exactly as the detail renders it.
		waitForText(detail, "磅单号    BD2026120");
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("等待货主确认") && shown.contains("30吨") && shown.contains("29.5吨")
				&& shown.contains("路上下雨"));
		SmartImageView voucher = (SmartImageView) detail.findViewById(R.id.iv_voucher);
		voucher.performClick();
		// Tapping the voucher opens a popup window whose content is a full-size SmartImageView;
		// the test then taps that view.
		View full = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(full instanceof SmartImageView);
		full.performClick();
		// The server stored a message about the unload for the shipper side as the newest entry.
		assertTrue(AppRunner.server().store.messages.get(AppRunner.server().store.messages.size() - 1).content.contains("已卸货"));

		// the shipper confirms receipt and pays: the trade is complete
		assertEquals(1, call("shipper/confirm_receipt", "shipper_mobile", shipper, "order_id", id).optInt("code"));
		// The balance grows by the received weight times 120.5: 29.5 × 120.5 = 3554.75, checked
		// within 0.01.
		assertEquals(29.5 * 120.5, driver.balance, 0.01);
		// pulled down, the detail shows it, whatever the shipper's avatar
		pull((PullToRefreshBase<?>) detail.findViewById(R.id.sv_task_detail), false);
		waitForText(detail, "交易完成");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_kefu).getVisibility());
	}

	@Test
	public void unloadFromTheListAndAnOrderTheShipperCancelledMeanwhile() throws Exception {
		String[] ids = taken(2);
		load(ids[0]);
		load(ids[1]);
		final OrderFormActivity orders = orders(2);
		act(orders, 1, false);
		UnloadGoodsConfirm_Activity unload = (UnloadGoodsConfirm_Activity) runner.next(3000);
		fill(unload, "BD2026121", "30", "30");
		attachPhoto(unload);
		click(unload, R.id.info_confirm);
		waitForToast("确认卸货成功");
		returned(orders, unload);
		assertTrue(rowText(orders, 1), rowText(orders, 1).contains("等待货主确认"));
		// Once unloaded, the order awaits the shipper, and the row's action button is disabled.
		assertFalse(row(orders, R.id.list, 1).findViewById(R.id.order_status).isEnabled());

		act(orders, 0, false);
		unload = (UnloadGoodsConfirm_Activity) runner.next(3000);
		fill(unload, "BD2026122", "30", "30");
		attachPhoto(unload);
		// The cancel comes after the photo is uploaded but before the confirm, so the refusal
		// comes from the server at submit time.
		call("shipper/cancel_order", "shipper_mobile", shipper, "order_id", ids[1]);
		click(unload, R.id.info_confirm);
		waitForToast("货主已取消订单");
		// Backing out of the unload screen still hands the list a result, which marks row 0 as
		// cancelled.
		unload.onBackPressed();
		returned(orders, unload);
		assertTrue(rowText(orders, 0), rowText(orders, 0).contains("已取消"));
	}

	@Test
	public void aPullUpThatFailsAsksForTheSamePageAgain() {
		// Eleven orders give one full page of ten, with one order left for page two.
		taken(11);
		OrderFormActivity orders = orders(10);
		PullToRefreshBase<?> list = (PullToRefreshBase<?>) orders.findViewById(R.id.list);
		// With the network flag off the pull up fails; the retry with it on must still reach the
		// 11th row, which fails if the failed pull had advanced the page counter.
		SpUtil.putBoolean(SpConstant.NETWORK_STATE, false);
		pull(list, true);
		SpUtil.putBoolean(SpConstant.NETWORK_STATE, true);
		pull(list, true);
		waitForRows(orders, R.id.list, 11);
	}

	@Test
	public void aReusedSubOrderRowShowsAndActsOnItsOwnOrder() throws Exception {
		MainIndexActivity home = runner.open(MainIndexActivity.class, null);
		ListView list = new ListView(home);
		// The adapter is built directly on two rows, 12 unloaded and 13 unloaded-and-done, to test
		// how it handles a recycled row.
		LogisticsAdapter adapter = new LogisticsAdapter(home, Arrays.asList(
				new JSONObject().put("id", "12").put("order_status_info", "未装车").put("order_action_info", "确认装车"),
				new JSONObject().put("id", "13").put("order_status_info", "已卸货").put("order_action_info", "交易完成")),
				list, "orderForm");
		View row = adapter.getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.taskdetail_order_cancel).getVisibility());
		// The view from position 0 is passed back as convertView for position 1, so any state left
		// from order 12 would show.
		row = adapter.getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.taskdetail_order_cancel).getVisibility());
		row.findViewById(R.id.btn_order_tail).performClick();
		// The trace button of the reused row must start with the second row's id, 13, not 12.
		assertEquals("13", started().getStringExtra("order_id"));
	}

	@Test
	public void cancelTraceAndComplainFromTheDetail() {
		// The contract exists before the driver logs in; the order is then taken by hand instead
		// of through taken.
		String contract = ReceiveOrderTest.contract(shipper, 5001, 6101, 1);
		driver = ReceiveOrderTest.loggedIn(runner, Store.AUTH_APPROVED);
		String id = driverCall("order/delivery", "contract_id", contract).optJSONObject("databody").optString("order_id");
		TaskDetailActivity detail = detail(id);
		click(detail, R.id.taskdetail_order_cancel);
		assertEquals("你确定取消此订单吗？", text(popup(), R.id.tv_popup_phone_num));
		tap(popup(), R.id.tv_popup_phone_sure);
		waitForToast("取消成功");
		assertEquals("已取消", text(detail, R.id.taskdetail_orderstatus_tv));
		// After the driver cancels, check_state reports state 1 for the order.
		assertEquals(1, driverCall("order/check_state", "order_id", id).optJSONObject("databody").optInt("state"));
		// the sub-order is open again for other drivers
		assertEquals(1, call("contract/info", "contract_id", contract).optJSONObject("databody").optInt("delivery_size"));

		// the trace, newest first
		click(detail, R.id.btn_order_tail);
		Activity trace = runner.next(1000);
		assertTrue(trace instanceof OrderTailActivity);
		waitForRows(trace, R.id.lv_order_trace, 3);
		String rows = rows(trace, R.id.lv_order_trace);
		// Three trace rows, newest first, so the cancel entry leads; the rows also name the
		// shipper's source and the driver's mobile.
		assertTrue(rows, rows.trim().startsWith("司机已取消订单") && rows.contains("司机已接单")
				&& rows.contains("信息来源： 张货主") && rows.contains(driver.mobile));

		// a complaint
		click(detail, R.id.right_btn);
		tap(popup(), R.id.tv_complain);
		ComplaintActivity complaint = (ComplaintActivity) runner.next(1000);
		// Choosing the third reason stores keyid 3 with the complaint, as the check on the stored
		// complaint below shows.
		click(complaint, R.id.rb3);
		type(complaint, R.id.content, "货主不接电话");
		click(complaint, R.id.btn_commit);
		waitForToast("提交成功");
		JSONObject stored = call("review/complaints", "order_id", id).optJSONArray("databody").optJSONObject(0);
		assertEquals(3, stored.optInt("keyid"));
		assertEquals("货主不接电话", stored.optString("context"));
	}

	@Test
	public void callThePeopleOfAnOrderAndNavigateFromTheDetail() {
		String id = taken(1)[0];
		TaskDetailActivity detail = detail(id);
		click(detail, R.id.call_phone);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The call button shows the shipper's mobile in a dialog; only the positive button starts
		// the tel: intent.
		assertEquals(shipper, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:" + shipper, started().getDataString());

		click(detail, R.id.sender_phone_img);
		ListView phones = (ListView) popup().findViewById(R.id.lv_myphones);
		// The sender has two numbers listed, and choosing the second shows it in a call dialog;
		// the receiver has one.
		assertEquals(2, phones.getAdapter().getCount());
		phones.performItemClick(null, 1, 1);
		assertEquals("010-12345678", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(detail, R.id.accepter_phone_img);
		assertEquals(1, ((ListView) popup().findViewById(R.id.lv_myphones)).getAdapter().getCount());

		click(detail, R.id.task_from_gps);
		// The loading address cannot be located, so navigation ends in a toast naming that
		// address.
		waitForToast("无法定位该地址：装货路5001号");
	}

	@Test
	public void aCancelInTheDetailReachesTheListRow() {
		taken(1);
		OrderFormActivity orders = orders(1);
		ReceiveOrderTest.list(orders, R.id.list).performItemClick(null, 1, 1);
		TaskDetailActivity detail = (TaskDetailActivity) runner.next(1000);
		click(detail, R.id.taskdetail_order_cancel);
		tap(popup(), R.id.tv_popup_phone_sure);
		waitForToast("取消成功");
		click(detail, R.id.left_btn);
		// The detail's result carries the Order as a Serializable extra, marked deleted, which is
		// what the list reads to update the row.
		assertTrue(((Order) shadowOf(detail).getResultIntent().getSerializableExtra("order")).isDeleted());
		returned(orders, detail);
		// After the cancel result, row 0's action button is disabled.
		assertFalse(row(orders, R.id.list, 0).findViewById(R.id.order_status).isEnabled());
	}

	@Test
	public void theConfirmationClosedByTheBackKeyLeavesTheButtonsWorking() {
		TaskDetailActivity detail = detail(taken(1)[0]);
		click(detail, R.id.taskdetail_order_cancel);
		View shown = popup().getRootView();
		// A full back key press, down then up, sent to the popup's root view closes the popup.
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Closing the confirmation with back must leave both the cancel and the status buttons
		// clickable.
		assertTrue(detail.findViewById(R.id.taskdetail_order_cancel).isClickable());
		assertTrue(detail.findViewById(R.id.taskdetail_suborder_status_btn).isClickable());
	}

	@Test
	public void aLoadWhoseOrderStateCheckFailsCanBeTriedAgain() {
		TaskDetailActivity detail = detail(taken(1)[0]);
		click(detail, R.id.taskdetail_suborder_status_btn);
		// tapped without letting the looper run, so the certification check is still on its way when the network goes
		popup().findViewById(R.id.tv_popup_phone_sure).performClick();
		SpUtil.putBoolean(SpConstant.NETWORK_STATE, false);
		waitForToast("网络连接失败");
		SpUtil.putBoolean(SpConstant.NETWORK_STATE, true);
		// After the network failure the button keeps its old action and the cancel stays
		// clickable, so the load can be tried again.
		assertEquals("确认装车", text(detail, R.id.taskdetail_suborder_status_btn));
		assertTrue(detail.findViewById(R.id.taskdetail_order_cancel).isClickable());
	}
}
