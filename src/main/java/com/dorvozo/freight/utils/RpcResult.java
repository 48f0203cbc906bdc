package com.dorvozo.freight.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver API's reply: {"code": int, "message": "...", "databody": object or array}. A code
 * above 0 is success; -541 and -5011 mean the session is gone. Body values stay as org.json gives
 * them (Integer, Long, Double, Boolean, String, JSONArray, JSONObject); JSON null becomes null.
 */
public class RpcResult {

	public static final String KEY_CODE = "code";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_DATABODY = "databody";

	private final int code;
	private final String message;
	/** The body when it is an object, for ResultMessage. */
	protected final JSONObject bodyObject;
	private final Map<String, Object> databody;
	private final List<Map<String, Object>> databodies;

	protected RpcResult(JSONObject json) throws JSONException {
		// A missing or non-numeric code throws, so the whole reply is rejected.
		code = json.getInt(KEY_CODE);
		// isNull is also true for an absent key, so a missing message becomes "".
		message = json.isNull(KEY_MESSAGE) ? "" : json.getString(KEY_MESSAGE);
		// Any other body (a string, a number, absent) leaves all three body fields null.
		Object body = json.opt(KEY_DATABODY);
		if (body instanceof JSONObject) {
			bodyObject = (JSONObject) body;
			databody = toMap(bodyObject);
			databodies = null;
		} else if (body instanceof JSONArray) {
			JSONArray rows = (JSONArray) body;
			bodyObject = null;
			databody = null;
			databodies = new ArrayList<Map<String, Object>>(rows.length());
			for (int i = 0; i < rows.length(); i++) {
				// Every row must be an object; otherwise getJSONObject throws and the whole parse
				// fails.
				databodies.add(toMap(rows.getJSONObject(i)));
			}
		} else {
			bodyObject = null;
			databody = null;
			databodies = null;
		}
	}

	public static RpcResult parsing(JSONObject json) throws JSONException {
		return new RpcResult(json);
	}

	private static Map<String, Object> toMap(JSONObject object) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// JSONObject.NULL becomes a real null; nested objects and arrays stay org.json types.
			map.put(key, object.isNull(key) ? null : object.opt(key));
		}
		return map;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/** The body object as a map, or null when the body is absent or a list. */
	public Map<String, Object> getDatabody() {
		return databody;
	}

	/** The body list, one map per row, or null when the body is absent or an object. */
	public List<Map<String, Object>> getDatabodies() {
		return databodies;
	}

	/** One value of the body object, or null. */
	public Object getObject(String key) {
		return databody == null ? null : databody.get(key);
	}
}
