package com.dorvozo.freight.driver.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.dorvozo.freight.utils.RpcResult;

/** The same reply as RpcResult, with the body kept as a JSONObject. */
public class ResultMessage extends RpcResult {

	public ResultMessage(JSONObject json) throws JSONException {
		// A JSONException thrown while RpcResult reads the reply propagates, so no half-built
		// message is ever returned.
		super(json);
	}

	/** The body object, or null when the body is absent or a list. */
	public JSONObject getDataBody() {
		return bodyObject;
	}

	public String getResultMessage() {
		return getMessage();
	}
}
