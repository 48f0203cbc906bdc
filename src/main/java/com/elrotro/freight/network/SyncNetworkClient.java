/*
 * Blocking counterpart of NetworkClient: each instance owns a SyncHttpClient, so get runs the
 * request on the calling thread and returns after the handler has been called.
 */
package com.elrotro.freight.network;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class SyncNetworkClient {
	
		
	protected SyncHttpClient mHttpClient;
		
	public SyncNetworkClient() {
		mHttpClient = new SyncHttpClient();
	}
	
	public RequestHandle get(String baseUrl, String relativeUrl,
			RequestParams params, FreightResponseHandler responseHandler) {
		
        String url = String.format("%s%s", baseUrl, relativeUrl);
        return get(url, params, responseHandler);
	}

    /**
     * Unlike NetworkClient, adds no mac, device_id or agent_id; params go out as given.
     */
    public RequestHandle get(String url, RequestParams params,
                             FreightResponseHandler responseHandler) {

        JsonResponseHandler jsonResponseHandler = new JsonResponseHandler(responseHandler);

        RequestHandle request = mHttpClient.get(url, params,
                jsonResponseHandler);

        return request;
    }

}
