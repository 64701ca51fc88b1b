/*
 * Binds the record list and its swipe-refresh container to P01TempRecordFragment, failing with a
 * message naming the field when a view is missing or of the wrong type. unbind nulls both fields,
 * and calling it a second time throws.
 */
package com.calretor.gb.p01.tmppwd;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01TempRecordFragment_ViewBinding implements Unbinder {
    private P01TempRecordFragment target;

    @UiThread
    public P01TempRecordFragment_ViewBinding(P01TempRecordFragment target, View source) {
        this.target = target;

        target.p01TempRecordRv = Utils.findRequiredViewAsType(source, R.id.p01_temp_record_rv, "field 'p01TempRecordRv'", RecyclerView.class);
        target.p01TempRecordRefresh = Utils.findRequiredViewAsType(source, R.id.p01_temp_record_refresh, "field 'p01TempRecordRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        P01TempRecordFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are, so a repeated unbind hits the check above.
        this.target = null;

        target.p01TempRecordRv = null;
        target.p01TempRecordRefresh = null;
    }
}
