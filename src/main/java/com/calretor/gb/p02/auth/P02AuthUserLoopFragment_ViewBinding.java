/*
 * Binds the views of P02AuthUserLoopFragment, in ButterKnife's style, by looking each one up by id
 * in the inflated layout and writing it into the fragment's package-private fields. Four of the
 * views, the week row, the start and end hour rows and the commit button, get a
 * DebouncingOnClickListener that forwards to onViewClicked. ButterKnife.bind creates this object
 * in onCreateView, and unbind, called from onDestroyView, clears the fields and the listeners.
 */
package com.calretor.gb.p02.auth;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P02AuthUserLoopFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared in unbind. A null value means the bindings are already
     * cleared.
     */
    private P02AuthUserLoopFragment target;

    /**
     * These views are kept only so unbind can remove their click listeners.
     */
    private View limitWorkTimeView;
    private View limitTimeStartView;
    private View limitTimeEndView;
    private View commitView;

    public P02AuthUserLoopFragment_ViewBinding(final P02AuthUserLoopFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException when the id is missing or the view
        // has the wrong type. The quoted description names the field in that message.
        target.authAddAccount = Utils.findRequiredViewAsType(source, R.id.auth_add_account, "field 'authAddAccount'", EditText.class);
        target.authAddNick = Utils.findRequiredViewAsType(source, R.id.auth_add_nick, "field 'authAddNick'", EditText.class);
        target.authAddLimitWorkTimeTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_work_time_tv, "field 'authAddLimitWorkTimeTv'", TextView.class);
        // The same looked-up view becomes the typed field through castView and also the click
        // source, so the field and the listener refer to one view.
        view = Utils.findRequiredView(source, R.id.auth_add_limit_work_time_ll, "field 'authAddLimitWorkTimeLl' and method 'onViewClicked'");
        target.authAddLimitWorkTimeLl = Utils.castView(view, R.id.auth_add_limit_work_time_ll, "field 'authAddLimitWorkTimeLl'", LinearLayout.class);
        limitWorkTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All four listeners call the same onViewClicked, which tells the sources apart by
                // v.getId(). DebouncingOnClickListener suppresses rapid repeat clicks.
                target.onViewClicked(v);
            }
        });
        target.authAddLimitTimeStartTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time_start_tv, "field 'authAddLimitTimeStartTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.auth_add_limit_time_start_ll, "field 'authAddLimitTimeStartLl' and method 'onViewClicked'");
        target.authAddLimitTimeStartLl = Utils.castView(view, R.id.auth_add_limit_time_start_ll, "field 'authAddLimitTimeStartLl'", LinearLayout.class);
        limitTimeStartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.authAddLimitTimeEndTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time_end_tv, "field 'authAddLimitTimeEndTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.auth_add_limit_time_end_ll, "field 'authAddLimitTimeEndLl' and method 'onViewClicked'");
        target.authAddLimitTimeEndLl = Utils.castView(view, R.id.auth_add_limit_time_end_ll, "field 'authAddLimitTimeEndLl'", LinearLayout.class);
        limitTimeEndView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The time-limit container is bound only as a field, with no click handler, so
        // intiViewState can show or hide it.
        target.authAddLimitTime = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time, "field 'authAddLimitTime'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.auth_add_commit, "field 'authAddCommit' and method 'onViewClicked'");
        target.authAddCommit = Utils.castView(view, R.id.auth_add_commit, "field 'authAddCommit'", Button.class);
        commitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        P02AuthUserLoopFragment target = this.target;
        // A second unbind throws, so onDestroyView must call it only once for each view creation.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.authAddAccount = null;
        target.authAddNick = null;
        target.authAddLimitWorkTimeTv = null;
        target.authAddLimitWorkTimeLl = null;
        target.authAddLimitTimeStartTv = null;
        target.authAddLimitTimeStartLl = null;
        target.authAddLimitTimeEndTv = null;
        target.authAddLimitTimeEndLl = null;
        target.authAddLimitTime = null;
        target.authAddCommit = null;

        // Removing the listeners stops the views from keeping the anonymous listeners, and through
        // them the fragment, reachable.
        limitWorkTimeView.setOnClickListener(null);
        limitWorkTimeView = null;
        limitTimeStartView.setOnClickListener(null);
        limitTimeStartView = null;
        limitTimeEndView.setOnClickListener(null);
        limitTimeEndView = null;
        commitView.setOnClickListener(null);
        commitView = null;
    }
}
