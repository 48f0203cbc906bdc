/*
 * Callback for network results: a JSON object or array on success, or a ServerError.
 */
package com.elrotro.freight.network;

import org.json.JSONArray;
import org.json.JSONObject;

public interface FreightResponseHandler {

    public void onSuccess(JSONObject jsonObject);

    public void onSuccess(JSONArray array);

    public void onFailure(ServerError error);

}
