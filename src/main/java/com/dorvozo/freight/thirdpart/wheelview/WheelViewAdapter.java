package com.dorvozo.freight.thirdpart.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮适配器接口
 */
public interface WheelViewAdapter {
	/**
	 * 项目数
	 * @return 项目数量
	 */
	int getItemsCount();

    /**
     * 返回在滚轮里显示的指定项视图
     * @param index 项指数
     * @param convertView 可复用的视图，或空
     * @param parent 父视图
     * @return 指定下标项的视图
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 返回没有数据时显示的空项视图
     * @param convertView 可复用的视图，或空
     * @param parent 父视图
     * @return 空项视图
     */
    View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * 注册数据变化观察者
	 * @param observer 观察者
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * 取消注册数据变化观察者
	 * @param observer 观察者
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
