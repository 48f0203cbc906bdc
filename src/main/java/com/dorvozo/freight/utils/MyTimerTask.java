package com.dorvozo.freight.utils;

import android.os.Handler;
import android.os.Looper;

import com.dorvozo.freight.driver.bean.Order;
import com.dorvozo.freight.driver.frame.taskIndex.TaskIndexAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * Run on its own thread: once a second, counts every listed order's priority time
 * (Order.getRemainingTime(), in seconds) down by one and redraws the list, until flag is cleared
 * or no order has time left. The orders are changed on the main thread, where the list is filled.
 */
public class MyTimerTask implements Runnable {

	/**
	 * Set this to true before the thread starts, or run returns at once. Clearing it stops further
	 * ticks.
	 */
	public volatile boolean flag;

	private List<Order> orders;
	private TaskIndexAdapter adapter;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			boolean counting = false;
			for (Order order : orders) {
				if (order.getRemainingTime() > 0) {
					order.setRemainingTime(order.getRemainingTime() - 1);
					// An order that reaches 0 on this tick is redrawn once more but no longer
					// keeps the countdown going.
					counting |= order.getRemainingTime() > 0;
				}
			}
			adapter.notifyDataSetChanged();
			if (!counting) {
				// This is cleared on the main thread; volatile lets the counting thread see the
				// change.
				flag = false;
			}
		}
	};

	/** The list view shows the orders through the adapter, which is what gets redrawn. */
	public MyTimerTask(List<Order> orders, PullToRefreshListView listView, TaskIndexAdapter adapter) {
		this.orders = orders;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		while (flag) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Interrupting the thread ends the countdown.
				return;
			}
			// The flag is checked again after the sleep, so clearing it during the sleep posts no
			// further tick.
			if (flag) {
				mainHandler.post(tick);
			}
		}
	}
}
