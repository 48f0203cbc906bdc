/*
 * Keeps the driver's frequent cities in the cities list, which the adapter shows with an empty
 * view while the list has no rows. onCreate builds the views and calls initCity, which POSTs for
 * the saved cities and refills the list. Only after that load does it register an observer, so
 * every later notifyDataSetChanged runs saveCity. The edit button toggles delete mode on the
 * adapter, and a picker result adds the cities not yet listed. saveCity sends the full current
 * list as one JSON array each time.
 */
package com.dorvozo.freight.driver.frame.mine;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.bean.OffenCity;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.utils.AndroidHttpUtils;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver's frequent cities: loaded from the server, deleted in edit mode, added through the
 * picker (AlwaysCitysActivity). Once loaded, every change posts the whole list, so the server keeps
 * the cities shown here.
 */
public class AlwaysCityActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult checks, so results from any other started activity are
	 * ignored.
	 */
	private static final int REQUEST_CITIES = 1;

	TextView title;
	private ImageView left_btn;
	private TextView right_btn;
	TextView cititext, alwayscitylistgone;
	private ListView alwayscitylist;

	private List<OffenCity> cities = new ArrayList<OffenCity>();
	private AlwaysCityAdapter adapter;
	/**
	 * Edit mode: true is passed to adapter.setFlag and labels the button 完成, false labels it 编辑.
	 */
	private boolean state = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alwayscitymain);
		title = (TextView) findViewById(R.id.title);
		title.setText("常跑城市");
		left_btn = (ImageView) findViewById(R.id.left_btn);
		right_btn = (TextView) findViewById(R.id.right_btn);
		cititext = (TextView) findViewById(R.id.cititext);
		alwayscitylistgone = (TextView) findViewById(R.id.alwayscitylistgone);
		alwayscitylist = (ListView) findViewById(R.id.alwayscitylist);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		cititext.setOnClickListener(this);

		// Built on the same cities list that initCity and onActivityResult change before they call
		// notifyDataSetChanged.
		adapter = new AlwaysCityAdapter(this, cities);
		alwayscitylist.setAdapter(adapter);
		// Shows alwayscitylistgone while the adapter has no rows, for example before the load
		// returns or after the last delete.
		alwayscitylist.setEmptyView(alwayscitylistgone);
		initCity();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			state = !state;
			right_btn.setText(state ? "完成" : "编辑");
			adapter.setFlag(state);
			// the rows are drawn again; the list itself is unchanged, so nothing is saved
			alwayscitylist.invalidateViews();
			break;
		case R.id.cititext:
			Intent intent = new Intent(this, AlwaysCitysActivity.class);
			// Sends the number of cities already listed along with the picker request.
			intent.putExtra("selected_city_count", cities.size());
			startActivityForResult(intent, REQUEST_CITIES);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a cancelled pick or a missing intent leave the list unchanged.
		if (requestCode != REQUEST_CITIES || resultCode != RESULT_OK || data == null) {
			return;
		}
		// Each entry is one city as a JSON string with city_id, province_name, city_name and
		// province_id keys, which offenCity reads.
		ArrayList<String> selectedCities = data.getStringArrayListExtra("selectedCities");
		for (int i = 0; selectedCities != null && i < selectedCities.size(); i++) {
			try {
				OffenCity offenCity = offenCity(new JSONObject(selectedCities.get(i)));
				// OffenCity compares names, so a city already listed is not added twice.
				if (!cities.contains(offenCity)) {
					cities.add(offenCity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs even when nothing was added; once initCity has registered its observer, this call
		// triggers saveCity, so the list is posted after every pick.
		adapter.notifyDataSetChanged();
	}

	/** A city in the picker's data form (as the server keeps it too). */
	private static OffenCity offenCity(JSONObject city) {
		// optString gives an empty string for a missing key, so an entry with missing keys still
		// becomes a city.
		return new OffenCity(city.optString("city_id"), city.optString("province_name"),
				city.optString("city_name"), city.optString("province_id"));
	}

	/**
	 * Every request here carries the saved user_id and access_token, sending empty strings when
	 * either is absent.
	 */
	private RequestParams session() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", SpUtil.getString("user_id", ""));
		params.addBodyParameter("access_token", SpUtil.getString("access_token", ""));
		return params;
	}

	// 读取已保存的常跑城市
	private void initCity() {
		new AndroidHttpUtils(this, Contants.GET_OFFEN_CITYS, session(),
				HttpRequest.HttpMethod.POST, new AndroidHttpUtils.HttpCallBack() {
					@Override
					public void onSuccess(RpcResult rpcResult) {
						// Cleared first so a repeated load replaces the rows instead of appending
						// to them.
						cities.clear();
						List<Map<String, Object>> databodies = rpcResult.getDatabodies();
						for (int i = 0; databodies != null && i < databodies.size(); i++) {
							// Each body map is wrapped as a JSONObject with the same keys the
							// picker uses, so both sources go through offenCity.
							cities.add(offenCity(new JSONObject(databodies.get(i))));
						}
						adapter.notifyDataSetChanged();
						// Only now is the saved set known: from here on each change (a delete in
						// the adapter, an add from the picker) saves the whole list.
						adapter.registerDataSetObserver(new DataSetObserver() {
							@Override
							public void onChanged() {
								saveCity();
							}
						});
					}
				}).doRequest(true);
	}

	// 保存常跑城市：整个列表，格式同选择城市页面的 data
	private void saveCity() {
		// Writes the same four keys offenCity reads, so a saved list loads back into the same
		// cities.
		JSONArray reList = new JSONArray();
		for (OffenCity offenCity : cities) {
			JSONObject city = new JSONObject();
			try {
				city.put("province_id", offenCity.getOffen_province_id());
				city.put("province_name", offenCity.getOffen_province());
				city.put("city_id", offenCity.getOffenId());
				city.put("city_name", offenCity.getOffen_city());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			reList.put(city);
		}
		RequestParams params = session();
		// The whole list goes as one JSON string in the data field; an empty list posts [].
		params.addBodyParameter("data", reList.toString());
		new AndroidHttpUtils(this, Contants.OFFEN_CITYS, params,
				HttpRequest.HttpMethod.POST, new AndroidHttpUtils.HttpCallBack() {
					@Override
					public void onSuccess(RpcResult rpcResult) {
					}
				}).doRequest(true);
	}
}
