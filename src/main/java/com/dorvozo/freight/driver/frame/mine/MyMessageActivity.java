/*
 * Shows the user's messages in three tabs (order, system and auth), each with its own list and
 * adapter, filled page by page from the same message endpoint. messageType records the tab on
 * screen. A tab click sets it, resets the page to 1, puts that tab's adapter on the list and loads
 * page 1. A pull down reloads page 1, a pull up asks for the next page, and each answer fills only
 * its own tab's list. The edit button switches the shown adapter in and out of edit mode, and
 * state copies that mode so each load can apply it again. Every onResume looks the views up again
 * and rebuilds the adapters, so initView must run before initListener.
 */
package com.dorvozo.freight.driver.frame.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.adapter.MyMessageAdapter;
import com.dorvozo.freight.driver.activity.taskDetail.TaskDetailActivity;
import com.dorvozo.freight.driver.bean.MessageBean;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessageActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView mListView;
	/**
	 * The three adapters each wrap the list of the same tab below; they are created again in
	 * initView on every resume.
	 */
	private MyMessageAdapter adapter_order;
	private MyMessageAdapter adapter_sys;
	private MyMessageAdapter adapter_auth;
	
	private HttpData httpData;
	private TextView title;
	private TextView left_btn;
	private TextView right_edit;
	public TextView tabOrder;
	public TextView tabSystem;
	public TextView tabAuth;
	/**
	 * One-based page asked for by the next load; pages hold 10 rows, so page 3 covers rows 21 to
	 * 30.
	 */
	private int currPageNum = 1;
	
	List<MessageBean> messageBeans_order = new ArrayList<MessageBean>();
	List<MessageBean> messageBeans_sys = new ArrayList<MessageBean>();
	List<MessageBean> messageBeans_auth = new ArrayList<MessageBean>();
	/**
	 * Must equal one of the three type strings sent to the server; the tab checks in the callbacks
	 * and the edit button compare against it.
	 */
	private String messageType = "";
	/**
	 * True while the shown tab is in edit mode; onClick and the edit button keep it equal to the
	 * shown adapter's flag.
	 */
	private boolean state = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		ViewUtils.inject(this);
		// Set before initView, whose first underline check reads it.
		messageType = "PC_ORDER_MSG";
	}
	@Override
	protected void onResume() {
		super.onResume();
		initView();
		initListener();
	}
	
	/**
	 * Both pulls load for whichever tab messageType names, using the page number they set just
	 * before.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> OnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			currPageNum = 1;
			if(messageType.equals("PC_AUTH_MSG")){
				initData_auth();
			}else if(messageType.equals("PC_ORDER_MSG")){
				initData_order();
			}else{
				initData_sys();
			}
			new FinishRefresh().execute();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Goes up even when the last page came back empty, so repeated pulls keep asking for
			// later pages.
			currPageNum = currPageNum + 1;
			if(messageType.equals("PC_AUTH_MSG")){
				initData_auth();
			}else if(messageType.equals("PC_ORDER_MSG")){
				initData_order();
			}else{
				initData_sys();
			}
			new FinishRefresh().execute();
		}

	};
	
	/**
	 * The empty background step defers onRefreshComplete to a later pass on the UI thread instead
	 * of calling it inside the refresh callback; it does not wait for the HTTP answer.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();
		}

	}
	
/**
 * Loads one page of auth messages for the stored user; the user id and token fall back to empty
 * strings when nothing is stored.
 */
