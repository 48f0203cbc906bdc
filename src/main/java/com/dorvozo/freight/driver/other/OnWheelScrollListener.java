package com.dorvozo.freight.driver.other;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when wheel view just has started
 * scrolling. The onScrollingFinished() method is called when scrolling finished
 * wheel 的滑动监听器 接口
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 *            开始滑动时的回调
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 *            滑动停止时的回调
	 */
	void onScrollingFinished(WheelView wheel);
}
