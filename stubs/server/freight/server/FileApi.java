/* The stand-in server's file calls: a photo uploaded by a driver is kept and served back under files/<file_id>. */
package freight.server;

import freight.server.FreightServer.ApiError;
import freight.server.FreightServer.Call;
import freight.server.FreightServer.Request;
import freight.server.Store.Account;

import org.json.JSONException;
import org.json.JSONObject;

class FileApi {
	static void register(final FreightServer server) {
		final Store store = server.store;
		server.add("upload/image", new Call() {
			public JSONObject answer(Request request) throws ApiError, JSONException {
				Account account = AccountApi.driver(store, request);
				byte[] content = request.files.get("file");
				if (content == null || content.length == 0) {
					throw new ApiError(-1, "请选择图片");
				}
				String id = store.addFile(content);
				if ("true".equals(request.get("is_avatar"))) {
					account.avatar = server.url() + "files/" + id;
				}
				JSONObject body = new JSONObject();
				body.put("file_id", id);
				return FreightServer.ok("上传成功", body);
			}
		});
	}
}
