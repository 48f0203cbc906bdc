/*
 * The stand-in server's calls for contracts and orders. A shipper's side posts a contract with a
 * number of sub-orders ("shipper/contract"); drivers take or grab them, load, unload with a weigh ticket, and the
 * shipper's side cancels or confirms receipt and pays ("shipper/cancel_order", "shipper/confirm_receipt").
 * An order's state code: 0 open, 1 taken (未装车), 2 loaded (已装车), 3 unloaded (已运达, 等待货主确认),
 * 4 receipt confirmed (交易完成); a cancelled order is "deleted", by the driver or by the shipper.
 */
package freight.server;

import freight.server.FreightServer.ApiError;
import freight.server.FreightServer.Call;
import freight.server.FreightServer.Request;
import freight.server.Store.Account;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContractApi {
	static final int OPEN = 0, TAKEN = 1, LOADED = 2, UNLOADED = 3, DONE = 4;
	static final String[] STATUS = {"待接单", "未装车", "已装车", "已运达", "已运达"};
	static final String[] ACTION = {"接单", "确认装车", "确认卸货", "等待货主确认", "交易完成"};
	/** CHECK_ORDER_STATE's answer for an order cancelled by the driver, and by the shipper. */
	static final int CANCELLED_BY_DRIVER = 1, CANCELLED_BY_SHIPPER = 2;
	/** The contract's text fields, as a shipper posts them and as they are answered back. */
	static final String[] FIELDS = {"cargo_name", "weight", "unit_weight", "unit_freight", "coal_price",
			"car_length_str", "model_str", "load_cost", "unload_cost", "loss", "remark", "app_load_date",
			"app_load_time", "app_unload_time", "send_address", "receive_address", "send_province", "send_city",
			"receive_province", "receive_city", "send_user_name", "send_user_mobile", "send_user_tel",
			"receive_user_name", "receive_user_mobile", "receive_user_tel", "shipper_level"};

	static class Contract {
		long id;
		Account shipper;
		final Map<String, String> fields = new HashMap<String, String>();
		int sendProvince, sendCity, receiveProvince, receiveCity, total;
		long priorityTime;
		String createTime;
		final List<Order> orders = new ArrayList<Order>();
	}

	static class Order {
		long id;
		Contract contract;
		int num, code, cancelled;
		Account driver;
		String voucherNum = "", sendWeight = "", receiveWeight = "", voucherUrl = "", remark = "";
		/** What happened to the order, newest first: content, who, when, mobile. */
		final List<String[]> trace = new ArrayList<String[]>();
	}

	/** The contracts, newest first; the drivers' orders, newest taken first; complaints by order. */
	static class State {
		final List<Contract> contracts = new ArrayList<Contract>();
		final Map<Long, Order> orders = new HashMap<Long, Order>();
		final List<Order> taken = new ArrayList<Order>();
		final List<JSONObject> complaints = new ArrayList<JSONObject>();
		long nextId = 1;

		Order newOrder(Contract contract, int num) {
			Order order = new Order();
			order.id = nextId++;
			order.contract = contract;
			order.num = num;
			contract.orders.add(order);
			orders.put(order.id, order);
			return order;
		}

		Contract contract(Request request) throws ApiError {
			String id = request.need("contract_id");
			for (Contract contract : contracts) {
				if (String.valueOf(contract.id).equals(id)) {
					return contract;
				}
			}
			throw new ApiError(-1, "合同不存在");
		}

		Order order(Request request) throws ApiError {
			String id = request.need("order_id");
			Order order = id.matches("\\d+") ? orders.get(Long.valueOf(id)) : null;
			if (order == null) {
				throw new ApiError(-1, "订单不存在");
			}
			return order;
		}

		/** An order of this driver's. */
		Order mine(Request request, Account driver) throws ApiError {
			Order order = order(request);
			if (order.driver != driver) {
				throw new ApiError(-1, "订单不存在");
			}
			return order;
		}

		/** The shipper's side's own order, named by the shipper's mobile. */
		Order shippers(Store store, Request request) throws ApiError {
			Order order = order(request);
			if (order.contract.shipper != store.byMobile.get(request.need("shipper_mobile"))) {
				throw new ApiError(-1, "不是该货主的订单");
			}
			return order;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String name(Account account) {
		return account.realName.length() > 0 ? account.realName : account.role == Store.DRIVER ? "司机" : "货主";
	}

	static void trace(Order order, Account by, String content) {
		order.trace.add(0, new String[] {content, name(by), now(), by.mobile});
	}

	static int number(Request request, String name, int otherwise) throws ApiError {
		String value = request.get(name);
		if (value == null) {
			return otherwise;
		}
		if (!value.matches("-?\\d{1,9}")) {
			throw new ApiError(-1, name + "不是整数");
		}
		return Integer.parseInt(value);
	}

	static int available(Contract contract) {
		int n = 0;
		for (Order order : contract.orders) {
			n += order.code == OPEN && order.cancelled == 0 ? 1 : 0;
		}
		return n;
	}

	static JSONObject contractJson(Contract contract) throws JSONException {
		JSONObject json = new JSONObject();
		for (String field : FIELDS) {
			String value = contract.fields.get(field);
			json.put(field, value == null ? "" : value);
		}
		json.put("contract_num", String.valueOf(contract.id));
		json.put("create_time", contract.createTime);
		json.put("priority_time", contract.priorityTime);
		json.put("remian_time", (int) Math.max(0, (contract.priorityTime - System.currentTimeMillis()) / 1000));
		json.put("shipper_img", contract.shipper.avatar);
		json.put("shipper_mobile", contract.shipper.mobile);
		json.put("shipper_name", contract.shipper.realName);
		json.put("delivery_size", available(contract));
		json.put("total_order_num", contract.total);
		return json;
	}

	/** An order as the driver's lists and the order detail read it: the contract's fields and the order's own. */
	static JSONObject orderJson(Order order) throws JSONException {
		JSONObject json = contractJson(order.contract);
		json.put("id", String.valueOf(order.contract.id));
		json.put("order_id", String.valueOf(order.id));
		json.put("order_num", String.valueOf(order.num));
		json.put("deleted", order.cancelled != 0);
		json.put("order_status_info", order.cancelled != 0 ? "已取消" : STATUS[order.code]);
		json.put("order_action_info", order.cancelled != 0 ? "已取消" : ACTION[order.code]);
		json.put("order_code", String.valueOf(order.code));
		return json;
	}

	/** One page (page_num from 1, page_size) of the rows, as databody.data. */
	static JSONObject page(List<JSONObject> rows, Request request) throws ApiError, JSONException {
		int size = Math.max(1, number(request, "page_size", 10));
		int from = (Math.max(1, number(request, "page_num", 1)) - 1) * size;
		JSONArray data = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			data.put(rows.get(i));
		}
		JSONObject body = new JSONObject();
		body.put("data", data);
		return body;
	}

	/** A route end matches a filter side: the city when one is given, else the province, else all (全国). */
	static boolean matches(int province, int city, Integer wantProvince, Integer wantCity) {
		return wantCity != null ? city == wantCity : wantProvince == null || province == wantProvince;
	}

	static Integer id(Request request, String name) throws ApiError {
		return request.get(name) == null ? null : number(request, name, 0);
	}

	static void take(Order order, Account driver, State state, Store store) {
		order.driver = driver;
		order.code = TAKEN;
		state.taken.add(0, order);
		trace(order, driver, "司机已接单");
		store.addMessage(driver, Store.ORDER_MSG, "您已成功接单，订单号" + order.contract.id + "-" + order.num,
				String.valueOf(order.contract.id), String.valueOf(order.id));
	}

	static void certified(Account driver) throws ApiError {
		if (driver.authState != Store.AUTH_APPROVED) {
			throw new ApiError(-1, "认证通过后才能操作订单");
		}
	}

	static void register(FreightServer server) {
		final Store store = server.store;
		final State state = new State();

		// the shipper's side
		server.add("shipper/contract", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account shipper = store.byMobile.get(request.need("shipper_mobile"));
				if (shipper == null || shipper.role != Store.SHIPPER) {
					throw new ApiError(-1, "货主不存在");
				}
				Contract contract = new Contract();
				contract.shipper = shipper;
				contract.sendProvince = number(request, "send_province_id", -1);
				contract.sendCity = number(request, "send_city_id", -1);
				contract.receiveProvince = number(request, "receive_province_id", -1);
				contract.receiveCity = number(request, "receive_city_id", -1);
				if (contract.sendProvince < 10 || contract.sendCity / 100 != contract.sendProvince
						|| contract.receiveProvince < 10 || contract.receiveCity / 100 != contract.receiveProvince) {
					throw new ApiError(-1, "线路的省市不符");
				}
				for (String field : FIELDS) {
					contract.fields.put(field, request.get(field) == null ? "" : request.get(field));
				}
				for (String field : new String[] {"send_province", "send_city", "receive_province", "receive_city",
						"cargo_name", "unit_weight", "unit_freight"}) {
					request.need(field);
				}
				contract.total = number(request, "total_order_num", 0);
				if (contract.total < 1) {
					throw new ApiError(-1, "订单数至少为1");
				}
				String priority = request.get("priority_time");
				if (priority != null && !priority.matches("\\d{1,15}")) {
					throw new ApiError(-1, "priority_time不是时间");
				}
				contract.priorityTime = priority == null ? 0 : Long.parseLong(priority);
				contract.createTime = now();
				contract.id = state.nextId++;
				for (int i = 1; i <= contract.total; i++) {
					trace(state.newOrder(contract, i), shipper, "货主已发布订单");
				}
				state.contracts.add(0, contract);
				JSONObject body = new JSONObject();
				body.put("contract_num", String.valueOf(contract.id));
				return FreightServer.ok("发布成功", body);
			}
		});
		server.add("shipper/cancel_order", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Order order = state.shippers(store, request);
				if (order.cancelled != 0 || order.code >= UNLOADED) {
					throw new ApiError(-1, "该订单不能取消");
				}
				order.cancelled = CANCELLED_BY_SHIPPER;
				trace(order, order.contract.shipper, "货主已取消订单");
				if (order.driver != null) {
					store.addMessage(order.driver, Store.ORDER_MSG, "货主已取消订单" + order.contract.id + "-" + order.num,
							String.valueOf(order.contract.id), String.valueOf(order.id));
				}
				return FreightServer.ok("取消成功", null);
			}
		});
		server.add("shipper/confirm_receipt", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Order order = state.shippers(store, request);
				if (order.cancelled != 0 || order.code != UNLOADED) {
					throw new ApiError(-1, "订单尚未卸货");
				}
				order.code = DONE;
				order.driver.deals++;
				double freight = 0;
				try {
					freight = Double.parseDouble(order.contract.fields.get("unit_freight"))
							* Double.parseDouble(order.receiveWeight);
				} catch (NumberFormatException e) {
					// a price or weight that is no number pays nothing
				}
				freight = Math.round(freight * 100) / 100.0;
				server.wallet.add(order.driver, WalletApi.SHIPPER_PAYMENT, "货主付款", BigDecimal.valueOf(freight),
						order.contract.id + "-" + order.num);
				trace(order, order.contract.shipper, "货主已确认收货，支付运费" + freight + "元");
				store.addMessage(order.driver, Store.ORDER_MSG, "货主已确认收货，运费" + freight + "元已到账",
						String.valueOf(order.contract.id), String.valueOf(order.id));
				return FreightServer.ok("确认成功", null);
			}
		});
		server.add("review/complaints", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				String orderId = String.valueOf(state.order(request).id);
				JSONArray list = new JSONArray();
				for (JSONObject complaint : state.complaints) {
					if (orderId.equals(complaint.getString("order_id"))) {
						list.put(complaint);
					}
				}
				return FreightServer.ok("", list);
			}
		});

		// the driver's side
		server.add("contract/list", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				if (request.get("user_id") != null) {
					AccountApi.driver(store, request);
				}
				Integer sendProvince = id(request, "send_province_id"), sendCity = id(request, "send_city_id");
				Integer receiveProvince = id(request, "receive_province_id");
				Integer receiveCity = id(request, "receive_city_id");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Contract contract : state.contracts) {
					if (matches(contract.sendProvince, contract.sendCity, sendProvince, sendCity)
							&& matches(contract.receiveProvince, contract.receiveCity, receiveProvince, receiveCity)) {
						rows.add(contractJson(contract));
					}
				}
				return FreightServer.ok("", page(rows, request));
			}
		});
		server.add("contract/info", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				return FreightServer.ok("", contractJson(state.contract(request)));
			}
		});
		server.add("order/list", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				AccountApi.driver(store, request);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Order order : state.contract(request).orders) {
					if (order.code == OPEN && order.cancelled == 0) {
						JSONObject row = new JSONObject();
						row.put("id", order.id);
						row.put("order_num", String.valueOf(order.num));
						row.put("weight", order.contract.fields.get("unit_weight"));
						row.put("order_status_info", STATUS[OPEN]);
						rows.add(row);
					}
				}
				return FreightServer.ok("", page(rows, request));
			}
		});
		server.add("order/delivery", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = AccountApi.driver(store, request);
				certified(driver);
				for (Order order : state.contract(request).orders) {
					if (order.code == OPEN && order.cancelled == 0) {
						take(order, driver, state, store);
						JSONObject body = new JSONObject();
						body.put("order_id", String.valueOf(order.id));
						body.put("order_num", String.valueOf(order.num));
						return FreightServer.ok("接单成功", body);
					}
				}
				throw new ApiError(-1, "该合同已没有可接的订单");
			}
		});
		server.add("order/change_state", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = AccountApi.driver(store, request);
				certified(driver);
				Order order = state.order(request);
				if (!String.valueOf(TAKEN).equals(request.get("order_code"))) {
					throw new ApiError(-1, "不能这样处理订单");
				}
				if (order.code != OPEN || order.cancelled != 0) {
					throw new ApiError(-1, "该订单已被抢");
				}
				take(order, driver, state, store);
				return FreightServer.ok("抢单成功", null);
			}
		});
		server.add("order/info", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Order order;
				if (request.get("user_id") != null) {
					Account driver = AccountApi.driver(store, request);
					order = state.mine(request, driver);
					for (Store.Message message : store.messages) {
						if (String.valueOf(message.id).equals(request.get("message_id")) && message.accountId == driver.id) {
							message.read = true;
						}
					}
				} else {
					order = state.order(request);
				}
				JSONObject body = new JSONObject();
				body.put("data", new JSONArray().put(orderJson(order)));
				return FreightServer.ok("", body);
			}
		});
		server.add("order/cancel", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = AccountApi.driver(store, request);
				Order order = state.mine(request, driver);
				if (order.cancelled != 0 || order.code != TAKEN) {
					throw new ApiError(-1, "订单已装车或已取消，不能取消");
				}
				order.cancelled = CANCELLED_BY_DRIVER;
				trace(order, driver, "司机已取消订单");
				// the sub-order goes back to the contract for another driver
				trace(state.newOrder(order.contract, order.num), order.contract.shipper, "订单重新开放接单");
				return FreightServer.ok("取消成功", null);
			}
		});
		server.add("order/check_state", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Order order = state.mine(request, AccountApi.driver(store, request));
				JSONObject body = new JSONObject();
				body.put("state", order.cancelled);
				return FreightServer.ok("", body);
			}
		});
		server.add("contract/order_deal", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = AccountApi.driver(store, request);
				certified(driver);
				Order order = state.mine(request, driver);
				if (order.cancelled != 0 || !String.valueOf(order.code).equals(request.get("order_code"))) {
					throw new ApiError(-1, "订单状态已变化，请刷新");
				}
				if (order.code != TAKEN) {
					throw new ApiError(-1, "请上传磅单确认卸货");
				}
				order.code = LOADED;
				trace(order, driver, "司机已确认装车");
				store.addMessage(driver, Store.ORDER_MSG, "订单" + order.contract.id + "-" + order.num + "已装车",
						String.valueOf(order.contract.id), String.valueOf(order.id));
				JSONObject body = new JSONObject();
				body.put("order_status_info", STATUS[order.code]);
				body.put("order_action_info", ACTION[order.code]);
				body.put("order_code", String.valueOf(order.code));
				return FreightServer.ok("确认装车成功", body);
			}
		});
		server.add("order/confirm_unload", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = AccountApi.driver(store, request);
				certified(driver);
				Order order = state.mine(request, driver);
				if (order.cancelled != 0 || (order.code != LOADED && order.code != UNLOADED)) {
					throw new ApiError(-1, "订单未装车，不能卸货");
				}
				String ticket = request.need("voucher_num");
				String sent = request.need("orginal_weigth"), received = request.need("real_weight");
				String picture = request.need("proof_picture");
				if (!ticket.matches("[A-Za-z0-9]{7,15}") || !sent.matches("\\d{1,3}(\\.\\d{1,2})?")
						|| !received.matches("\\d{1,3}(\\.\\d{1,2})?")) {
					throw new ApiError(-1, "磅单号或重量不正确");
				}
				if (!store.files.containsKey(picture)) {
					throw new ApiError(-1, "请上传磅单照片");
				}
				order.voucherNum = ticket;
				order.sendWeight = sent;
				order.receiveWeight = received;
				order.voucherUrl = picture;
				order.remark = request.get("comment") == null ? "" : request.get("comment");
				order.code = UNLOADED;
				trace(order, driver, "司机已确认卸货，磅单号" + ticket + "，等待货主确认");
				store.addMessage(driver, Store.ORDER_MSG, "订单" + order.contract.id + "-" + order.num + "已卸货，等待货主确认",
						String.valueOf(order.contract.id), String.valueOf(order.id));
				return FreightServer.ok("确认卸货成功", null);
			}
		});
		server.add("order/voucher", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Order order = state.mine(request, AccountApi.driver(store, request));
				JSONObject body = new JSONObject();
				body.put("voucher_num", order.voucherNum);
				body.put("send_weight", order.sendWeight);
				body.put("receive_weight", order.receiveWeight);
				body.put("voucherUrl", order.voucherUrl);
				body.put("remark", order.remark);
				return FreightServer.ok("", body);
			}
		});
		server.add("order/tail", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Order order = state.mine(request, AccountApi.driver(store, request));
				JSONArray list = new JSONArray();
				for (String[] event : order.trace) {
					JSONObject row = new JSONObject();
					row.put("trace_content", event[0]);
					row.put("trace_userName", event[1]);
					row.put("trace_traceTime", event[2]);
					row.put("trace_mobile", event[3]);
					list.put(row);
				}
				return FreightServer.ok("", list);
			}
		});
		server.add("contract/my_list", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = AccountApi.driver(store, request);
				int tab = number(request, "state", -1);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Order order : state.taken) {
					boolean done = order.cancelled == 0 && order.code == DONE;
					boolean going = order.cancelled == 0 && order.code != DONE;
					if (order.driver == driver && (tab == -1 || tab == 2 && going || tab == 0 && done)) {
						rows.add(orderJson(order));
					}
				}
				return FreightServer.ok("", page(rows, request));
			}
		});
		server.add("contract/complain", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = AccountApi.driver(store, request);
				Order order = state.mine(request, driver);
				JSONObject complaint = new JSONObject();
				complaint.put("order_id", String.valueOf(order.id));
				complaint.put("keyid", number(request, "keyid", 1));
				complaint.put("context", request.get("context") == null ? "" : request.get("context"));
				complaint.put("driver_mobile", driver.mobile);
				complaint.put("time", now());
				state.complaints.add(complaint);
				return FreightServer.ok("投诉已提交", null);
			}
		});
	}
}
