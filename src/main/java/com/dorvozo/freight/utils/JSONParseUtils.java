/*
 * Wraps a JSON object in a ResultMessage; any JSONException from its constructor reaches the
 * caller.
 */
package com.dorvozo.freight.utils;

import org.json.JSONException;
import org.json.JSONObject;

import com.dorvozo.freight.driver.bean.ResultMessage;

public class JSONParseUtils {

	public static ResultMessage ParseJSONObj(JSONObject json) throws JSONException {
		return new ResultMessage(json);
	}
}
