package com.calretor.view.timerpicker.listener;

import java.util.Date;

/**
 * Told the date shown by the time picker each time one of its wheels moves.
 */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
