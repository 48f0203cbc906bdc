package com.dorvozo.freight.thirdpart.wheelview;

/**
 * 事件点击时的处理
 */
public interface OnWheelClickedListener {
    /**
     * 点击事件
     * @param wheel 轮
     * @param itemIndex 项指数
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
