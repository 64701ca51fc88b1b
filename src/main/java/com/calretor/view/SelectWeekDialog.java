/*
 * Builds a bottom-anchored dialog that lists the seven days as checkable items and, on OK, reports
 * the adapter's selection string with the stored eighth character appended. setData seeds both the
 * check states and that eighth character. The dialog and the list are built once in the
 * constructor and reused for every show.
 */
package com.calretor.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calretor.adapter.SelWeekAdapter;
import com.calretor.bean.SelItem;
import com.calretor.gb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet for choosing week days. The week string has one "0"/"1" per day, index 0 Sunday
 * to 6 Saturday, and an 8th character that is not a day: it is passed back as given (setData),
 * "0" if none was given.
 */
public class SelectWeekDialog {

    private BaseDialog dialog;
    private SelWeekAdapter selWeekAdapter;
    /**
     * Holds seven items in Sunday-to-Saturday order, so item i matches character i of the week
     * string.
     */
    private List<SelItem> selItems = new ArrayList<>();
    /**
     * The trailing character kept from the last setData, appended unchanged to the result.
     */
    private String eighth = "0";
    private SelectAddressCallBack selectAddressCallBack;

    public SelectWeekDialog(Activity context) {
        intiView(context);
    }

    private void intiView(Activity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sel_week, null);
        int[] names = new int[]{R.string.sund, R.string.mond, R.string.tusd, R.string.wend,
                R.string.thrd, R.string.frid, R.string.satd};
        for (int name : names) {
            selItems.add(new SelItem(context.getString(name), false));
        }
        RecyclerView rv = view.findViewById(R.id.dialog_sel_week_rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        selWeekAdapter = new SelWeekAdapter(selItems);
        rv.setAdapter(selWeekAdapter);

        view.findViewById(R.id.dialog_sel_week_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned later in intiView, but clicks only arrive after construction,
                // so it is set by then.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_sel_week_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (selectAddressCallBack != null) {
                    // The dialog is dismissed first and the result reported after; cancel and back
                    // only close the dialog, without any callback.
                    selectAddressCallBack.onWeekSel(selWeekAdapter.getSel() + eighth);
                }
            }
        });

        dialog = new BaseDialog(context, R.style.MyDialogStyle);
        // Window features must be requested before the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.BOTTOM);
        // Removing the decor padding lets the MATCH_PARENT width reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        window.setWindowAnimations(R.style.picker_view_slide_anim);
    }

    /**
     * Ticks the days marked "1" in week.
     */
    public void setData(String week) {
        if (week == null) {
            week = "";
        }
        for (int i = 0; i < selItems.size(); i++) {
            // Days beyond the string's length are unticked. "0100001" ticks Monday and Saturday
            // and leaves eighth at "0", while "01000011" sets eighth to "1".
            selItems.get(i).setCheck(i < week.length() && week.charAt(i) == '1');
        }
        eighth = week.length() > 7 ? week.substring(7, 8) : "0";
        // The items are changed in place, so the adapter must be told to redraw.
        selWeekAdapter.notifyDataSetChanged();
    }

    public void showSelDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setSelectAddressCallBack(SelectAddressCallBack selectAddressCallBack) {
        this.selectAddressCallBack = selectAddressCallBack;
    }

    public interface SelectAddressCallBack {
        void onWeekSel(String week);
    }
}