private void initData_auth(){

		String userId = SpUtil.getString("user_id", "");
		String access_token = SpUtil.getString("access_token",
				"");


		// Each load makes a new HttpData and replaces the field, so the field holds only the
		// latest request.
		httpData = new HttpData(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", access_token);
		params.put("message_type", "PC_AUTH_MSG");
		params.put("page_size", "10");
		// Captured as a final copy so the callback uses the page this request asked for, even if
		// currPageNum changes before the answer.
		final int pageNum = currPageNum;
		params.put("page_num", currPageNum + "");
		
		
		httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.USER_MESSAGE,
				new HttpBase.HttpCallBack() {
					@Override
					public void onSuccess(RpcResult rpcResult) {
						List<Map<String, Object>> databodies = rpcResult.getDatabodies();
						
						// Only page 1 replaces the list; later pages append. The page is the one
						// the request was sent for, whatever pulls came since.
						if(pageNum == 1){
							messageBeans_auth.clear();
						}
						MessageBean messageBean = null;
						for (Map<String, Object> databody : databodies) {
							// Each databody needs all six keys with non-null values; a missing one
							// makes toString throw, and the rows after it are not added.
							messageBean = new MessageBean(
									databody.get("message_createTime").toString(), 
									databody.get("message_content").toString(),
									databody.get("_id").toString(),
									databody.get("message_contractId").toString(),
									databody.get("message_ordrerId").toString(),
									databody.get("message_read").toString()
									);
							messageBeans_auth.add(messageBean);
						}
						// a late answer for a tab no longer shown fills only its own list
						if(!messageType.equals("PC_AUTH_MSG")){
							return;
						}
						// The adapter gets the current edit mode again, and the button text is set
						// to match it.
						adapter_auth.setFlag(state);
						if(state){
							right_edit.setText("完成");
						}else{
							right_edit.setText("编辑");
						}
						adapter_auth.notifyDataSetChanged();
						// Only order messages open a detail, so the listener is cleared here;
						// otherwise a click would index the order list with this tab's position.
						mListView.setOnItemClickListener(null);
					}

					@Override
					public void onFailure(HttpException exception, String message) {

					}

					@Override
					public void onError(RpcResult rpcResult) {
						

					}

				});
		
		httpData.doSend(params, true);
	}
	/**
	 * Same request as the auth load, for order messages; after the tab check, tapping a row opens
	 * that order's task detail.
	 */
	private void initData_order(){
		
		String userId = SpUtil.getString("user_id", "");
		String access_token = SpUtil.getString("access_token",
				"");
		
		
		httpData = new HttpData(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("access_token", access_token);
		params.put("message_type", "PC_ORDER_MSG");
		params.put("page_size", "10");
		final int pageNum = currPageNum;
		params.put("page_num", currPageNum + "");
		
		
		httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.USER_MESSAGE,
				new HttpBase.HttpCallBack() {
					@Override
					public void onSuccess(RpcResult rpcResult) {
						List<Map<String, Object>> databodies = rpcResult.getDatabodies();
						
						if(pageNum == 1){
							messageBeans_order.clear();
						}
						MessageBean messageBean = null;
						for (Map<String, Object> databody : databodies) {
							messageBean = new MessageBean(
									databody.get("message_createTime").toString(), 
									databody.get("message_content").toString(),
									databody.get("_id").toString(),
									databody.get("message_contractId").toString(),
									databody.get("message_ordrerId").toString(),
									databody.get("message_read").toString()
									);
							messageBeans_order.add(messageBean);
						}
						// Logs the id and read flag of every order message held, not only the ones
						// just loaded.
						for(MessageBean m:messageBeans_order){
							Log.d("MyMessageActivity", "订单消息：消息id"+m.getId()+"消息可读状态"+m.isMessage_read());
						}
						// a late answer for a tab no longer shown fills only its own list
						if(!messageType.equals("PC_ORDER_MSG")){
							return;
						}
						adapter_order.setFlag(state);
						if(state){
							right_edit.setText("完成");
						}else{
							right_edit.setText("编辑");
						}
						adapter_order.notifyDataSetChanged();
						// A new listener is attached on each successful order load while this tab
						// is shown.
						mListView.setOnItemClickListener(new OnMessageItemClickListener_order());
					}
					
					@Override
					public void onFailure(HttpException exception, String message) {
						
					}
					
					@Override
					public void onError(RpcResult rpcResult) {
						
						
					}
					
				});
		
		httpData.doSend(params, true);
	}
/**
 * Same request as the auth load, for system messages; its rows get no click listener.
 */
