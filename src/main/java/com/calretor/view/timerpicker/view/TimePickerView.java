/*
 * Inflates one layout with six wheels and either shows it in a BaseDialog or adds it over the
 * activity's content view. A base Calendar, date, supplies the starting wheel positions and every
 * hidden field. getTime merges it with the visible wheels and is called both on confirm and after
 * every wheel change. Year and month changes rebuild the day wheel so its length matches the
 * month.
 */
package com.calretor.view.timerpicker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calretor.gb.R;
import com.calretor.view.BaseDialog;
import com.calretor.view.timerpicker.listener.OnTimeSelectChangeListener;
import com.calretor.view.timerpicker.listener.OnTimeSelectListener;
import com.calretor.view.wheel.NumericWheelAdapter;
import com.calretor.view.wheel.OnWheelChangedListener;
import com.calretor.view.wheel.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Date/time picker built by TimePickerBuilder: one wheel per field the type shows (year, month,
 * day, hour, minute, second). Confirm tells the OnTimeSelectListener the picked date and closes
 * the picker; cancel only closes it. Hidden hour, minute and second fields are 0 in the picked
 * date, hidden year, month and day keep the date given to setDate (today if none).
 */
public class TimePickerView {

    /**
     * Year wheel item i is year START_YEAR + i, so 2024 is item 124.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private Context context;
    private OnTimeSelectListener timeSelectListener;
    private OnTimeSelectChangeListener timeSelectChangeListener;
    /**
     * Six flags in the same order as wheels; a false entry hides that wheel, and getTime uses a
     * fallback value for that field.
     */
    private boolean[] type;
    private boolean isDialog;

