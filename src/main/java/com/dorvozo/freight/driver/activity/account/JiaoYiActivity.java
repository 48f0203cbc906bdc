/*
 * Shows the signed-in user's paged transaction history in a pull-to-refresh list and opens a
 * detail screen for a tapped row. onCreate hands the shared mjiaoyiBeans list to the adapter, then
 * calls initListener and initData. Pulling down resets currPageNum to 1 and pulling up advances
 * it, and each pull runs initData again. initData posts the page request; its success callback
 * either replaces the rows (page 1) or appends to them, then notifies the adapter. Tapping a row
 * passes that row's id to JiaoYiMingXiXiangQing.
 */
package com.dorvozo.freight.driver.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易明细
 */
public class JiaoYiActivity extends Activity {
	private ImageView left_btn;
	private TextView title;
	/**
	 * Page number starting at 1 and sent as page_num; only a page-1 response clears the existing
	 * rows, so every later page appends.
	 */
	private int currPageNum = 1;
	private PullToRefreshListView mListView;
	/**
	 * Backing list owned here and passed by reference to the adapter, so changes made here
	 * followed by notifyDataSetChanged redraw the list.
	 */
	List<JiaoYiBean> mjiaoyiBeans = new ArrayList<JiaoYiBean>();
	private JiaoYiActivityAdapter adapterjiaoyi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoyi);
		title = (TextView) findViewById(R.id.title);
		title.setText("交易明细");
		left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter must exist before initData runs, because the success callback calls
		// notifyDataSetChanged on it.
		adapterjiaoyi = new JiaoYiActivityAdapter(JiaoYiActivity.this,
				mjiaoyiBeans);
		mListView = (PullToRefreshListView) findViewById(R.id.MyListView);
		mListView.setAdapter(adapterjiaoyi);
		initListener();
		initData();
	}

	// 下拉刷新
	PullToRefreshBase.OnRefreshListener2<ListView> OnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		// 下拉刷新时
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			currPageNum = 1;
			initData();
			// FinishRefresh does no background work, so the indicator closes as soon as it posts
			// back, independent of when the request started above answers.
			new FinishRefresh().execute();
		}

		// 上拉加载更多
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// For example, after two pull-ups from the start, page_num goes out as "3".
			currPageNum = currPageNum + 1;
			initData();
			new FinishRefresh().execute();
		}

	};

	// 完成刷新时
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, where onRefreshComplete hides the pull header or footer.
			mListView.onRefreshComplete();
		}

	}

	private void initData() {
		// Credentials are read from SpUtil on every call; empty strings are sent when nothing is
		// stored.
		String user_id = SpUtil.getString("user_id", "");
		String access_token = SpUtil.getString("access_token", "");
		HttpData http = new HttpData(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("access_token", access_token);
		// Fixed page size of 10 rows; page_num is the current counter as text.
		params.put("page_size", "10");
		params.put("page_num", currPageNum + "");
		http.initRequest(HttpRequest.HttpMethod.POST, Contants.JIAOYIMINGXI,
				new HttpBase.HttpCallBack() {

					@Override
					public void onSuccess(RpcResult rpcResult) {
						List<Map<String, Object>> databodies = rpcResult.getDatabodies();
						// A first-page response replaces the list, so a pull-down refresh does not
						// duplicate rows.
						if(currPageNum==1){
							mjiaoyiBeans.clear();
							adapterjiaoyi.notifyDataSetChanged();
						}
						if (databodies != null) {
							// Each databody must hold id, title, descript, date_str, orderno,
							// money_str and type; a missing key throws on toString, and a
							// non-numeric id throws in parseLong.
							for (Map<String, Object> databody : databodies) {
								JiaoYiBean mjiaoyiBean = new JiaoYiBean(
										Long.parseLong(databody
												.get("id").toString()),
										databody.get("title").toString(),
										databody.get("descript").toString(),
										databody.get("date_str").toString(),
										databody.get("orderno").toString(),
										databody.get("money_str").toString(),
										databody.get("type").toString());
								mjiaoyiBeans.add(mjiaoyiBean);
								adapterjiaoyi.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onError(RpcResult rpcResult) {

					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException exception,
							String message) {
					}
				});

		// Sends params to Contants.JIAOYIMINGXI; the response arrives through the callback
		// registered above.
		http.doSend(params, true);
	}

	// 初始化监听
	private void initListener() {
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(OnRefreshListener);
		// Only the footer (pull-up) labels are customised here; the header keeps its default
		// labels.
		ILoadingLayout loadingLayout = mListView.getLoadingLayoutProxy(false,
				true);
		loadingLayout.setPullLabel("上拉加载更多...");
		loadingLayout.setReleaseLabel("放开以加载更多");
		
		mListView.setOnItemClickListener(new OnJiaoYiItemClickListener());
	}

	// 交易明细列表项的点击事件
	class OnJiaoYiItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = null;
			mjiaoyiBeans.get(position-1).getType();
			intent = new Intent(JiaoYiActivity.this,JiaoYiMingXiXiangQing.class);
			// The list's header row is counted in position, so position-1 indexes mjiaoyiBeans.
			// The row id travels as a long extra named "id", which the detail screen reads with a
			// default of -1.
			intent.putExtra("id", mjiaoyiBeans.get(position-1).getId());
			startActivity(intent);
		}
	}

}
