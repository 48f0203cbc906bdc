package com.dorvozo.freight.driver.other;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed
 * Wheel 改变监听器 接口
 */
public interface OnWheelChangedListener {

	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param oldValue
	 *            the old value of current item
	 * @param newValue
	 *            the new value of current item
	 *            wheel 值改变后的回调 接口
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
