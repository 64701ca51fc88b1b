/*
 * Binds BoxFingerAddActivity's back layout and add-finger button from a root view and routes
 * clicks on both to the activity's onClick; unbind reverses this and may run once.
 */
package com.calretor.gb.box;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class BoxFingerAddActivity_ViewBinding implements Unbinder {
    private BoxFingerAddActivity target;

    private View view7f0802cc;
    private View view7f08009d;

    /**
     * Uses the window's decor view as the root, so the activity's content view must already be set
     * for the lookups below to find the ids.
     */
    public BoxFingerAddActivity_ViewBinding(BoxFingerAddActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BoxFingerAddActivity_ViewBinding(final BoxFingerAddActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent under source, and its message names the
        // field and method given here.
        view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onClick'");
        target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
        view7f0802cc = view;
        // The debouncing listener drops further clicks that arrive right after one it has already
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_add_finger, "field 'btnAddFinger' and method 'onClick'");
        target.btnAddFinger = Utils.castView(view, R.id.btn_add_finger, "field 'btnAddFinger'", Button.class);
        view7f08009d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BoxFingerAddActivity target = this.target;
        // A second unbind is rejected because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.relBack = null;
        target.btnAddFinger = null;

        // The listeners are detached so the views stop holding the activity through the click
        // handlers.
        view7f0802cc.setOnClickListener(null);
        view7f0802cc = null;
        view7f08009d.setOnClickListener(null);
        view7f08009d = null;
    }
}
