package com.calretor.view.wheel;

public interface OnWheelChangedListener {
    /**
     * 改变
     *
     * @param wheel    wheel
     * @param oldValue oldValue
     * @param newValue newValue
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
