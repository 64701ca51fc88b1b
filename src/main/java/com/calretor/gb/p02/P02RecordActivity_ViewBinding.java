/*
 * Looks up the views of P02RecordActivity and assigns them to its fields, with no listeners
 * attached. Every view is required and cast to its declared type, so the layout must contain each
 * id with that class. unbind just nulls the fields and may run only once per binding. Any click or
 * refresh handling has to be set up by the activity itself.
 */
package com.calretor.gb.p02;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P02RecordActivity_ViewBinding implements Unbinder {
    private P02RecordActivity target;

    @UiThread
    public P02RecordActivity_ViewBinding(P02RecordActivity target) {
        // Uses the activity window's decor view as the search root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public P02RecordActivity_ViewBinding(P02RecordActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType both finds the view and checks its class, and throws with the
        // field name on failure.
        target.relBack = Utils.findRequiredViewAsType(source, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
        target.relRefresh = Utils.findRequiredViewAsType(source, R.id.rel_refresh, "field 'relRefresh'", RelativeLayout.class);
        target.p01RecordOpenDate = Utils.findRequiredViewAsType(source, R.id.p01_record_open_date, "field 'p01RecordOpenDate'", TextView.class);
        target.p01RecordTimeSortImg = Utils.findRequiredViewAsType(source, R.id.p01_record_time_sort_img, "field 'p01RecordTimeSortImg'", ImageView.class);
        target.p01RecordTimeRl = Utils.findRequiredViewAsType(source, R.id.p01_record_time_rl, "field 'p01RecordTimeRl'", RelativeLayout.class);
        target.p01RecordOpenType = Utils.findRequiredViewAsType(source, R.id.p01_record_open_type, "field 'p01RecordOpenType'", TextView.class);
        target.p01RecordOpenTypeRl = Utils.findRequiredViewAsType(source, R.id.p01_record_open_type_rl, "field 'p01RecordOpenTypeRl'", RelativeLayout.class);
        target.p01RecordRv = Utils.findRequiredViewAsType(source, R.id.p01_record_rv, "field 'p01RecordRv'", RecyclerView.class);
        // The swipe-to-refresh container is only bound here; its refresh listener is not set in
        // this class.
        target.p01RecordRefresh = Utils.findRequiredViewAsType(source, R.id.p01_record_refresh, "field 'p01RecordRefresh'", SwipeRefreshLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        P02RecordActivity target = this.target;
        // Throws if bindings were already cleared, so unbind is allowed once per binding instance.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only fields are nulled because this binding never attached any listener.
        target.relBack = null;
        target.relRefresh = null;
        target.p01RecordOpenDate = null;
        target.p01RecordTimeSortImg = null;
        target.p01RecordTimeRl = null;
        target.p01RecordOpenType = null;
        target.p01RecordOpenTypeRl = null;
        target.p01RecordRv = null;
        target.p01RecordRefresh = null;
    }
}
