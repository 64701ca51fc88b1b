/*
 * Fluent builder in which each setter stores one option and returns this. build() hands the values
 * as they stand to a new TimePickerView, so each call builds a separate picker.
 */
package com.calretor.view.timerpicker.builder;

import android.content.Context;

import com.calretor.view.timerpicker.listener.OnTimeSelectChangeListener;
import com.calretor.view.timerpicker.listener.OnTimeSelectListener;
import com.calretor.view.timerpicker.view.TimePickerView;

/**
 * Collects the time picker settings; build() makes the TimePickerView.
 */
public class TimePickerBuilder {

    private Context context;
    private OnTimeSelectListener timeSelectListener;
    private OnTimeSelectChangeListener timeSelectChangeListener;
    // Which wheels show: year, month, day, hour, minute, second.
    private boolean[] type = new boolean[]{true, true, true, false, false, false};
    private boolean cyclic = false;
    private boolean isDialog = false;
    private String cancelText;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        // The array is kept as given, not copied, and needs six entries in the wheel order above.
        this.type = type;
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        // In TimePickerView the year wheel is never cyclic, whatever this is set to.
        this.cyclic = cyclic;
        return this;
    }

    /**
     * True shows the picker in its own dialog (getDialog()), false over the activity's content.
     */
    public TimePickerBuilder isDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        this.timeSelectChangeListener = listener;
        return this;
    }

    public TimePickerBuilder setCancelText(String cancelText) {
        // A null or empty value keeps the layout's own cancel label.
        this.cancelText = cancelText;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, timeSelectListener, timeSelectChangeListener, type, cyclic, isDialog, cancelText);
    }
}
