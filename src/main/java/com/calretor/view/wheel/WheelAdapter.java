package com.calretor.view.wheel;

public interface WheelAdapter {

    /**
     * 获取条目
     *
     * @return count of items
     */
    int getItemsCount();

    /**
     * 提供数据源
     *
     * @param index the item index
     * @return the item
     */
    String getItem(int index);

    /**
     * 获取最大长度
     *
     * @return the maximum length
     */
    int getMaximumLength();
}
