/*
 * The stand-in server's calls for location and push: each driver's last position fixes, as the app
 * uploads them, and what the dispatching side sees of a driver (his fixes and the push registration id his
 * last login or registration sent).
 */
package freight.server;

import freight.server.FreightServer.ApiError;
import freight.server.FreightServer.Call;
import freight.server.FreightServer.Request;
import freight.server.Store.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LocationApi {
	/** Fixes kept per driver, the oldest dropped first. */
	static final int KEPT = 50;

	static void register(FreightServer server) {
		final Store store = server.store;
		final Map<Long, List<JSONObject>> fixes = new HashMap<Long, List<JSONObject>>();
		server.add("location/upload", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = AccountApi.driver(store, request);
				JSONObject fix = new JSONObject();
				try {
					fix.put("latitude", Double.parseDouble(request.need("latitude")));
					fix.put("longitude", Double.parseDouble(request.need("longitude")));
				} catch (NumberFormatException e) {
					throw new ApiError(-1, "位置无效");
				}
				fix.put("cityName", request.get("cityName") == null ? "" : request.get("cityName"));
				fix.put("time", System.currentTimeMillis());
				List<JSONObject> kept = fixes.get(account.id);
				if (kept == null) {
					kept = new ArrayList<JSONObject>();
					fixes.put(account.id, kept);
				}
				kept.add(fix);
				if (kept.size() > KEPT) {
					kept.remove(0);
				}
				return FreightServer.ok("上传成功", null);
			}
		});
		server.add("dispatch/driver", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = store.byMobile.get(request.need("mobile"));
				if (account == null || account.role != Store.DRIVER) {
					throw new ApiError(-1, "该手机号未注册");
				}
				List<JSONObject> kept = fixes.get(account.id);
				JSONObject body = new JSONObject();
				body.put("push_id", account.pushId == null ? "" : account.pushId);
				body.put("locations", new JSONArray(kept == null ? new ArrayList<JSONObject>() : kept));
				return FreightServer.ok("", body);
			}
		});
	}
}
