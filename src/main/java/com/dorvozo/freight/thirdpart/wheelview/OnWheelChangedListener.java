package com.dorvozo.freight.thirdpart.wheelview;

/**
 * 滚轮滚动过程中的改变事件
 */
public interface OnWheelChangedListener {
    /**
     * 当前项改变时回调
     * @param wheel 轮
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
