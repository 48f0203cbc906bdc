/*
 * The stand-in server's wallet calls: the pay password, the balance and its transactions (kept for real),
 * and the bank card. The bank side (card lookup, binding, its SMS) is a plain stand-in of a payment service: the app
 * encrypts the card fields with a public key whose private half only the real bank holds, so this stand-in cannot
 * read them. It keeps the ciphertexts as they come and answers from what it can know: the cards the bank has issued
 * to the account's holder (entered on the bank's side, bank/issue_card). It cannot match the typed number, the
 * holder's name, ID or phone against its record; a lookup answers with the holder's latest unbound card.
 * Other sides: shipper/pay (a shipper pays a deal into a driver's wallet), bank/withdraw (a withdrawal to the card).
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WalletApi {
	static final int SHIPPER_PAYMENT = 3;
	static final int WITHDRAWAL = 5;

	/** A card the bank has issued to a holder (known by the holder's mobile). */
	static class Card {
		long id;
		String holder;
		String bankName;
		String bankCode;
		int type; // 1 debit, 2 credit
		String number;
		/** The holder's details as the app sent them when binding, still encrypted. */
		Map<String, String> sealed;
		boolean bound;
	}

	/** A binding waiting for its SMS code. */
	static class BindOrder {
		long accountId;
		Card card;
		Map<String, String> sealed;
		String smsCode;
	}

	static class Transaction {
		long id;
		long accountId;
		int type;
		String title;
		BigDecimal money;
		BigDecimal surplus;
		String orderNo;
		String dealNo;
		Date time = new Date();
	}

	/** The wallet's state; calls run one at a time under the Store lock. */
	static class Wallet {
		final Map<Long, String> payPasswords = new HashMap<Long, String>();
		final List<Card> cards = new ArrayList<Card>();
		final Map<Long, Card> bound = new HashMap<Long, Card>();
		final Map<String, BindOrder> orders = new HashMap<String, BindOrder>();
		final List<Transaction> transactions = new ArrayList<Transaction>();
		final Random random = new Random();
		long nextId = 1;

		/** The holder's latest issued card not bound yet, or null. */
		Card unbound(Account account) {
			for (int i = cards.size() - 1; i >= 0; i--) {
				Card card = cards.get(i);
				if (!card.bound && card.holder.equals(account.mobile)) {
					return card;
				}
			}
			return null;
		}

		void checkPayPassword(Account account, String pwd) throws ApiError {
			if (!pwd.equals(payPasswords.get(account.id))) {
				throw new ApiError(-1, "支付密码错误");
			}
		}

		Transaction add(Account account, int type, String title, BigDecimal money, String orderNo) {
			BigDecimal balance = BigDecimal.valueOf(account.balance);
			balance = (type == WITHDRAWAL ? balance.subtract(money) : balance.add(money)).setScale(2, BigDecimal.ROUND_HALF_UP);
			account.balance = balance.doubleValue();
			Transaction t = new Transaction();
			t.id = nextId++;
			t.accountId = account.id;
			t.type = type;
			t.title = title;
			t.money = money;
			t.surplus = balance;
			t.orderNo = orderNo;
			t.dealNo = new SimpleDateFormat("yyyyMMddHHmmss").format(t.time) + t.id;
			transactions.add(t);
			return t;
		}
	}

	static void register(FreightServer server) {
		final Store store = server.store;
		final Wallet wallet = new Wallet();
		server.wallet = wallet;

		server.add("account/check_pay_pwd", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = AccountApi.driver(store, request);
				String stored = wallet.payPasswords.get(account.id);
				boolean right = request.need("pwd").equals(stored);
				JSONObject body = new JSONObject();
				body.put("result_type", right ? 0 : 1);
				return FreightServer.ok(right ? "支付密码正确" : stored == null ? "尚未设置支付密码" : "支付密码错误", body);
			}
		});
		server.add("account/reset_pay_pwd", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = AccountApi.driver(store, request);
				String pwd = request.need("pwd_one");
				if (!pwd.equals(request.need("pwd_two"))) {
					throw new ApiError(-1, "两次输入的密码不一致");
				}
				wallet.payPasswords.put(account.id, pwd);
				return FreightServer.ok("支付密码设置成功", null);
			}
		});
		server.add("bank/card", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Card card = wallet.bound.get(AccountApi.driver(store, request).id);
				if (card == null) {
					return FreightServer.ok("未绑定银行卡", null);
				}
				JSONObject body = new JSONObject();
				body.put("bank_card_id", card.id);
				body.put("bank_name", card.bankName);
				body.put("card_type", card.type);
				body.put("bank_card_code", card.number.replaceAll("\\d(?=\\d{4})", "*"));
				return FreightServer.ok("", body);
			}
		});
		server.add("bank/card_info", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = AccountApi.driver(store, request);
				request.need("cardno"); // encrypted: the bank's private key would read it
				if (wallet.bound.containsKey(account.id)) {
					throw new ApiError(-1, "已绑定银行卡，请先解绑");
				}
				Card card = wallet.unbound(account);
				if (card == null) {
					throw new ApiError(-1, "未查询到该银行卡信息，请核对卡号");
				}
				JSONObject body = new JSONObject();
				body.put("cardinfo", card.number);
				body.put("cardtype", card.type);
				body.put("bankname", card.bankName);
				body.put("bankcode", card.bankCode);
				return FreightServer.ok("", body);
			}
		});
		server.add("bank/bind_card", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = AccountApi.driver(store, request);
				Card card = wallet.unbound(account);
				if (card == null || wallet.bound.containsKey(account.id)
						|| !String.valueOf(card.type).equals(request.get("cardtype"))
						|| !card.bankCode.equals(request.get("bankcode"))) {
					throw new ApiError(-1, "银行卡信息有误，请重新填写");
				}
				Map<String, String> sealed = new HashMap<String, String>();
				String[] fields = card.type == 1 ? new String[] { "username", "cardno", "phone", "bankname", "idcard" }
						: new String[] { "username", "cardno", "phone", "bankname", "cvv2", "validthru" };
				for (String field : fields) {
					sealed.put(field, request.need(field));
				}
				if (card.type == 2 && !sealed.get("validthru").matches("(0[1-9]|1[0-2])\\d\\d")) {
					throw new ApiError(-1, "信用卡有效期有误");
				}
				BindOrder order = new BindOrder();
				order.accountId = account.id;
				order.card = card;
				order.sealed = sealed;
				String orderId = "B" + (wallet.nextId++);
				wallet.orders.put(orderId, order);
				JSONObject body = new JSONObject();
				body.put("order_id", orderId);
				body.put("bank_card_id", card.id);
				return FreightServer.ok("", body);
			}
		});
		server.add("bank/send_sms", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				BindOrder order = order(wallet, AccountApi.driver(store, request), request);
				order.smsCode = String.format("%06d", wallet.random.nextInt(1000000));
				// the bank texts the phone it holds for the card: the holder's mobile
				store.smsCodes.put(order.card.holder, order.smsCode);
				JSONObject body = new JSONObject();
				body.put("sms_type", 0);
				return FreightServer.ok("短信已发送", body);
			}
		});
		server.add("bank/confirm_bind", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = AccountApi.driver(store, request);
				BindOrder order = order(wallet, account, request);
				if (!String.valueOf(order.card.id).equals(request.get("bank_card_id"))) {
					throw new ApiError(-1, "银行卡信息有误");
				}
				if (order.smsCode == null || !order.smsCode.equals(request.get("smscode"))) {
					throw new ApiError(-1, "短信验证码错误");
				}
				if (order.card.bound || wallet.bound.containsKey(account.id)) {
					throw new ApiError(-1, "已绑定银行卡，请先解绑");
				}
				wallet.orders.remove(request.get("order_id"));
				order.card.sealed = order.sealed;
				order.card.bound = true;
				wallet.bound.put(account.id, order.card);
				return FreightServer.ok("绑定成功", null);
			}
		});
		server.add("bank/unbind_card", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = AccountApi.driver(store, request);
				Card card = wallet.bound.get(account.id);
				if (card == null || !String.valueOf(card.id).equals(request.get("card_id"))) {
					throw new ApiError(-1, "未找到该银行卡");
				}
				wallet.checkPayPassword(account, request.need("pwd"));
				wallet.bound.remove(account.id);
				card.bound = false;
				card.sealed = null;
				return FreightServer.ok("解绑成功", null);
			}
		});
		server.add("account/transactions", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = AccountApi.driver(store, request);
				int size = number(request, "page_size", 10);
				int skip = (number(request, "page_num", 1) - 1) * size;
				JSONArray rows = new JSONArray();
				for (int i = wallet.transactions.size() - 1; i >= 0 && rows.length() < size; i--) {
					Transaction t = wallet.transactions.get(i);
					if (t.accountId == account.id && skip-- <= 0) {
						JSONObject row = new JSONObject();
						row.put("id", t.id);
						row.put("title", t.title);
						row.put("descript", "完成");
						row.put("date_str", date(t));
						row.put("orderno", t.orderNo == null ? "" : t.orderNo);
						row.put("money_str", t.money.toPlainString());
						row.put("type", t.type);
						rows.put(row);
					}
				}
				return FreightServer.ok("", rows);
			}
		});
		server.add("account/transaction_detail", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = AccountApi.driver(store, request);
				String id = request.need("id");
				for (Transaction t : wallet.transactions) {
					if (t.accountId == account.id && String.valueOf(t.id).equals(id)) {
						JSONObject body = new JSONObject();
						body.put("title", t.title);
						body.put("money_str", t.money.toPlainString());
						body.put("type", t.type);
						body.put("date_str", date(t));
						body.put("dealno", t.dealNo);
						body.put("surplus_money", t.surplus.toPlainString());
						body.put("status_str", "完成");
						body.put("orderno", t.orderNo == null ? "" : t.orderNo);
						return FreightServer.ok("", body);
					}
				}
				throw new ApiError(-1, "交易不存在");
			}
		});

		// the bank's side: a card it has issued to the holder of a mobile
		server.add("bank/issue_card", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Card card = new Card();
				card.holder = request.need("mobile");
				card.bankName = request.need("bank_name");
				card.bankCode = request.need("bank_code");
				card.type = number(request, "card_type", 0);
				card.number = request.need("card_no");
				if (card.type != 1 && card.type != 2 || !card.number.matches("\\d{15,19}")) {
					throw new ApiError(-1, "银行卡信息有误");
				}
				card.id = wallet.nextId++;
				wallet.cards.add(card);
				return FreightServer.ok("发卡成功", null);
			}
		});
		// the shipper's side: pays a deal (an order) into the driver's wallet
		server.add("shipper/pay", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account shipper = store.byMobile.get(request.need("shipper_mobile"));
				Account driver = store.byMobile.get(request.need("mobile"));
				if (shipper == null || shipper.role != Store.SHIPPER || driver == null || driver.role != Store.DRIVER) {
					throw new ApiError(-1, "账户不存在");
				}
				wallet.add(driver, SHIPPER_PAYMENT, "货主付款", money(request), request.need("order_no"));
				return FreightServer.ok("付款成功", null);
			}
		});
		// the payment service: pays part of a driver's balance out to his bound card
		server.add("bank/withdraw", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = store.byMobile.get(request.need("mobile"));
				if (driver == null || !wallet.bound.containsKey(driver.id)) {
					throw new ApiError(-1, "未绑定银行卡");
				}
				BigDecimal money = money(request);
				if (money.doubleValue() > driver.balance) {
					throw new ApiError(-1, "余额不足");
				}
				wallet.add(driver, WITHDRAWAL, "提现", money, null);
				return FreightServer.ok("提现成功", null);
			}
		});
	}

	private static BindOrder order(Wallet wallet, Account account, Request request) throws ApiError {
		BindOrder order = wallet.orders.get(request.need("order_id"));
		if (order == null || order.accountId != account.id) {
			throw new ApiError(-1, "绑卡订单不存在");
		}
		return order;
	}

	private static int number(Request request, String name, int otherwise) throws ApiError {
		String value = request.get(name);
		if (value == null) {
			return otherwise;
		}
		if (!value.matches("\\d{1,6}")) {
			throw new ApiError(-1, "参数有误" + name);
		}
		return Integer.parseInt(value);
	}

	private static BigDecimal money(Request request) throws ApiError {
		String value = request.need("money");
		if (!value.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(value) <= 0) {
			throw new ApiError(-1, "金额有误");
		}
		return new BigDecimal(value).setScale(2);
	}

	private static String date(Transaction t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t.time);
	}
}
