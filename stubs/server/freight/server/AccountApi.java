/* The stand-in server's account calls: registration, login, SMS codes, passwords, activation. */
package freight.server;

import freight.server.FreightServer.ApiError;
import freight.server.FreightServer.Call;
import freight.server.FreightServer.Request;
import freight.server.Store.Account;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

class AccountApi {
	static final int SESSION_GONE = -541;
	private static final Random RANDOM = new Random();

	/** The driver a security call is made for: its user_id and access_token must be its live session. */
	static Account driver(Store store, Request request) throws ApiError {
		String userId = request.get("user_id");
		Account account = userId == null || !userId.matches("\\d+") ? null : store.byId.get(Long.valueOf(userId));
		String token = request.get("access_token");
		if (account == null || token == null || !token.equals(account.token)
				|| account.expires < System.currentTimeMillis()) {
			throw new ApiError(SESSION_GONE, "登录已失效，请重新登录");
		}
		return account;
	}

	private static JSONObject session(Account account) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("user_id", String.valueOf(account.id));
		body.put("access_token", account.token);
		body.put("refresh_token", account.refreshToken);
		body.put("expiers", String.valueOf(account.expires));
		body.put("avatar", account.avatar);
		return body;
	}

	private static void device(Store store, Request request) {
		store.devices.add(new HashMap<String, String>(request.params));
	}

	static void register(FreightServer server) {
		final Store store = server.store;
		server.add("user/registered", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = store.byMobile.get(request.need("mobile"));
				JSONObject body = new JSONObject();
				body.put("isexist", account == null ? 0 : account.role);
				return FreightServer.ok("", body);
			}
		});
		server.add("user/validate_code", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				String mobile = request.need("mobile");
				String code = request.get("validate_code");
				if (code == null) {
					store.smsCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
					return FreightServer.ok("验证码已发送", null);
				}
				if (!code.equals(store.smsCodes.get(mobile))) {
					throw new ApiError(-1, "验证码错误");
				}
				return FreightServer.ok("验证成功", null);
			}
		});
		server.add("user/register", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				String mobile = request.need("mobile");
				if (store.byMobile.containsKey(mobile)) {
					throw new ApiError(-1, "该手机号已注册");
				}
				String inviter = request.get("invitation_code");
				if (inviter != null && !store.byMobile.containsKey(inviter)) {
					throw new ApiError(-1, "邀请码不存在");
				}
				Account account = store.addAccount(mobile, Store.DRIVER, request.need("password"));
				account.inviter = inviter;
				account.pushId = request.get("pushId");
				device(store, request);
				store.newSession(account);
				return FreightServer.ok("注册成功", session(account));
			}
		});
		server.add("user/login", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				String mobile = request.get("mobile");
				if (mobile == null && request.get("password") == null) {
					// the guide's device post carries no credentials
					device(store, request);
					return FreightServer.ok("设备信息已记录", null);
				}
				Account account = store.byMobile.get(mobile);
				if (account == null || account.role != Store.DRIVER) {
					throw new ApiError(-1, "该手机号未注册");
				}
				if (!account.passwordHash.equals(request.get("password"))) {
					throw new ApiError(-1, "密码错误");
				}
				if (request.get("pushId") != null) {
					account.pushId = request.get("pushId");
				}
				store.newSession(account);
				return FreightServer.ok("登录成功", session(account));
			}
		});
		server.add("user/reget_password", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = store.byMobile.get(request.need("mobile"));
				if (account == null || account.role != Store.DRIVER) {
					throw new ApiError(-1, "该手机号未注册");
				}
				setPassword(account, request);
				return FreightServer.ok("找回密码成功", null);
			}
		});
		server.add("user/reset_password", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				setPassword(driver(store, request), request);
				return FreightServer.ok("修改密码成功", null);
			}
		});
		server.add("app/activate", new Call() {
			public JSONObject answer(Request request) throws JSONException {
				device(store, request);
				return FreightServer.ok("激活成功", null);
			}
		});
	}

	private static void setPassword(Account account, Request request) throws ApiError {
		account.passwordHash = request.need("new_password");
	}
}
