/*
 * Binds P01AuthAddAdminActivity's back button, tab layout and pager by id, and forwards
 * back-button clicks to onViewClicked through a DebouncingOnClickListener. The back view is kept
 * so unbind can detach its listener. unbind may be called only once, and it then clears every
 * reference it set.
 */
package com.calretor.gb.p01;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;
import com.flyco.tablayout.SlidingTabLayout;

public class P01AuthAddAdminActivity_ViewBinding implements Unbinder {
    private P01AuthAddAdminActivity target;

    /**
     * Kept only so unbind can remove the click listener from the same view.
     */
    private View relBackView;

    @UiThread
    public P01AuthAddAdminActivity_ViewBinding(P01AuthAddAdminActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public P01AuthAddAdminActivity_ViewBinding(final P01AuthAddAdminActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
        target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
        relBackView = view;
        // The debouncing listener ignores clicks that follow another in quick succession, so a
        // double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.p01AdminAddSt = Utils.findRequiredViewAsType(source, R.id.p01_admin_add_st, "field 'p01AdminAddSt'", SlidingTabLayout.class);
        target.p01AdminAddVp = Utils.findRequiredViewAsType(source, R.id.p01_admin_add_vp, "field 'p01AdminAddVp'", ViewPager.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        P01AuthAddAdminActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.relBack = null;
        target.p01AdminAddSt = null;
        target.p01AdminAddVp = null;

        // Removing the listener drops the anonymous listener's reference to the activity.
        relBackView.setOnClickListener(null);
        relBackView = null;
    }
}