    private ViewGroup rootView;
    private ViewGroup contentContainer;
    private WheelView[] wheels = new WheelView[6];
    /**
     * The base date, which seeds the wheels and fills hidden fields; it is replaced only through
     * setDate.
     */
    private Calendar date = Calendar.getInstance();
    private Dialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener timeSelectListener,
                          OnTimeSelectChangeListener timeSelectChangeListener, boolean[] type,
                          boolean cyclic, boolean isDialog, String cancelText) {
        this.context = context;
        this.timeSelectListener = timeSelectListener;
        this.timeSelectChangeListener = timeSelectChangeListener;
        this.type = type;
        this.isDialog = isDialog;
        initView(cyclic, cancelText);
    }

    private void initView(boolean cyclic, String cancelText) {
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_picker_time, null);
        contentContainer = rootView.findViewById(R.id.picker_container);
        TextView cancel = rootView.findViewById(R.id.picker_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            cancel.setText(cancelText);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.picker_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeSelectListener != null) {
                    // getTime runs before dismiss, with the wheels as the user left them.
                    timeSelectListener.onTimeSelect(getTime(), v);
                }
                dismiss();
            }
        });
        // Outside the picker (the dimmed part) closes it like cancel.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Consumes taps on the panel itself so they do not fall through to rootView's closing
        // listener.
        contentContainer.setClickable(true);

        int[] ids = new int[]{R.id.picker_year, R.id.picker_month, R.id.picker_day,
                R.id.picker_hour, R.id.picker_min, R.id.picker_second};
        String[] labels = new String[]{context.getString(R.string.year), context.getString(R.string.month),
                context.getString(R.string.day), context.getString(R.string.hour),
                context.getString(R.string.minute), ""};
        // Month items 0..11 match Calendar.MONTH; hour, minute and second items equal their values
        // because those ranges start at 0.
        int[][] ranges = new int[][]{{START_YEAR, END_YEAR}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            WheelView wheel = rootView.findViewById(ids[i]);
            NumericWheelAdapter adapter = new NumericWheelAdapter(context, ranges[i][0], ranges[i][1], i == 0 ? "%d" : "%02d");
            // The second wheel has an empty label, so it gets just a space.
            adapter.setLabel(" " + labels[i]);
            wheel.setViewAdapter(adapter);
            // The year wheel is never cyclic.
            wheel.setCyclic(cyclic && i != 0);
            wheel.setVisibleItems(5);
            wheel.setVisibility(type[i] ? View.VISIBLE : View.GONE);
            wheels[i] = wheel;
        }
        // Positions the wheels from the base date before the change listener is attached below.
        setWheels();

        OnWheelChangedListener changedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == wheels[0] || wheel == wheels[1]) {
                    // Year and month decide the month's length, so only they rebuild the day
                    // wheel.
                    updateDays();
                }
                if (timeSelectChangeListener != null) {
                    // The change listener gets the full merged date, not just the moved field.
                    timeSelectChangeListener.onTimeSelectChanged(getTime());
                }
            }
        };
        for (WheelView wheel : wheels) {
            wheel.addChangingListener(changedListener);
        }

        if (!isDialog) {
            // In overlay mode rootView fills the activity's content area with this background, and
            // dialog stays null.
            rootView.setBackgroundResource(R.color.timepicker_dialog_bg);
        } else {
            dialog = new BaseDialog(context, R.style.MyDialogStyle);
            dialog.setCancelable(true);
            dialog.setContentView(rootView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * The day wheel holds as many days as the chosen month has.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time, so only year, month and day 1 are set: February 2024
        // gives 29 days, and February 1900 gives 28.
        calendar.clear();
        calendar.set(START_YEAR + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1, maxDay, "%02d");
        adapter.setLabel(" " + context.getString(R.string.day));
        // getTime clamps the day anyway, so a day beyond this length cannot leak into the result.
        wheels[2].setViewAdapter(adapter);
    }

    private void setWheels() {
        wheels[0].setCurrentItem(date.get(Calendar.YEAR) - START_YEAR);
        wheels[1].setCurrentItem(date.get(Calendar.MONTH));
        // Year and month are set first, and the day wheel is rebuilt before it is positioned, so
        // it has the right length; day 15 is item 14.
        updateDays();
        wheels[2].setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
        wheels[3].setCurrentItem(date.get(Calendar.HOUR_OF_DAY));
        wheels[4].setCurrentItem(date.get(Calendar.MINUTE));
        wheels[5].setCurrentItem(date.get(Calendar.SECOND));
    }

    private Date getTime() {
        // Cloned so the base date stays unchanged.
        Calendar calendar = (Calendar) date.clone();
        // A hidden day falls back to the base date's day and is clamped just like a picked one.
        int day = type[2] ? wheels[2].getCurrentItem() + 1 : date.get(Calendar.DAY_OF_MONTH);
        // The day goes in after year and month, so it never rolls into the next month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (type[0]) {
            calendar.set(Calendar.YEAR, START_YEAR + wheels[0].getCurrentItem());
        }
        if (type[1]) {
            calendar.set(Calendar.MONTH, wheels[1].getCurrentItem());
        }
        // Day 31 with February 2023 picked gives min(31, 28) = 28, so the result is 28 February,
        // not a date in March.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        calendar.set(Calendar.HOUR_OF_DAY, type[3] ? wheels[3].getCurrentItem() : 0);
        calendar.set(Calendar.MINUTE, type[4] ? wheels[4].getCurrentItem() : 0);
        calendar.set(Calendar.SECOND, type[5] ? wheels[5].getCurrentItem() : 0);
        // Milliseconds are cleared so equal picks give equal Date values.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Sets the wheels to the given date; null means now.
     */
    public void setDate(Calendar date) {
        // Cloned so later changes to the caller's Calendar do not move the wheels or the base
        // date.
        this.date = date == null ? Calendar.getInstance() : (Calendar) date.clone();
        setWheels();
    }

    public void show() {
        if (isDialog) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else if (rootView.getParent() == null) {
            // Overlay mode needs the context to be an Activity. rootView is added only when it has
            // no parent, so repeated calls do not add it twice.
            ViewGroup decorContent = ((Activity) context).findViewById(android.R.id.content);
            decorContent.addView(rootView);
        }
    }

    private void dismiss() {
        if (isDialog) {
            // Reached from cancel, from confirm and from a tap outside the panel.
            dialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * The dialog the picker shows in, or null when it was built with isDialog(false).
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * The picker's own panel inside the full-size root, which is a FrameLayout.
     */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }
}
