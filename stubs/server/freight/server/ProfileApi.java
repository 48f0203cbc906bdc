/*
 * The stand-in server's calls for the personal centre: the profile, messages, feedback, frequent cities,
 * and app versions. A version enters as the publishing side would post it ("app/publish_version", multipart: the
 * APK as file part "apk", version_code, version_name, forced, context); its APK is served under files/.
 */
package freight.server;

import freight.server.FreightServer.ApiError;
import freight.server.FreightServer.Call;
import freight.server.FreightServer.Request;
import freight.server.Store.Account;
import freight.server.Store.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProfileApi {
	static final int MAX_CITIES = 5;
	static final int MAX_FEEDBACK = 100;
	static class Version {
		int code;
		String name, log, file;
		boolean forced;
	}

	static void register(final FreightServer server) {
		final Store store = server.store;
		final List<String[]> feedback = new ArrayList<String[]>();
		final List<Version> versions = new ArrayList<Version>();

		server.add("user/base_info", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = AccountApi.driver(store, request);
				JSONObject body = new JSONObject();
				body.put("user_id", String.valueOf(driver.id));
				body.put("user_name", driver.mobile);
				body.put("real_name", driver.realName);
				body.put("avatar", driver.avatar);
				body.put("mobile", driver.mobile);
				body.put("success_number", String.valueOf(driver.deals));
				body.put("account_balance", driver.balance);
				body.put("authenticate", AuthApi.STATE_NAMES[driver.authState]);
				return FreightServer.ok("", body);
			}
		});
		server.add("user/message", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = AccountApi.driver(store, request);
				String type = request.need("message_type");
				int size = number(request, "page_size", 1);
				int skip = (number(request, "page_num", 1) - 1) * size;
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				JSONArray rows = new JSONArray();
				// newest first
				for (int i = store.messages.size() - 1; i >= 0 && rows.length() < size; i--) {
					Message message = store.messages.get(i);
					if (message.accountId != driver.id || !message.type.equals(type) || skip-- > 0) {
						continue;
					}
					JSONObject row = new JSONObject();
					row.put("_id", String.valueOf(message.id));
					row.put("message_createTime", format.format(new Date(message.createTime)));
					row.put("message_content", message.content);
					row.put("message_contractId", message.contractId == null ? "" : message.contractId);
					row.put("message_ordrerId", message.orderId == null ? "" : message.orderId);
					row.put("message_read", message.read);
					rows.put(row);
				}
				return FreightServer.ok("", rows);
			}
		});
		server.add("user/message_delete", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = AccountApi.driver(store, request);
				List<String> ids = Arrays.asList(request.need("messageId").split(","));
				int deleted = 0;
				for (Iterator<Message> it = store.messages.iterator(); it.hasNext();) {
					Message message = it.next();
					if (message.accountId == driver.id && ids.contains(String.valueOf(message.id))) {
						it.remove();
						deleted++;
					}
				}
				return FreightServer.ok("已删除" + deleted + "条消息", null);
			}
		});
		server.add("user/feedback", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = AccountApi.driver(store, request);
				String remark = request.need("remark").trim();
				if (remark.length() == 0 || remark.length() > MAX_FEEDBACK) {
					throw new ApiError(-1, "请输入100字以内的反馈信息");
				}
				feedback.add(new String[] {driver.mobile, remark});
				return FreightServer.ok("反馈成功", null);
			}
		});
		// The set posted replaces the driver's frequent cities.
		server.add("user/often_citys", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account driver = AccountApi.driver(store, request);
				JSONArray picked;
				try {
					picked = new JSONArray(request.need("data"));
				} catch (JSONException e) {
					throw new ApiError(-1, "城市数据有误");
				}
				if (picked.length() > MAX_CITIES) {
					throw new ApiError(-1, "最多选择5个常跑城市");
				}
				List<String> seen = new ArrayList<String>();
				for (int i = 0; i < picked.length(); i++) {
					JSONObject city = picked.getJSONObject(i);
					String name = city.optString("province_name") + city.optString("city_name");
					if (city.optString("city_name").length() == 0 || seen.contains(name)) {
						throw new ApiError(-1, seen.contains(name) ? "常跑城市不能重复" : "城市数据有误");
					}
					seen.add(name);
				}
				driver.cities = picked;
				return FreightServer.ok("常跑城市已保存", null);
			}
		});
		server.add("user/get_often_citys", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				return FreightServer.ok("", AccountApi.driver(store, request).cities);
			}
		});
		server.add("app/publish_version", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Version version = new Version();
				version.code = number(request, "version_code", 1);
				version.name = request.need("version_name");
				version.forced = "true".equals(request.get("forced"));
				version.log = request.get("context") == null ? "" : request.get("context");
				byte[] apk = request.files.get("apk");
				if (apk == null || apk.length == 0) {
					throw new ApiError(-1, "缺少安装包");
				}
				if (!versions.isEmpty() && versions.get(versions.size() - 1).code >= version.code) {
					throw new ApiError(-1, "版本号须大于已发布的版本");
				}
				version.file = "driver-" + version.code + ".apk";
				store.files.put(version.file, apk);
				versions.add(version);
				return FreightServer.ok("发布成功", null);
			}
		});
		// state 0: a newer version is forced (one forced release in between forces the update), 1: optional, 2: latest
		server.add("app/check_update", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				request.need("app_id");
				int current = number(request, "version_number", 0);
				JSONObject body = new JSONObject();
				body.put("state", 2);
				for (Version version : versions) {
					if (version.code > current) {
						boolean forced = version.forced || body.getInt("state") == 0;
						body.put("state", forced ? 0 : 1);
						body.put("version_name", version.name);
						body.put("context", version.log);
						body.put("download_url", server.url() + "files/" + version.file);
					}
				}
				return FreightServer.ok(body.getInt("state") == 2 ? "已经是最新版本" : "发现新版本", body);
			}
		});
	}

	private static int number(Request request, String name, int least) throws ApiError {
		String value = request.need(name);
		if (!value.matches("\\d{1,9}") || Integer.parseInt(value) < least) {
			throw new ApiError(-1, "参数" + name + "有误");
		}
		return Integer.parseInt(value);
	}
}
