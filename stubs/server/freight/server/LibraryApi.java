/*
 * The stand-in server's calls for the bundled library, under freight/ (common), driver/ and shipper/.
 * The library's envelope differs from the app's: a success is the bare object (or array), a refusal is
 * {"error_code": "...", "error_msg": "..."}. Accounts are Store's; the library sends passwords as typed, kept
 * here hashed as the app's screens send them. Tasks, releases and activations are this area's own state.
 */
package freight.server;

import freight.server.FreightServer.ApiError;
import freight.server.FreightServer.Call;
import freight.server.FreightServer.Request;
import freight.server.Store.Account;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryApi {
	private static final String SALT = "sfxd!@#$%^&*";
	private static final Random RANDOM = new Random();
	private static final Map<FreightServer, LibraryApi> STATES = new WeakHashMap<FreightServer, LibraryApi>();
	/** Task states as TaskActionBar shows them; 8 and 9 end a task, 10 is a driver's view of a task he refused. */
	static final String[] TASK_TITLES = {"", "待货主支付", "待司机接单", "待货主确认司机", "待司机装货", "待货主确认装货",
			"待司机卸货", "待货主确认收货", "已完成", "已取消", "您已拒绝此订单"};
	private static final int REFUSED_VIEW = 10;

	/** One order between a shipper and (once taken) a driver. */
	static class Task {
		final String id;
		final Account shipper;
		Account driver;
		int state = 1;
		final Set<Long> refusedBy = new HashSet<Long>();

		Task(String id, Account shipper) {
			this.id = id;
			this.shipper = shipper;
		}
	}

	/** A version of an app, as its publisher puts it out; forced means older versions must update. */
	static class Release {
		final int version;
		final String name;
		final String desc;
		final boolean forced;
		final String fileId;

		Release(int version, String name, String desc, boolean forced, String fileId) {
			this.version = version;
			this.name = name;
			this.desc = desc;
			this.forced = forced;
			this.fileId = fileId;
		}
	}

	/** A call answered in the library's envelope: ApiError becomes error_code / error_msg. */
	private abstract static class LibraryCall implements Call {
		public JSONObject answer(Request request) throws JSONException {
			try {
				final Object reply = reply(request);
				if (reply instanceof JSONArray) {
					// the server writes answer(...).toString(); a list goes out bare
					return new JSONObject() {
						@Override
						public String toString() {
							return reply.toString();
						}
					};
				}
				return (JSONObject) reply;
			} catch (ApiError e) {
				JSONObject error = new JSONObject();
				error.put("error_code", String.valueOf(e.code));
				error.put("error_msg", e.getMessage());
				return error;
			}
		}

		abstract Object reply(Request request) throws ApiError, JSONException;
	}

	private final FreightServer server;
	private final Store store;
	private final Map<String, Task> tasks = new HashMap<String, Task>();
	private final Map<String, List<Release>> releases = new HashMap<String, List<Release>>();
	/** Activation posts per device_id/app_id/version. */
	private final Map<String, Integer> activations = new HashMap<String, Integer>();
	private final JSONArray truckModels = new JSONArray();
	/** Set: the next truck model call answers an object, not the list (a wrong answer, once). */
	public volatile boolean truckModelsAsObject;
	private int nextTask = 1;

	private LibraryApi(FreightServer server) {
		this.server = server;
		this.store = server.store;
		String[] models = {"厢式货车", "平板车", "高栏车", "冷藏车", "危险品车"};
		for (int i = 0; i < models.length; i++) {
			JSONObject model = new JSONObject();
			try {
				model.put("id", i + 1);
				model.put("name", models[i]);
			} catch (JSONException impossible) {
				throw new IllegalStateException(impossible);
			}
			truckModels.put(model);
		}
	}

	/** This area's state on the given server, for the sides that enter data (a shipper, a publisher). */
	public static synchronized LibraryApi of(FreightServer server) {
		return STATES.get(server);
	}

	/** A shipper publishes a task: it waits for his payment (state 1). */
	public String publishTask(Account shipper) {
		synchronized (store) {
			Task task = new Task(String.valueOf(nextTask++), shipper);
			tasks.put(task.id, task);
			return task.id;
		}
	}

	/** A publisher puts out a version of an app with its package file. */
	public void publishRelease(String appId, int version, String name, String desc, boolean forced, byte[] apk) {
		synchronized (store) {
			List<Release> list = releases.get(appId);
			if (list == null) {
				list = new ArrayList<Release>();
				releases.put(appId, list);
			}
			list.add(new Release(version, name, desc, forced, store.addFile(apk)));
		}
	}

	/** How many times this device posted an activation of this app version. */
	public int activations(String deviceId, String appId, int version) {
		synchronized (store) {
			Integer count = activations.get(deviceId + "/" + appId + "/" + version);
			return count == null ? 0 : count;
		}
	}

	static String hash(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((password + SALT).getBytes(FreightServer.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject user(Account account) throws JSONException {
		JSONObject user = new JSONObject();
		user.put("user_id", String.valueOf(account.id));
		user.put("username", account.mobile);
		user.put("real_name", account.realName);
		user.put("avatar", account.avatar);
		return user;
	}

	private Account account(String userId, int role) throws ApiError {
		Account account = userId == null || !userId.matches("\\d+") ? null : store.byId.get(Long.valueOf(userId));
		if (account == null || (role != 0 && account.role != role)) {
			throw new ApiError(-1, "用户不存在");
		}
		return account;
	}

	private static JSONObject ok() throws JSONException {
		JSONObject ok = new JSONObject();
		ok.put("ok", 1);
		return ok;
	}

	static void register(FreightServer server) {
		final LibraryApi api = new LibraryApi(server);
		synchronized (LibraryApi.class) {
			STATES.put(server, api);
		}
		final Store store = server.store;
		server.add("freight/mobile_login", new LibraryCall() {
			Object reply(Request request) throws ApiError, JSONException {
				Account account = store.byMobile.get(request.need("mobile"));
				if (account == null) {
					throw new ApiError(-1, "该手机号未注册");
				}
				if (!hash(request.need("password")).equals(account.passwordHash)) {
					throw new ApiError(-1, "密码错误");
				}
				return user(account);
			}
		});
		server.add("freight/mobile_code", new LibraryCall() {
			Object reply(Request request) throws ApiError, JSONException {
				String mobile = request.need("mobile");
				if (store.byMobile.containsKey(mobile)) {
					throw new ApiError(-1, "该手机号已注册");
				}
				store.smsCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
				return ok();
			}
		});
		server.add("freight/mobile_register", new LibraryCall() {
			Object reply(Request request) throws ApiError, JSONException {
				String mobile = request.need("mobile");
				if (store.byMobile.containsKey(mobile)) {
					throw new ApiError(-1, "该手机号已注册");
				}
				Account account = store.addDriver(mobile, hash(request.need("password")));
				if (request.get("real_name") != null) {
					account.realName = request.get("real_name");
				}
				return user(account);
			}
		});
		server.add("freight/user_info", new LibraryCall() {
			Object reply(Request request) throws ApiError, JSONException {
				Account account = store.byMobile.get(request.need("mobile"));
				// an unknown mobile: an empty answer
				return account == null ? new JSONObject() : user(account);
			}
		});
		server.add("freight/reset_password", new LibraryCall() {
			Object reply(Request request) throws ApiError, JSONException {
				Account account = api.account(request.get("user_id"), 0);
				account.passwordHash = hash(request.need("password"));
				return ok();
			}
		});
		server.add("freight/dic/truck_model", new LibraryCall() {
			Object reply(Request request) {
				if (api.truckModelsAsObject) {
					api.truckModelsAsObject = false;
					return new JSONObject();
				}
				return api.truckModels;
			}
		});
		server.add("freight/update", new LibraryCall() {
			Object reply(Request request) throws ApiError, JSONException {
				int version = number(request, "version");
				List<Release> list = api.releases.get(request.need("app_id"));
				Release newest = null;
				boolean forced = false;
				if (list != null) {
					for (Release release : list) {
						if (release.version > version) {
							forced |= release.forced;
							if (newest == null || release.version > newest.version) {
								newest = release;
							}
						}
					}
				}
				JSONObject update = new JSONObject();
				update.put("update_state", newest == null ? 0 : forced ? 2 : 1);
				if (newest != null) {
					update.put("version_name", newest.name);
					update.put("version_desc", newest.desc);
					update.put("down_url", api.server.url() + "files/" + newest.fileId);
				}
				return update;
			}
		});
		server.add("freight/activate", new LibraryCall() {
			Object reply(Request request) throws ApiError, JSONException {
				String key = request.need("device_id") + "/" + request.need("app_id") + "/" + number(request, "version");
				Integer count = api.activations.get(key);
				api.activations.put(key, count == null ? 1 : count + 1);
				return ok();
			}
		});
		server.add("freight/upload_avatar", new LibraryCall() {
			Object reply(Request request) throws ApiError, JSONException {
				Account account = api.account(request.get("user_id"), 0);
				byte[] content = request.files.get("avatar");
				if (content == null || content.length == 0) {
					throw new ApiError(-1, "请选择图片");
				}
				account.avatar = api.server.url() + "files/" + store.addFile(content);
				JSONObject reply = new JSONObject();
				reply.put("avatar", account.avatar);
				return reply;
			}
		});
		server.add("driver/process_task", new LibraryCall() {
			Object reply(Request request) throws ApiError, JSONException {
				Account driver = api.account(request.get("driver_id"), Store.DRIVER);
				Task task = api.task(request);
				int action = number(request, "action_id");
				boolean refused = task.refusedBy.contains(driver.id);
				if (task.driver != null && task.driver != driver) {
					throw new ApiError(-1, "订单已被其他司机接单");
				} else if (action == 3 && task.state == 2 && !refused) {
					task.driver = driver;
					task.state = 3;
				} else if (action == 104 && task.state == 2) {
					task.refusedBy.add(driver.id);
				} else if (task.driver == driver && (action == 5 && task.state == 4 || action == 7 && task.state == 6)) {
					task.state = action;
				} else {
					throw new ApiError(-1, "订单状态已变更：" + TASK_TITLES[refused ? REFUSED_VIEW : task.state]);
				}
				return api.answer(task, task.refusedBy.contains(driver.id) ? REFUSED_VIEW : task.state);
			}
		});
		server.add("shipper/process_task", new LibraryCall() {
			Object reply(Request request) throws ApiError, JSONException {
				Account shipper = api.account(request.get("user_id"), Store.SHIPPER);
				Task task = api.task(request);
				int action = number(request, "action_id");
				if (task.shipper != shipper) {
					throw new ApiError(-1, "无权操作此订单");
				} else if (action == 101 && (task.state == 1 || task.state == 2)) {
					task.state = 9;
				} else if (action == 102 && task.state == 3) {
					task.refusedBy.add(task.driver.id);
					task.driver = null;
					task.state = 2;
				} else if (action == task.state + 1 && (action == 2 || action == 4 || action == 6 || action == 8)) {
					task.state = action;
				} else {
					throw new ApiError(-1, "订单状态已变更：" + TASK_TITLES[task.state]);
				}
				return api.answer(task, task.state);
			}
		});
	}

	private static int number(Request request, String name) throws ApiError {
		String value = request.need(name);
		if (!value.matches("-?\\d{1,9}")) {
			throw new ApiError(-1, "参数错误" + name);
		}
		return Integer.parseInt(value);
	}

	private Task task(Request request) throws ApiError {
		Task task = tasks.get(request.need("task_id"));
		if (task == null) {
			throw new ApiError(-1, "订单不存在");
		}
		return task;
	}

	private JSONObject answer(Task task, int state) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("task_id", task.id);
		answer.put("task_state", state);
		answer.put("task_state_title", TASK_TITLES[state]);
		return answer;
	}
}
