/*
 * Process-wide wrapper around one AsyncHttpClient that sends GET and POST requests with device
 * parameters added and routes JSON responses through JsonResponseHandler. Base URLs for common,
 * driver and shipper endpoints live in static fields that callers read and may replace. The
 * baseUrl/relativeUrl overloads simply concatenate the two, so a base URL needs its trailing
 * slash. Requests are tied to a Context, so cancel aborts all of them for that Context.
 */
package com.elrotro.freight.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.utils.AppUtils;

public class NetworkClient  {
	
	private static NetworkClient mClient;
		
	protected AsyncHttpClient mHttpClient;

    private static String commonBaseUrl = "https://api.freight.example/freight/";
    private static String driverBaseUrl = "https://api.freight.example/driver/";
    private static String shipperBaseUrl = "https://api.freight.example/shipper/";
		
	private NetworkClient() {
		mHttpClient = new AsyncHttpClient();
	}
	
	/**
	 * Double-checked creation under the class lock, so concurrent first callers share one
	 * instance.
	 */
	public static NetworkClient shareInstance() {
		
		if (mClient == null) {
			synchronized (NetworkClient.class) {
				if (mClient == null) {
					mClient = new NetworkClient();
				}
			}
		}
		
		return mClient;
	}

    public static String getCommonBaseUrl() {
        return commonBaseUrl;
    }

    public static void setCommonBaseUrl(String url) {
        commonBaseUrl = url;
    }

    public static String getDriverBaseUrl() {
        return driverBaseUrl;
    }

    public static void setDriverBaseUrl(String url) {
        driverBaseUrl = url;
    }

    public static String getShipperBaseUrl() {
        return shipperBaseUrl;
    }

    public static void setShipperBaseUrl(String url) {
        shipperBaseUrl = url;
    }

	public RequestHandle get(Context context, String baseUrl, String relativeUrl,
			RequestParams params, FreightResponseHandler responseHandler) {


        // Example: the driver base plus "orders/list" gives the driver base URL directly followed
        // by orders/list, with no separator added.
        String url = String.format("%s%s", baseUrl, relativeUrl);
        return get(context, url, params, responseHandler);
	}

    public RequestHandle get(Context context, String url, RequestParams params,
                             FreightResponseHandler responseHandler) {

        // 附加设备公共参数
        params.put("mac", AppUtils.getMac());
        params.put("device_id", AppUtils.getDeviceId());

        // params must not be null and is modified in place. mac and device_id replace any caller
        // values, while a caller-supplied agent_id is kept. Reusing the same params object carries
        // these keys over.
        if (!params.has("agent_id")) {
            params.put("agent_id", AppUtils.getAgentId());
        }

        JsonResponseHandler jsonResponseHandler = new JsonResponseHandler(responseHandler);

        RequestHandle request = mHttpClient.get(context, url, params,
                jsonResponseHandler);

        return request;
    }
	
	public RequestHandle post(Context context, String baseUrl, String relativeUrl, 
			RequestParams params, FreightResponseHandler responseHandler) {

        String url = String.format("%s%s", baseUrl, relativeUrl);
        return post(context, url, params, responseHandler);
	}

    public RequestHandle post(Context context, String url, RequestParams params,
                              FreightResponseHandler responseHandler) {

        // 附加设备公共参数
        params.put("mac", AppUtils.getMac());
        params.put("device_id", AppUtils.getDeviceId());

        if (!params.has("agent_id")) {
            params.put("agent_id", AppUtils.getAgentId());
        }

        JsonResponseHandler jsonResponseHandler = new JsonResponseHandler(responseHandler);

        RequestHandle request = mHttpClient.post(context, url, params,
                jsonResponseHandler);

        return request;
    }
	
	/**
	 * Passing true as mayInterruptIfRunning means requests already in progress for this Context
	 * are interrupted too.
	 */
	public void cancel(Context context) {
		mHttpClient.cancelRequests(context, true);
	}

}
