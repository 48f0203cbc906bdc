package com.dorvozo.freight.driver.other;

/**
 * Wheel adapter. wheel 的适配器 接口
 */
public interface WheelAdapter {
	
    /** 
     * Gets items count
     * @return the count of wheel items 
     * 得到 wheel 条目的个数
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * 
     * @param index the item index
     * @return the wheel item text
     * 依据角标得到 wheel 条目中的内容
     */
    public String getItem(int index);
    
    /**
     * Gets maximum item length.
     * 
     * @return the maximum item length
     * 得到最长条目的长度
     */
    public int getMaximumLength();
}
