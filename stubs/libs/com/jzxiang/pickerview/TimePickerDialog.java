// Stand-in for TimePickerDialog (com.jzxiang.pickerview.TimePickerDialog): a support DialogFragment, configured
// through its Builder, that picks a date and time (year, month, day, hour, minute) between the min and max
// millis, starting at the current millis. Sure calls OnDateSetListener.onDateSet(dialog, pickedMillis) and
// dismisses; cancel dismisses. Its views are built in code.
package com.jzxiang.pickerview;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    private Builder mBuilder;
    // the time the picker opens at; the picked one after each sure
    private long mCurrentMillseconds;
    private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;

    public TimePickerDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(12);

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setBackgroundColor(mBuilder.themeColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(mBuilder.cancelString, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = barText(mBuilder.titleString, pad);
        title.setGravity(Gravity.CENTER);
        TextView sure = barText(mBuilder.sureString, pad);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentMillseconds = getPickedMillseconds();
                if (mBuilder.callBack != null) {
                    mBuilder.callBack.onDateSet(TimePickerDialog.this, mCurrentMillseconds);
                }
                dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(getActivity());
        wheels.setGravity(Gravity.CENTER);
        yearPicker = addWheel(wheels, mBuilder.yearText);
        monthPicker = addWheel(wheels, mBuilder.monthText);
        dayPicker = addWheel(wheels, mBuilder.dayText);
        hourPicker = addWheel(wheels, mBuilder.hourText);
        minutePicker = addWheel(wheels, mBuilder.minuteText);
        root.addView(wheels);

        showMillseconds(mCurrentMillseconds);
        return root;
    }

    private TextView barText(String text, int pad) {
        TextView tv = new TextView(getActivity());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private NumberPicker addWheel(LinearLayout wheels, String unit) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker.setTextColor and setTextSize exist only from API 29, so below that this
        // stub ignores the selected-text color and size. The library draws its own wheels and
        // applies them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(mBuilder.wheelItemTextSelectorColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mBuilder.wheelItemTextSize,
                    getResources().getDisplayMetrics()));
        }
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showMillseconds(getPickedMillseconds());
            }
        });
        wheels.addView(picker);
        TextView unitTv = new TextView(getActivity());
        unitTv.setText(unit);
        // Here the normal color reaches only the unit labels. The library uses it for the
        // unselected wheel items.
        unitTv.setTextColor(mBuilder.wheelItemTextNormalColor);
        unitTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mBuilder.wheelItemTextSize);
        unitTv.setPadding(dp(2), 0, dp(6), 0);
        wheels.addView(unitTv);
        return picker;
    }

    /**
     * The time on the wheels, the day cut to the month's length and the whole kept within min and max.
     */
    private long getPickedMillseconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int day = Math.min(dayPicker.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        calendar.set(Calendar.MINUTE, minutePicker.getValue());
        long millis = calendar.getTimeInMillis();
        return Math.max(mBuilder.minMillseconds, Math.min(mBuilder.maxMillseconds, millis));
    }

    private void showMillseconds(long millis) {
        Calendar calendar = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        min.setTimeInMillis(mBuilder.minMillseconds);
        max.setTimeInMillis(mBuilder.maxMillseconds);
        setWheel(yearPicker, min.get(Calendar.YEAR), max.get(Calendar.YEAR), calendar.get(Calendar.YEAR));
        setWheel(monthPicker, 1, 12, calendar.get(Calendar.MONTH) + 1);
        setWheel(dayPicker, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        setWheel(hourPicker, 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        setWheel(minutePicker, 0, 59, calendar.get(Calendar.MINUTE));
    }

    private void setWheel(NumberPicker picker, int minValue, int maxValue, int value) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        picker.setWrapSelectorWheel(mBuilder.cyclic);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelString;
        private String sureString;
        private String titleString;
        private String yearText;
        private String monthText;
        private String dayText;
        private String hourText;
        private String minuteText;
        private boolean cyclic;
        private long minMillseconds;
        private long maxMillseconds;
        private long currentMillseconds;
        private int themeColor;
        private Type type;
        private int wheelItemTextNormalColor;
        private int wheelItemTextSelectorColor;
        private int wheelItemTextSize;

        public Builder setCallBack(OnDateSetListener listener) {
            this.callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String left) {
            this.cancelString = left;
            return this;
        }

        public Builder setSureStringId(String right) {
            this.sureString = right;
            return this;
        }

        public Builder setTitleStringId(String title) {
            this.titleString = title;
            return this;
        }

        public Builder setYearText(String year) {
            this.yearText = year;
            return this;
        }

        public Builder setMonthText(String month) {
            this.monthText = month;
            return this;
        }

        public Builder setDayText(String day) {
            this.dayText = day;
            return this;
        }

        public Builder setHourText(String hour) {
            this.hourText = hour;
            return this;
        }

        public Builder setMinuteText(String minute) {
            this.minuteText = minute;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            this.minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            this.maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            this.currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        /**
         * This stub stores the type but never reads it, so all five wheels always show. In the
         * library, Type decides which wheels appear, such as year-month-day only or hours-minutes
         * only.
         */
        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            this.wheelItemTextNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            this.wheelItemTextSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            this.wheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.mBuilder = this;
            dialog.mCurrentMillseconds = currentMillseconds;
            return dialog;
        }
    }
}
