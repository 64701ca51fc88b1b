/*
 * Wheel adapter over an array: row i shows items[i].toString(), a null element shows as empty
 * text, and the row count is the array length.
 */
package com.calretor.view.wheel;

import android.content.Context;

/**
 * One wheel row per array item.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        T item = items[index];
        return item == null ? "" : item.toString();
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
