/*
 * Holds the truck model list, a JSON array fetched from the common server's "dic/truck_model"
 * path, in memory and in the "truck_model" preferences under "json". The single instance reads the
 * stored copy on creation and requests a fresh one only when that copy is missing or unparsable.
 * reload can also be called directly. mIsReady marks that an array is held, and mIsReading keeps a
 * second request from starting while one is pending.
 */
package com.elrotro.freight.dic;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TruckModel {

	private final static String PreferencesTruckModel = "truck_model";

	private Context mContext = null;
	private static TruckModel mInstance = null;

	/**
	 * Handle of the latest request, kept so that reload and cancel can abort it.
	 */
	private RequestHandle mModelRequest = null;

	private boolean mIsReady = false;
	private boolean mIsReading = false;

	private JSONArray mModelArray = null;

	private TruckModel(Context context) {
		mContext = context.getApplicationContext();
		mIsReady = false;
	}

	public static TruckModel getInstance(Context context) {
		if(mInstance == null) {
			synchronized (TruckModel.class) {
				if(mInstance == null) {
					mInstance = new TruckModel(context);
					mInstance.loadData();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Only a stored string starting with "[" is parsed; an empty or malformed value leaves
	 * mIsReady false and starts a network reload.
	 */
	private void loadData() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PreferencesTruckModel, Context.MODE_PRIVATE);
		String jsonString = sharedPreferences.getString("json", "");
		if(jsonString.startsWith("[")) {
			try {
				// A value such as "[1,2" passes the prefix test but throws JSONException here. The
				// error is printed and mIsReady stays false.
				JSONArray result = (JSONArray) new JSONTokener(jsonString).nextValue();
				mModelArray = result;
				mIsReady = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(!mIsReady) {
			reload();
		}
	}

	private void saveData() {
		// Only the array-success callback calls this, after setting mModelArray, so the array is
		// not null here.
		String jsonString = mModelArray.toString();
		SharedPreferences.Editor sharedata = mContext.getSharedPreferences(PreferencesTruckModel, Context.MODE_PRIVATE).edit();
		sharedata.putString("json", jsonString);
		sharedata.commit();
	}

	public void reload() {
		// Guards against overlapping requests; every answer, and cancel, clears the flag.
		if(!mIsReading) {
			mIsReading = true;
			// mIsReading is false here, so any leftover handle is from a request that already
			// answered. It is cancelled and dropped before the new handle is stored.
			if (mModelRequest != null) {
				mModelRequest.cancel(true);
				mModelRequest = null;
			}
			mModelRequest = NetworkClient.shareInstance().get(null, NetworkClient.getCommonBaseUrl(), "dic/truck_model", new RequestParams(), new FreightResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					// An object reply carries no model list, so only the pending flag is cleared
					// and the current data is kept.
					mIsReading = false;
				}

				@Override
				public void onSuccess(JSONArray response) {
					// The reply replaces the list in memory and on disk before mIsReady is set.
					mModelArray = response;
					saveData();
					mIsReady = true;
					mIsReading = false;
				}

				@Override
				public void onFailure(ServerError serverError) {
					mIsReading = false;
					// A failure keeps any list already held, leaves mIsReady unchanged and shows
					// the server message as a short toast on the application context.
					Toast.makeText(mContext, serverError.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * A cancelled request runs no callback, so cancelling clears mIsReading for the next reload.
	 */
	public void cancel() {
		if(mModelRequest != null) {
			mModelRequest.cancel(true);
			mModelRequest = null;
		}
		mIsReading = false;
	}

	public JSONArray getModels() {
		// Before the first successful load this returns a new empty array, so callers never
		// receive null.
		return mIsReady ? mModelArray : new JSONArray();
	}
}