private void initData_sys(){
			
			String userId = SpUtil.getString("user_id", "");
			String access_token = SpUtil.getString("access_token",
					"");
			
			
			httpData = new HttpData(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", userId);
			params.put("access_token", access_token);
			params.put("message_type", "PC_SYSTEM_MSG");
			params.put("page_size", "10");
			final int pageNum = currPageNum;
			params.put("page_num", currPageNum + "");
			
			
			httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.USER_MESSAGE,
					new HttpBase.HttpCallBack() {
						@Override
						public void onSuccess(RpcResult rpcResult) {
							List<Map<String, Object>> databodies = rpcResult.getDatabodies();
							
							if(pageNum == 1){
								messageBeans_sys.clear();
							}
							MessageBean messageBean = null;
							for (Map<String, Object> databody : databodies) {
								messageBean = new MessageBean(
										databody.get("message_createTime").toString(), 
										databody.get("message_content").toString(),
										databody.get("_id").toString(),
										databody.get("message_contractId").toString(),
										databody.get("message_ordrerId").toString(),
										databody.get("message_read").toString()
										);
								messageBeans_sys.add(messageBean);
							}
							// a late answer for a tab no longer shown fills only its own list
							if(!messageType.equals("PC_SYSTEM_MSG")){
								return;
							}
							adapter_sys.setFlag(state);
							if(state){
								right_edit.setText("完成");
							}else{
								right_edit.setText("编辑");
							}
							
							adapter_sys.notifyDataSetChanged();
							mListView.setOnItemClickListener(null);
						}
						
						@Override
						public void onFailure(HttpException exception, String message) {
							
						}
						
						@Override
						public void onError(RpcResult rpcResult) {
							
							
						}
						
					});
			
			httpData.doSend(params, true);
		}
	private void initListener() {
		// BOTH turns on both the pull-down and the pull-up refresh.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(OnRefreshListener);
		// The arguments pick only the end (pull-up) loading layout, so these labels change the
		// pull-up text and the pull-down keeps the library's own.
		ILoadingLayout loadingLayout = mListView.getLoadingLayoutProxy(false, true);
		loadingLayout.setPullLabel("上拉加载更多...");
    	loadingLayout.setReleaseLabel("放开以加载更多");
		tabOrder.setOnClickListener(this);
		tabSystem.setOnClickListener(this);
		tabAuth.setOnClickListener(this);
		left_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// On the shown tab, a press in edit mode deletes through the adapter and leaves edit mode;
		// otherwise it enters edit mode. The button text and state follow either way.
		right_edit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(messageType.equals("PC_ORDER_MSG")){
					if(adapter_order.isFlag()){
						adapter_order.deleteMessage();
						right_edit.setText("编辑");
						adapter_order.setFlag(false);
						state = false;
					}else{
						adapter_order.setFlag(true);
						right_edit.setText("完成");
						state = true;
					}
				}else if(messageType.equals("PC_SYSTEM_MSG")){
					if(adapter_sys.isFlag()){
						adapter_sys.deleteMessage();
						right_edit.setText("编辑");
						adapter_sys.setFlag(false);
						state = false;
					}else{
						adapter_sys.setFlag(true);
						right_edit.setText("完成");
						state = true;
					}
				}else if(messageType.equals("PC_AUTH_MSG")){
					if(adapter_auth.isFlag()){
						adapter_auth.deleteMessage();
						adapter_auth.setFlag(false);
						right_edit.setText("编辑");
						state = false;
					}else{
						adapter_auth.setFlag(true);
						right_edit.setText("完成");
						state = true;
					}
				}
				// All three adapters are told to redraw, though only the shown one changed.
				adapter_order.notifyDataSetChanged();
				adapter_auth.notifyDataSetChanged();
				adapter_sys.notifyDataSetChanged();
			}
			
		});
		
	}
	/**
	 * Looks up every view again on each resume and underlines the order tab.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("我的消息");
		left_btn = (TextView) findViewById(R.id.left_btn);
		right_edit = (TextView) findViewById(R.id.right_edit);
		tabOrder = (TextView) findViewById(R.id.one1);
		tabSystem = (TextView) findViewById(R.id.two2);
		tabAuth = (TextView) findViewById(R.id.three3);
		
		Drawable drawable1 = getResources().getDrawable(R.drawable.tasklist_tab_bottomline);
		// setCompoundDrawables draws a drawable at its own bounds, so the bounds must be set first
		// or the underline has no size.
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
		if(messageType.equals("PC_ORDER_MSG")){
			tabOrder.setCompoundDrawables(null, null, null, drawable1);
		}
		
		
		
		// New adapters wrap the same three lists, so rows loaded earlier are kept and page 1 then
		// reloads the order list.
		mListView = (PullToRefreshListView) findViewById(R.id.list);
		adapter_order = new MyMessageAdapter(this, messageBeans_order);
		adapter_sys = new MyMessageAdapter(this, messageBeans_sys);
		adapter_auth = new MyMessageAdapter(this, messageBeans_auth);
		// back on the order tab as a whole (type, styling, adapter), not only its list
		onClick(tabOrder);
		
	}
	/**
	 * Each tab case underlines and colours its tab and clears the other two, and copies that tab's
	 * adapter flag into state and the button text. It resets the page to 1 and sets messageType
	 * before the load, so the answer passes its tab check, and puts the tab's adapter on the list
	 * before loading page 1.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.one1:	
			Drawable drawable1 = getResources().getDrawable(R.drawable.tasklist_tab_bottomline);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
			tabOrder.setCompoundDrawables(null, null, null, drawable1);
			tabOrder.setTextColor(getResources().getColor(R.color.tasklist_titlefont_press));
			tabSystem.setTextColor(getResources().getColor(R.color.tasklist_titlefont_default));
			tabSystem.setCompoundDrawables(null, null, null, null);
			tabAuth.setTextColor(getResources().getColor(R.color.tasklist_titlefont_default));
			tabAuth.setCompoundDrawables(null, null, null, null);
			if(adapter_order.isFlag()){
				state = true;
				right_edit.setText("完成");
			}else{
				state = false;
				right_edit.setText("编辑");
			}
			currPageNum = 1;
			messageType = "PC_ORDER_MSG";
			mListView.setAdapter(adapter_order);
			initData_order();
			break;
		case R.id.two2:
			Drawable drawable2 = getResources().getDrawable(R.drawable.tasklist_tab_bottomline);
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
			tabSystem.setCompoundDrawables(null, null, null, drawable2);
			tabSystem.setTextColor(getResources().getColor(R.color.tasklist_titlefont_press));
			tabOrder.setTextColor(getResources().getColor(R.color.tasklist_titlefont_default));
			tabOrder.setCompoundDrawables(null, null, null, null);
			tabAuth.setTextColor(getResources().getColor(R.color.tasklist_titlefont_default));
			tabAuth.setCompoundDrawables(null, null, null, null);
			
			if(adapter_sys.isFlag()){
				right_edit.setText("完成");
				state = true;
			}else{
				right_edit.setText("编辑");
				state = false;
			}
			messageType = "PC_SYSTEM_MSG";
			currPageNum = 1;
			mListView.setAdapter(adapter_sys);
			initData_sys();
			break;
		case R.id.three3:
			Drawable drawable3 = getResources().getDrawable(R.drawable.tasklist_tab_bottomline);
			drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),drawable3.getMinimumHeight());
			tabAuth.setCompoundDrawables(null, null, null, drawable3);
			tabAuth.setTextColor(getResources().getColor(R.color.tasklist_titlefont_press));
			tabOrder.setTextColor(getResources().getColor(R.color.tasklist_titlefont_default));
			tabOrder.setCompoundDrawables(null, null, null, null);
			tabSystem.setTextColor(getResources().getColor(R.color.tasklist_titlefont_default));
			tabSystem.setCompoundDrawables(null, null, null, null);
			if(adapter_auth.isFlag()){
				right_edit.setText("完成");
				state = true;
			}else{
				right_edit.setText("编辑");
				state = false;
			}
			messageType = "PC_AUTH_MSG";
			currPageNum = 1;
			mListView.setAdapter(adapter_auth);
			initData_auth();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the task detail for a tapped order message; tapping the first message gives position 1
	 * and so list index 0.
	 */
	class OnMessageItemClickListener_order implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// positions include the pull-to-refresh header row
			final String message_ordrerId = messageBeans_order.get(arg2-1).getMessage_ordrerId();
			Intent in = new Intent(MyMessageActivity.this, TaskDetailActivity.class);
			in.putExtra("from", "orderForm");
			// Long.valueOf parses the string ids; an id that is not a number throws
			// NumberFormatException before the activity starts.
			in.putExtra("orderId", Long.valueOf(message_ordrerId));
			Log.d("MyMessageActivity","消息id"+messageBeans_order.get(arg2-1).getId());
			in.putExtra("message_id", Long.valueOf(messageBeans_order.get(arg2-1).getId()));
			MyMessageActivity.this.startActivity(in);
			
		}
		
	}

}
