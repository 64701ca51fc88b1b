package com.calretor.view.wheel;

public interface OnWheelScrollListener {
    /**
     * 当滚动开始时调用
     *
     * @param wheel
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 当滚动停止时调用
     *
     * @param wheel
     */
    void onScrollingFinished(WheelView wheel);
}
