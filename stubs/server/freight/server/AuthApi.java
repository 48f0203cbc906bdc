/*
 * The stand-in server's calls for certification: one record per driver (the driver form or the company
 * form as submitted, photos as uploaded file ids), its state (Account.authState: none -> pending on submit ->
 * approved or refused by the reviewing side through "review/auth"), and the state as the order gates ask for it.
 */
package freight.server;

import freight.server.FreightServer.ApiError;
import freight.server.FreightServer.Call;
import freight.server.FreightServer.Request;
import freight.server.Store.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AuthApi {
	/** Account.authState as the app shows and compares it. */
	static final String[] STATE_NAMES = {"未认证", "审核中", "审核通过", "审核不通过"};
	static final String[] DRIVER_FIELDS = {"owner_name", "id_card"};
	static final String[][] DRIVER_PHOTOS = {{"driver_card", "请上传驾驶证照片"}, {"driver_license", "请上传行驶证照片"}};
	static final String[] COMPANY_FIELDS = {"company_name", "company_address", "company_boss", "company_phone",
			"business_license_card"};
	static final String[][] COMPANY_PHOTOS = {{"business_license_card_photo", "请上传营业执照照片"},
			{"visiting_card_photo", "请上传名片照片"}, {"shop_signs_photo", "请上传门头照片"}};

	static void register(FreightServer server) {
		final Store store = server.store;
		// the submitted record of each account, by account id
		final Map<Long, JSONObject> records = new HashMap<Long, JSONObject>();
		Call state = new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				JSONObject body = new JSONObject();
				body.put("auth_state", STATE_NAMES[AccountApi.driver(store, request).authState]);
				return FreightServer.ok("", body);
			}
		};
		server.add("auth/status", state);
		server.add("auth/stat", state);
		server.add("auth/driver", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				submit(store, records, request, "driver", DRIVER_FIELDS, DRIVER_PHOTOS);
				return FreightServer.ok("认证提交成功", null);
			}
		});
		server.add("auth/company", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				submit(store, records, request, "company", COMPANY_FIELDS, COMPANY_PHOTOS);
				JSONObject body = new JSONObject();
				body.put("result", "0");
				return FreightServer.ok("认证提交成功", body);
			}
		});
		server.add("auth/info", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = AccountApi.driver(store, request);
				JSONObject record = records.get(account.id);
				JSONObject body = record == null ? new JSONObject() : new JSONObject(record.toString());
				body.put("auth_state", STATE_NAMES[account.authState]);
				return FreightServer.ok("", body);
			}
		});
		// the reviewing side: verdict "pass" or "refuse" (with an optional reason) on a pending record
		server.add("review/auth", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = store.byMobile.get(request.need("mobile"));
				if (account == null || account.authState != Store.AUTH_PENDING) {
					throw new ApiError(-1, "没有待审核的认证");
				}
				String verdict = request.need("verdict");
				if ("pass".equals(verdict)) {
					account.authState = Store.AUTH_APPROVED;
					store.addMessage(account, Store.AUTH_MSG, "您的认证已审核通过", null, null);
				} else if ("refuse".equals(verdict)) {
					account.authState = Store.AUTH_REFUSED;
					String reason = request.get("reason");
					store.addMessage(account, Store.AUTH_MSG, "您的认证审核未通过" + (reason == null ? "" : "：" + reason),
							null, null);
				} else {
					throw new ApiError(-1, "审核结果应为pass或refuse");
				}
				JSONObject body = new JSONObject();
				body.put("auth_state", STATE_NAMES[account.authState]);
				return FreightServer.ok("审核完成", body);
			}
		});
	}

	/** Checks a form (every field given, every photo an uploaded file), keeps it as the record, sets it pending. */
	private static void submit(Store store, Map<Long, JSONObject> records, Request request, String kind,
			String[] fields, String[][] photos) throws ApiError, JSONException {
		Account account = AccountApi.driver(store, request);
		JSONObject record = new JSONObject();
		record.put("auth_type", kind);
		for (String field : fields) {
			record.put(field, request.need(field));
		}
		for (String[] photo : photos) {
			String id = request.get(photo[0]);
			if (id == null || !store.files.containsKey(id)) {
				throw new ApiError(-1, photo[1]);
			}
			record.put(photo[0], id);
		}
		records.put(account.id, record);
		account.authState = Store.AUTH_PENDING;
		store.addMessage(account, Store.AUTH_MSG, "您的认证资料已提交，请等待审核", null, null);
	}
}
