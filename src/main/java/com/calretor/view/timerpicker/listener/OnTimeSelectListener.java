package com.calretor.view.timerpicker.listener;

import android.view.View;

import java.util.Date;

/**
 * Told the picked date when the time picker is confirmed; v is the confirm button.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
