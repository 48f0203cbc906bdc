/* The stand-in server's calls for certification (issue 10): the record's state, as the order gates ask for it. */
package freight.server;

import freight.server.FreightServer.ApiError;
import freight.server.FreightServer.Call;
import freight.server.FreightServer.Request;

import org.json.JSONException;
import org.json.JSONObject;

class AuthApi {
	/** Account.authState as the app shows and compares it. */
	static final String[] STATE_NAMES = {"未认证", "审核中", "审核通过", "审核不通过"};

	static void register(FreightServer server) {
		final Store store = server.store;
		Call state = new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				JSONObject body = new JSONObject();
				body.put("auth_state", STATE_NAMES[AccountApi.driver(store, request).authState]);
				return FreightServer.ok("", body);
			}
		};
		server.add("auth/status", state);
		server.add("auth/stat", state);
	}
}
