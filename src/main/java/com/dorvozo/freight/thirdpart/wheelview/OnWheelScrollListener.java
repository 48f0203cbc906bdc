package com.dorvozo.freight.thirdpart.wheelview;

/**
 * 滚轮滚动监听器
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时
     * @param wheel 轮
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动结束时
     * @param wheel 轮
     */
    void onScrollingFinished(WheelView wheel);
}
