/*
 * Shows a paged list of freight orders filtered by origin and destination, and lets the driver
 * pick those places from a two-stage province/city grid. The selection is held in four fields, a
 * province and a city for each side. It is persisted through SpUtil under currFromPro,
 * currFromCity, currToPro and currToCity, where -1 means nothing chosen, and initCity restores it
 * at start. Any change of place, the swap button, a pull-down or an OK result from another
 * activity sets currPageNum to 1 and calls initData, which posts the filter and replaces or
 * appends to mOrderList. A pull-up asks for the page in currPageNum, which only a non-empty
 * response advances, and every response path closes the refresh indicator through FinishRefresh.
 */
package com.dorvozo.freight.driver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvozo.freight.driver.DriverApplication;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.adapter.city.CityAdapter;
import com.dorvozo.freight.driver.activity.adapter.city.ProvinceAdapter;
import com.dorvozo.freight.driver.bean.City;
import com.dorvozo.freight.driver.bean.Order;
import com.dorvozo.freight.driver.bean.Province;
import com.dorvozo.freight.driver.bean.Shipper;
import com.dorvozo.freight.driver.db.CityUtil;
import com.dorvozo.freight.driver.frame.taskIndex.TaskIndexAdapter;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.speech.util.LogUtils;
import com.dorvozo.freight.speech.util.NetworkHelper;
import com.dorvozo.freight.utils.AndroidHttpUtils;
import com.dorvozo.freight.utils.MyTimerTask;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ShareUtils;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveOrderActivity extends Activity implements View.OnClickListener {
	private LinearLayout mTop;
	private ImageView userCenter;
	private TextView title;
	ImageView title_img;
	private LinearLayout llSelectCity;
	private CityAdapter mCityAdapter;
	private ProvinceAdapter mProvinceAdapter;
	/**
	 * Backing list of mProvinceAdapter: a made-up "全国" province with no id sits at index 0,
	 * followed by the provinces from CityUtil, so grid position 0 in the province stage means the
	 * whole country.
	 */
	private List<Province> mProList;
	/**
	 * Backing list of mCityAdapter; in the city stage it holds mWholePro at index 0 and then the
	 * tapped province's cities, and it is cleared whenever the picker closes or goes back to
	 * provinces.
	 */
	private List<City> mCityList;

	/**
	 * One grid serves both picker stages; its tag is a Boolean that is true while it shows
	 * provinces and false while it shows cities.
	 */
	@ViewInject(R.id.gridview)
	private GridView mGridView;

	private Province mCurrPro;// 当前选择的省份

	private Province mCurrFromPro;// 当前选择的始发地省份
	private City mCurrFromCity;// 当前选择的始发地城市
	/**
	 * Made-up city entry put first in mCityList so that position 0 of the city stage selects the
	 * whole province.
	 */
	private City mWholePro;
	private Context mContext;

	private TextView mTxtFromCity;
	private TextView mTxtToCity;
	private Province mCurrToPro;// 当前选择的目的地省份
	private City mCurrToCity;// 当前选择的目的地城市
	private ImageView imgChangeCity;
	public PullToRefreshListView mListView;
	private TaskIndexAdapter mAdapter;
	@ViewInject(R.id.tv_city_title)
	private TextView tvCityTitle;
	/**
	 * Static so other code can read it; loadAuthStateInfo overwrites it with the server's
	 * auth_state, or with "0" when the stored user_id is "0".
	 */
	public static String AUTH_STATE = "审核通过";
	@ViewInject(R.id.stopVoice)
	private TextView stopVoice;// 关闭听单
	public LocationManager lm;// 位置服务

	@ViewInject(R.id.tv_back)
	private TextView tvBack;

	/**
	 * Kept so a later first-page load can set the old task's flag to false before it starts a new
	 * one.
	 */
	private MyTimerTask myTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_order);
		mContext = getApplicationContext();
		ShareUtils.initConfig(this);
		mProList = new ArrayList<Province>();
		Province quanguo = new Province();
		quanguo.setProvinceName("全国");
		mProList.add(quanguo);
		mProList.addAll(CityUtil.getCities(mContext));

		mCityList = new ArrayList<City>();
		mWholePro = new City();
		mWholePro.setCityName("全省");

		mProvinceAdapter = new ProvinceAdapter(mProList, getApplicationContext());
		mCityAdapter = new CityAdapter(mCityList, mContext);
		// initView has to run after the lists and adapters above exist, because it ends by calling
		// initCity and initData.
		initView();
	}

	private void initView() {
		// Fills the @ViewInject fields (stopVoice, mGridView, tvCityTitle, tvBack); it must come
		// before any of them is used below.
		ViewUtils.inject(this);
		// The preference defaults to true, and the button shows the action a tap will take, so
		// "关闭听单" appears while listening is on.
		boolean openVoice = SpUtil.getBoolean("openVoice", true);
		stopVoice.setText(openVoice ? "关闭听单" : "打开听单");
		stopVoice.setBackgroundResource(openVoice ? R.drawable.receiveorder_closevoice : R.drawable.openvoice);

		mTop = (LinearLayout) findViewById(R.id.ll_top);
		userCenter = (ImageView) findViewById(R.id.left_btn);
		title = (TextView) findViewById(R.id.title);
		title_img = (ImageView) findViewById(R.id.title_line);
		title_img.setBackgroundResource(R.drawable.common_title_line);
		title.setText("接单");
		userCenter.setOnClickListener(this);

		llSelectCity = (LinearLayout) findViewById(R.id.ll_select_city);

		mTxtFromCity = (TextView) findViewById(R.id.txt_fromcity);
		mTxtToCity = (TextView) findViewById(R.id.txt_tocity1);
		imgChangeCity = (ImageView) findViewById(R.id.img_changecity);
		mTxtFromCity.setOnClickListener(this);
		mTxtToCity.setOnClickListener(this);
		imgChangeCity.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		stopVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The toggle reads the stored preference, not the button text, so the label and
				// background always follow the saved value.
				if (SpUtil.getBoolean("openVoice", true)) {
					SpUtil.putBoolean("openVoice", false);
					v.setBackgroundResource(R.drawable.openvoice);
					((TextView) v).setText("打开听单");
					com.dorvozo.freight.utils.ToastUtils.showLongToast("您已关闭听单");
				} else {
					SpUtil.putBoolean("openVoice", true);
					v.setBackgroundResource(R.drawable.receiveorder_closevoice);
					((TextView) v).setText("关闭听单");
					com.dorvozo.freight.utils.ToastUtils.showLongToast("您已打开听单");
				}

			}
		});

		mListView = (PullToRefreshListView) findViewById(R.id.index_list);

		// The arguments (false, true) pick only the end, pull-up, loading layout, so these labels
		// don't change the pull-down header.
		ILoadingLayout loadingLayout = mListView.getLoadingLayoutProxy(false, true);
		loadingLayout.setPullLabel("上拉加载更多...");

		loadingLayout.setReleaseLabel("放开以加载更多");

		// Setting the on refresh listener for the Pull-to-Refresh ListView
		mListView.setOnRefreshListener(onRefreshListener);
		// The adapter receives mOrderList itself, so the in-place clear and addAll calls below
		// followed by notifyDataSetChanged are what update the list view.
		mAdapter = new TaskIndexAdapter(this, mOrderList, mListView);

		mListView.setAdapter(mAdapter);
		currPageNum = 1;
		initCity();

		initData();
	}

	/**
	 * Restores the saved filter. For example, stored currFromPro 5 with currFromCity -1 gives an
	 * origin province with no city, and the label shows that province's name.
	 */
	private void initCity() {

		// 当前城市id
		int currFromCityId = SpUtil.getInt("currFromCity", -1);
		int currFromProId = SpUtil.getInt("currFromPro", -1);
		int currToCityId = SpUtil.getInt("currToCity", -1);
		int currToProId = SpUtil.getInt("currToPro", -1);

		mCurrFromCity = currFromCityId == -1 ? null : CityUtil.getCityById(mContext, currFromCityId);
		mCurrFromPro = currFromProId == -1 ? null : CityUtil.getProvinceById(mContext, currFromProId);
		mCurrToCity = currToCityId == -1 ? null : CityUtil.getCityById(mContext, currToCityId);
		mCurrToPro = currToProId == -1 ? null : CityUtil.getProvinceById(mContext, currToProId);

		// Only when all four keys are -1 does the application's current city become the origin; it
		// is not written back to SpUtil here, and if it is null the label falls back to "全国".
		if (mCurrFromCity == null && mCurrFromPro == null && mCurrToCity == null && mCurrToPro == null) {
			mCurrFromCity = ((DriverApplication) getApplication()).getCurrentCity();
		}
		// Labels prefer the city, then the province, then "全国"; onClick uses the same order after
		// a swap.
		if (mCurrFromCity == null) {
			mTxtFromCity.setText(mCurrFromPro == null ? "全国" : mCurrFromPro.getProvinceName());
		} else {
			mTxtFromCity.setText(mCurrFromCity.getCityName());
		}
		if (mCurrToCity == null) {
			mTxtToCity.setText(mCurrToPro == null ? "全国" : mCurrToPro.getProvinceName());
		} else {
			mTxtToCity.setText(mCurrToCity.getCityName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 访问认证信息api
	 */
	private void loadAuthStateInfo() {
		// A stored user_id of "0" is treated as no user, so no request is sent and AUTH_STATE
		// becomes "0".
		String User_id = SpUtil.getString("user_id", "");
		if (!User_id.equals("0")) {
			final String Access_token = SpUtil.getString("access_token", "");
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", User_id);
			params.addBodyParameter("access_token", Access_token);
			Log.i("auth_state", User_id + "User_id");
			new AndroidHttpUtils(this, Contants.AUTH_STATUS, params, HttpRequest.HttpMethod.POST, new AndroidHttpUtils.HttpCallBack() {

				@Override
				public void onSuccess(RpcResult rpcResult) {
					AUTH_STATE = rpcResult.getObject("auth_state").toString();
					Log.i("auth_state", AUTH_STATE + "AUTH_STATE");
				}
			}).doRequest(true);
		} else {
			AUTH_STATE = "0";
		}
	}

	/**
	 * The next page to request; an empty or failed pull-up leaves it unchanged, so the next
	 * pull-up asks for the same page again.
	 */
	public int currPageNum = 1;
	/**
	 * Shared by reference with mAdapter and with the MyTimerTask started in initData.
	 */
	List<Order> mOrderList = new ArrayList<Order>();

	/**
	 * 请求数据
	 */
	private void initData() {

		// Page size is fixed at 10, and the credentials come from SpUtil on every call, so a newly
		// stored token is used on the next load.
		String user_id = SpUtil.getString("user_id", "");
		String access_token = SpUtil.getString("access_token", "");
		String url = Contants.CONTRACTS_LIST;
		HttpData httpData = new HttpData(this);
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("user_id", user_id);
		mapParams.put("access_token", access_token);
		mapParams.put("page_num", currPageNum + "");
		mapParams.put("page_size", "10");
		// Each side sends only the levels that are chosen and puts null for the rest; an origin of
		// province 5 with no city sends send_province_id "5" and send_city_id null.
		mapParams.put("send_city_id", mCurrFromCity == null ? null : mCurrFromCity.getCityId() + "");
		mapParams.put("receive_city_id", mCurrToCity == null ? null : mCurrToCity.getCityId() + "");
		mapParams.put("send_province_id", mCurrFromPro == null ? null : mCurrFromPro.getProvinceId() + "");
		mapParams.put("receive_province_id", mCurrToPro == null ? null : mCurrToPro.getProvinceId() + "");
		httpData.initRequest(HttpRequest.HttpMethod.POST, url, new HttpBase.HttpCallBack() {

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(RpcResult rpcResult) {

				// The indicator is closed first on success whatever the result code, and onFailure
				// and onError do the same, so no path leaves it spinning.
				new FinishRefresh().execute();
				try {
					// A negative code is shown as a toast and the list stays as it was.
					if (rpcResult.getCode() < 0) {
						com.dorvozo.freight.utils.ToastUtils.showToast(rpcResult.getMessage());
					} else {
						JSONArray data = new JSONArray(rpcResult.getDatabody().get("data").toString());
						// The branch depends on the page and on whether the page is empty. With
						// currPageNum 1 and 0 items the list is cleared. With currPageNum 3 and 0
						// items the list stays and the counter stays at 3.
						if (currPageNum == 1 && data.length() == 0) {
							mOrderList.clear();
							mAdapter.notifyDataSetChanged();
							com.dorvozo.freight.utils.ToastUtils.showToast("没有数据！");

						} else if (currPageNum > 1 && data.length() == 0) {
							com.dorvozo.freight.utils.ToastUtils.showToast("没有数据！");

						} else if (currPageNum > 1 && data.length() > 0) {

							List<Order> subOrder = JsonArr2Bean(data);
							mOrderList.addAll(subOrder);
							mAdapter.notifyDataSetChanged();
							// The counter moves only after items arrive, for example from 2 to 3
							// once page 2 has been appended.
							currPageNum++;
						} else if (currPageNum == 1 && data.length() > 0) {
							// 上拉和下拉
							mListView.setMode(PullToRefreshBase.Mode.BOTH);
							// Page 1 replaces the list rather than appending, and the mode switch
							// above turns on pull-up loading once a first page has data.
							List<Order> subOrder = JsonArr2Bean(data);
							mOrderList.clear();
							mOrderList.addAll(subOrder);
							mAdapter.notifyDataSetChanged();

							// Each non-empty page 1 starts a new thread over the shared
							// mOrderList, the list view and the adapter; the one a reload
							// replaces is stopped first.
							if (myTimerTask != null) {
								myTimerTask.flag = false;
							}
							myTimerTask = new MyTimerTask(mOrderList, mListView, mAdapter);
							myTimerTask.flag = true;
							Thread thread = new Thread(myTimerTask);
							thread.start();

							// After page 1 the counter becomes 2, so the next pull-up asks for
							// page 2.
							currPageNum++;
						}

					}

				} catch (JSONException e) {
					// Malformed data only prints the trace; the list is untouched, and the
					// indicator was already closed above.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(msg);

				new FinishRefresh().execute();
			}

			@Override
			public void onError(RpcResult rpcResult) {
				new FinishRefresh().execute();
			}
		});
		// The stored login_status flag is passed as the second argument.
		httpData.doSend(mapParams, SpUtil.getBoolean("login_status", false));

	}

	/**
	 * OnRefreshListener2 gives separate callbacks: pull-down reloads from page 1 and pull-up
	 * fetches currPageNum.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (NetworkHelper.isNetworkConnected(mContext)) {
				// The list is emptied at once, before the reply comes, and is then refilled by the
				// page-1 branch of initData.
				mOrderList.clear();// 保存的数据也清除
				mAdapter.notifyDataSetChanged();
				currPageNum = 1;
				initData();
			} else {
				// With no network no request is sent, so FinishRefresh is the only thing that ends
				// the pull gesture.
				ToastUtils.showToast("网络连接失败");
				new FinishRefresh().execute();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (NetworkHelper.isNetworkConnected(mContext)) {
				initData();
			} else {
				ToastUtils.showToast("网络连接失败");
				new FinishRefresh().execute();
			}

		}
	};

	/**
	 * The background step does nothing; onPostExecute runs on the main thread once the current
	 * callback has returned, so onRefreshComplete always runs on the UI thread.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();
		}

	}

	@SuppressWarnings("deprecation")
	private void selectCity(final boolean isLeft) {
		llSelectCity.setVisibility(View.VISIBLE);

		mGridView.setAdapter(mProvinceAdapter);
		mGridView.setTag(true);// 以标签是否是省份来判断

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is "全国" in the province stage and "全省" in the city stage, and the
				// grid tag tells the two apart.
				if (position == 0) {// 点击全国、全省
					if ((Boolean) mGridView.getTag()) {// 点击全国的情况
						if (isLeft) {
							mTxtFromCity.setText("全国");
							mCurrFromCity = null;
							mCurrFromPro = null;
							SpUtil.putInt("currFromCity", -1);
							SpUtil.putInt("currFromPro", -1);
						} else {
							mTxtToCity.setText("全国");
							mCurrToCity = null;
							mCurrToPro = null;
							SpUtil.putInt("currToCity", -1);
							SpUtil.putInt("currToPro", -1);
						}
						llSelectCity.setVisibility(View.GONE);// 隐藏布局
					} else {// 点击全省的情况
						// For the whole province the city is cleared to -1, and the province comes
						// from mCurrPro, which was set when the province was tapped.
						if (isLeft) {
							mCurrFromCity = null;
							mCurrFromPro = mCurrPro;
							SpUtil.putInt("currFromCity", -1);
							SpUtil.putInt("currFromPro", mCurrFromPro.getProvinceId());
							mTxtFromCity.setText(mCurrFromPro.getProvinceName());
						} else {
							mCurrToCity = null;
							mCurrToPro = mCurrPro;
							SpUtil.putInt("currToCity", -1);
							SpUtil.putInt("currToPro", mCurrToPro.getProvinceId());
							mTxtToCity.setText(mCurrToPro.getProvinceName());
						}
					}
					// Every finished choice empties the city list, hides the picker and reloads
					// from page 1 with the new filter.
					mCityList.clear();
					llSelectCity.setVisibility(View.GONE);// 隐藏布局
					currPageNum = 1;
					initData();
					return;
				}

				if ((Boolean) mGridView.getTag()) {// 改变标签是显示省还是城市的情况

					// Remembered for the city stage, where both "全省" and a city pick take their
					// province from it.
					mCurrPro = mProList.get(position);
					List<City> cityList = mCurrPro.getCitys();
					// A province with a single city selects that city at once, with no city stage.
					if (cityList.size() == 1) {// 只有一个城市的情况
						if (isLeft) {
							mCurrFromPro = mCurrPro;
							mCurrFromCity = cityList.get(0);
							mTxtFromCity.setText(mCurrFromCity.getCityName());

							SpUtil.putInt("currFromPro", mCurrFromPro.getProvinceId());
							SpUtil.putInt("currFromCity", mCurrFromCity.getCityId());
						} else {
							mCurrToPro = mCurrPro;
							mCurrToCity = cityList.get(0);
							mTxtToCity.setText(mCurrToCity.getCityName());

							SpUtil.putInt("currToPro", mCurrToPro.getProvinceId());
							SpUtil.putInt("currToCity", mCurrToCity.getCityId());
						}
						mCityList.clear();
						llSelectCity.setVisibility(View.GONE);// 隐藏布局
						currPageNum = 1;
						initData();
					} else {
						// With several cities, "全省" is put before them, so a province with 11
						// cities gives 12 cells, and position 3 is the city at index 2 of
						// cityList.
						tvCityTitle.setText(mCurrPro.getProvinceName());
						mCityList.add(mWholePro);// 加上一个全省
						mCityList.addAll(cityList);
						mGridView.setAdapter(mCityAdapter);
						mGridView.setTag(false);// 改变标签
					}

				} else {
					// The tag goes back to provinces before the pick is stored, so the next open
					// and tv_back treat the grid as being in the province stage.
					mGridView.setTag(true);// 改变标签
					// 选择城市
					String selectCityText = mCityList.get(position).getCityName();
					if (isLeft) {
						mCurrFromPro = mCurrPro;
						mTxtFromCity.setText(selectCityText);
						mCurrFromCity = mCityList.get(position);
						SpUtil.putInt("currFromPro", mCurrFromPro.getProvinceId());
						SpUtil.putInt("currFromCity", mCurrFromCity.getCityId());
					} else {
						mCurrToPro = mCurrPro;
						mTxtToCity.setText(selectCityText);
						mCurrToCity = mCityList.get(position);
						SpUtil.putInt("currToPro", mCurrToPro.getProvinceId());
						SpUtil.putInt("currToCity", mCurrToCity.getCityId());
					}
					mCityList.clear();
					llSelectCity.setVisibility(View.GONE);// 隐藏布局
					currPageNum = 1;
					initData();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.img_changecity:
			// The city and province fields are swapped as pairs, so an origin city paired with a
			// "全国" destination becomes a "全国" origin with that city as destination.
			City temp = mCurrFromCity;
			mCurrFromCity = mCurrToCity;
			mCurrToCity = temp;

			Province tempProvince = mCurrFromPro;
			mCurrFromPro = mCurrToPro;
			mCurrToPro = tempProvince;

			if (mCurrFromCity != null) {
				mTxtFromCity.setText(mCurrFromCity.getCityName());
			} else if (mCurrFromPro != null) {
				mTxtFromCity.setText(mCurrFromPro.getProvinceName());
			} else {
				mTxtFromCity.setText("全国");
			}

			if (mCurrToCity != null) {
				mTxtToCity.setText(mCurrToCity.getCityName());
			} else if (mCurrToPro != null) {
				mTxtToCity.setText(mCurrToPro.getProvinceName());
			} else {
				mTxtToCity.setText("全国");
			}

			// A null side is saved as -1, the value initCity reads as no selection.
			SpUtil.putInt("currFromPro", mCurrFromPro == null ? -1 : mCurrFromPro.getProvinceId());
			SpUtil.putInt("currFromCity", mCurrFromCity == null ? -1 : mCurrFromCity.getCityId());

			SpUtil.putInt("currToPro", mCurrToPro == null ? -1 : mCurrToPro.getProvinceId());
			SpUtil.putInt("currToCity", mCurrToCity == null ? -1 : mCurrToCity.getCityId());

			currPageNum = 1;
			initData();
			break;
		case R.id.txt_fromcity:
			// Tapping either label closes an open picker instead of opening a second one, and
			// closing it empties mCityList so a half-finished city stage doesn't carry over.
			if (llSelectCity.isShown()) {
				llSelectCity.setVisibility(View.GONE);
				mCityList.clear();
			} else {
				selectCity(true);
			}
			break;
		case R.id.txt_tocity1:
			if (llSelectCity.isShown()) {
				llSelectCity.setVisibility(View.GONE);
				mCityList.clear();
			} else {
				selectCity(false);
			}
			break;
		case R.id.tv_back:
			// In the province stage back closes the picker, and in the city stage it returns to
			// the province grid and resets the title to "全国".
			if ((Boolean) mGridView.getTag()) {// 改变标签是显示省还是城市的情况
				if (llSelectCity.isShown()) {
					llSelectCity.setVisibility(View.GONE);
				}
			} else {
				mCityList.clear();
				mGridView.setAdapter(mProvinceAdapter);
				tvCityTitle.setText("全国");
				mGridView.setTag(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * JSONArray-->List<Order>
	 */

	private List<Order> JsonArr2Bean(JSONArray response) throws JSONException {
		// optString, optInt and optLong return defaults ("" or 0) for missing keys, so only
		// getJSONObject can throw here. The route fields join province and city text, so a missing
		// city leaves just the province.
		List<Order> subOrders = new ArrayList<Order>();
		int size = response.length();
		for (int i = 0; i < size; i++) {
			Order order = new Order();
			JSONObject obj = response.getJSONObject(i);

			order.setContractId(obj.optString("contract_num"));
			order.setGoods_type(obj.optString("cargo_name"));
			order.setCreateTime(obj.optString("create_time"));
			order.setFrom_address(obj.optString("send_address"));
			order.setTo_address(obj.optString("receive_address"));
			order.setFrom_city(obj.optString("send_province") + obj.optString("send_city"));
			order.setTo_city(obj.optString("receive_province") + obj.optString("receive_city"));
			order.setWeight(obj.optString("weight"));
			order.setLoadingDate(obj.optString("app_load_date"));
			order.setLoadingTime(obj.optString("app_load_time"));
			order.setDownloadingTime(obj.optString("app_unload_time"));
			order.setDeadline(obj.optLong("priority_time"));
			// Every carriage return and line feed is removed, so "a\r\nb" becomes "ab".
			order.setRemark(obj.optString("remark").replaceAll("\r|\n", ""));
			order.setUnitPrice(obj.optString("unit_freight"));
			order.setRemainingTime(obj.optInt("remian_time"));
			order.setUnitWeight(obj.optString("unit_weight"));
			order.setCoal_price(obj.optString("coal_price"));
			order.setTruck_size(obj.optString("car_length_str"));
			order.setTruck_type(obj.optString("model_str"));
			order.setLoadingFreight(obj.optString("load_cost"));
			order.setUploadingFreight(obj.optString("unload_cost"));
			order.setLoss(obj.optString("loss"));

			Shipper shipper = new Shipper();
			shipper.setShipper_usr_img(obj.optString("shipper_img"));
			shipper.setShipper_phone(obj.optString("shipper_mobile"));
			shipper.setShipper_name(obj.optString("shipper_name"));
			shipper.setShipperRatingbar(obj.optInt("shipper_level"));
			shipper.setSenderName(obj.optString("send_user_name"));
			shipper.setSenderPhone(obj.optString("send_user_mobile"));
			shipper.setSendertel(obj.optString("send_user_tel"));
			shipper.setAccepterName(obj.optString("receive_user_name"));
			shipper.setAccepterPhone(obj.optString("receive_user_mobile"));
			shipper.setAcceptel(obj.optString("receive_user_tel"));
			order.setShipper(shipper);

			// Each new Order is filled in full before it is added, so the caller gets complete
			// Orders in the same order as the JSON array.
			order.setDeal_available_num(obj.optString("delivery_size"));
			order.setTotal_order_num(obj.optString("total_order_num"));

			subOrders.add(order);
		}
		return subOrders;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reloads page 1, whatever the request code; any other result leaves the
		// list as it is.
		if (resultCode == RESULT_OK) {
			if (NetworkHelper.isNetworkConnected(mContext)) {
				currPageNum = 1;
				initData();
			} else {
				ToastUtils.showToast("网络连接失败");
				new FinishRefresh().execute();
			}
		}
	};
}
