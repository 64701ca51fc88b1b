// Stand-in for TimePickerDialog (com.jzxiang.pickerview.listener.OnDateSetListener): told the picked time when
// the sure button is tapped.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {

    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
