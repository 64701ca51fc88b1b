/*
 * Turns a row index into a wheel row view. getItem checks the index against getItemsCount, then
 * reuses convertView if it is a TextView or builds a new centred, single-line one, and sets
 * getItemText(index) as its text. getEmptyItem does the same with empty text. Data-set observers
 * register and unregister with the DataSetObservable held here.
 */
package com.calretor.view.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the text wheel adapters: each row is a centred TextView showing getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    /**
     * Holds the observers that callers register through the adapter interface.
     */
    private DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index returns null, and WheelView then asks getEmptyItem for the row, so
        // subclasses' getItemText only ever sees 0..getItemsCount()-1.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView = getTextView(convertView);
        textView.setText(getItemText(index));
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView);
        // Clearing the text matters when convertView is reused, so a padding row does not keep the
        // label of the item it showed before.
        textView.setText("");
        return textView;
    }

    private TextView getTextView(View convertView) {
        // A TextView handed back for reuse keeps the style it was given when it was first built
        // here.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setSingleLine(true);
        // 8dp is converted to pixels, so a density of 2.0 gives 16 px above and below the text.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
