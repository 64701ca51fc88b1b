package com.calretor.view.wheel;

import android.content.Context;

/**
 * Wheel rows for the numbers minValue..maxValue, e.g. (ctx, 0, 23, "%2d") for hours; row index 0
 * is minValue. The label, if set, follows every number.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;
    private String format;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return text + label;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
