/*
 * Declares what a wheel view needs from its data source: an item count, a view per index with an
 * optional recycled view, an index-free filler view, and observer registration for data changes.
 */
package com.calretor.view.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    // Count 相应数据
    int getItemsCount();

    // 为给定的索引和父级(可能是)提供视图
    View getItem(int index, View convertView, ViewGroup parent);

    // Index-independent视图(“不可见项”)
    View getEmptyItem(View convertView, ViewGroup parent);

    // 注册一个观察者接收通知关于相应数据变化和无效
    void registerDataSetObserver(DataSetObserver observer);

    // 取消注册先前注册的观察者
    void unregisterDataSetObserver(DataSetObserver observer);
}
