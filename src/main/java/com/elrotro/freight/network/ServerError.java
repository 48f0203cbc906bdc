/*
 * Immutable error value holding request, error code and message. It is built either from a server
 * JSON body or from explicit fields.
 */
package com.elrotro.freight.network;

import org.json.JSONObject;

public class ServerError {
	
	private String request;
	
	private String errorCode;
	
	private String errorMsg;
	
	
	
	public static ServerError serverError(JSONObject jsonObject) {
		
		ServerError error = null;
		
		String errorCode = null;
		String errorMsg = null;
		String request = null;
		
		if (jsonObject != null) {
			errorCode = jsonObject.optString("error_code");
			errorMsg = jsonObject.optString("error_msg");
			request = jsonObject.optString("request");
		}
		
		// optString returns "" for a missing key, so a null body or one without error_code yields
		// null rather than an error. A missing error_msg or request becomes an empty string.
		if (errorCode != null && !errorCode.equals("")) {
			error = new ServerError(request, errorCode, errorMsg);
		}
		
		return error;
		
	}

	public static ServerError serverError(String request, String errorCode, String errorMsg) {
		ServerError error = new ServerError(request, errorCode, errorMsg);
		return error;
	}
	
	private ServerError(String request, String errorCode, String errorMsg) {
		this.request = request;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	
	public String getRequest() {
		return request;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	

	public String getErrorMsg() {
		return errorMsg;
	}
	
}
