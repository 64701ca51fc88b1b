package com.calretor.view.wheel;

public interface OnWheelClickedListener {
    /**
     * 点击item项
     *
     * @param wheel
     * @param itemIndex
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
