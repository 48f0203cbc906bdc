/*
 * Lets the driver pick frequently run cities from a two-column picker of provinces and their
 * cities loaded through CityUtil. Each right-side pick in onClick is turned into a JSON string of
 * ids and names and appended unless already present. The save button returns those strings to the
 * caller and posts them in initCity, whose success callback closes the screen.
 */
package com.dorvozo.freight.driver.frame.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.bean.City;
import com.dorvozo.freight.driver.bean.Province;
import com.dorvozo.freight.driver.db.CityUtil;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.utils.AndroidHttpUtils;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.dorvozo.freight.widget.ValuePicker;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AlwaysCitysActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private ValuePicker cityPicker;
	private TextView btnSave;

	private List<Province> proList;
	private List<String> summaries;
	private Map<String, List<String>> details;
	// 初始显示左右的内容
	private String currentLeftValue;
	private String currentRightValue;

	/**
	 * Each entry is a JSON object string with province_id, province_name, city_id and city_name;
	 * the save branch casts this list to ArrayList, which holds because it is created as one here.
	 */
	private List<String> selectedCities = new ArrayList<String>();
	/**
	 * Cities the caller already has, read from the intent and defaulting to 0; it lowers the room
	 * left under the limit of five.
	 */
	private int selected_city_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alay);

        selected_city_count = this.getIntent().getIntExtra("selected_city_count", 0);
        
		title = (TextView) findViewById(R.id.title);
		cityPicker = (ValuePicker) findViewById(R.id.vpTest);
		btnSave = (TextView) findViewById(R.id.bt);
		btnSave.setOnClickListener(this);
		cityPicker.setRightOnClickListener(this);
		cityPicker.setLeftValue(currentLeftValue);
		cityPicker.setRightValue(currentRightValue);
		
		proList = CityUtil.getCities(this.getApplicationContext());
		
		summaries = new ArrayList<String>();
		details = new HashMap<String, List<String>>();
		
		for (Province pvo : proList) {
			summaries.add(pvo.getProvinceName());
			List<City> cityList = pvo.getCitys();
			
			List<String> citiesStr = new ArrayList<String>();
			for (City c : cityList) {
				citiesStr.add(c.getCityName());
			}
			// The picker receives names only, so onClick has to search proList by these names to
			// get the ids back.
			details.put(pvo.getProvinceName(), citiesStr);
		}
		cityPicker.initialize(summaries, details);
		title.setText("选择城市");
	}

	void doSom(myInterface send) {

	}

	interface myInterface {
		void doOver();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.vpTest:
			break;
		case R.id.bt:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("selectedCities", (ArrayList<String>) selectedCities);
			// The result is set before the upload so it is already in place when the success
			// callback finishes the activity.
			setResult(Activity.RESULT_OK, intent);
			initCity();
			break;
		default:
			// Room is checked before adding: with selected_city_count 3 the limit is 2, so two
			// picks are added and a third shows the limit dialog.
			if(selectedCities.size() < 5 - selected_city_count) {
				String rightValue = cityPicker.getRightValue();	// 市名
				String leftValue = cityPicker.getLeftValue();	// 省名
				
				//获取城市id
				String province_id = "";
				String city_id = "";
				
				// The province is matched by name first and the city only within it, so cities
				// sharing a name in different provinces get the right id; with no match the ids
				// keep their initial values.
				for(int i=0; i<proList.size(); i++) {
					if(proList.get(i).getProvinceName().equals(leftValue)) {
						province_id = String.valueOf(proList.get(i).getProvinceId());
						
						for(int j = 0; j < proList.get(i).getCitys().size(); j++) {
							if(proList.get(i).getCitys().get(j).getCityName().equals(rightValue)) {
								city_id = String.valueOf(proList.get(i).getCitys().get(j).getCityId());
								break;
							}
						}
						break;
					}
				}
				
				JSONObject selectedCity = new JSONObject();
				try {
					selectedCity.put("province_id", province_id);
					selectedCity.put("province_name", leftValue);
					selectedCity.put("city_id", city_id);
					selectedCity.put("city_name", rightValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The comparison is on the serialized string, so picking the same province and
				// city again leaves the list and the count unchanged.
				if(!selectedCities.contains(selectedCity.toString())) {
					selectedCities.add(selectedCity.toString());
				}
			} else {
				// 创建Builder
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// 设置弹出图标
				builder.setIcon(R.drawable.ic_launcher);
				// 设置弹出标题
				builder.setTitle("提示");
				// 设置弹出框内容
				builder.setMessage("最多选择5个常跑城市");

				// 设置“确定”处理程序
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				//显示弹出框
				builder.show();
			}
			
			break;
		}
	}

	// 配置城市数据
	private void initCity() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", SpUtil.getString("user_id", ""));
		params.addBodyParameter("access_token",SpUtil.getString("access_token", ""));
		
		// Each stored string is parsed back into an object so the request carries an array of
		// objects rather than quoted strings; an entry that fails to parse is skipped.
		JSONArray reList = new JSONArray();
		for(int i=0; i<selectedCities.size(); i++) {
			JSONObject city = null;
			try {
				city = new JSONObject(selectedCities.get(i));
				reList.put(city);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.addBodyParameter("data", reList.toString());
		new AndroidHttpUtils(this, Contants.OFFEN_CITYS, params,
				HttpRequest.HttpMethod.POST, new AndroidHttpUtils.HttpCallBack() {
					@Override
					public void onSuccess(
							RpcResult rpcResult) {
						finish();
					}
				}).doRequest(true);
	}
}
