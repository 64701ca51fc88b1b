/*
 * Connects P02DevInfoActivity's view fields to the inflated layout and attaches its two listeners.
 * The constructor looks up each required view by id, casts it into the activity's field, sends a
 * debounced click on the back row to onViewClicked and sends a long press on the QR image to
 * onShear. unbind later nulls those fields and removes both listeners. It can run only once per
 * instance.
 */
package com.calretor.gb.p02;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P02DevInfoActivity_ViewBinding implements Unbinder {
    private P02DevInfoActivity target;

    /**
     * These two views are kept only so unbind can detach their listeners.
     */
    private View relBackView;
    private View devQrView;

    @UiThread
    public P02DevInfoActivity_ViewBinding(P02DevInfoActivity target) {
        // With no source view given, lookups start from the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public P02DevInfoActivity_ViewBinding(final P02DevInfoActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing, and the description string names the field
        // and method in that error.
        view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
        target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
        relBackView = view;
        // The debouncing listener drops rapid repeat clicks, so onViewClicked runs once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.p01InfoName = Utils.findRequiredViewAsType(source, R.id.p01_info_name, "field 'p01InfoName'", TextView.class);
        target.p01InfoBleName = Utils.findRequiredViewAsType(source, R.id.p01_info_ble_name, "field 'p01InfoBleName'", TextView.class);
        target.p01InfoMac = Utils.findRequiredViewAsType(source, R.id.p01_info_mac, "field 'p01InfoMac'", TextView.class);
        target.p01InfoPower = Utils.findRequiredViewAsType(source, R.id.p01_info_power, "field 'p01InfoPower'", TextView.class);
        target.p01InfoVersion = Utils.findRequiredViewAsType(source, R.id.p01_info_version, "field 'p01InfoVersion'", TextView.class);
        view = Utils.findRequiredView(source, R.id.p02_dev_qr, "field 'p02DevQr' and method 'onShear'");
        target.p02DevQr = Utils.castView(view, R.id.p02_dev_qr, "field 'p02DevQr'", ImageView.class);
        devQrView = view;
        // The long-click result is whatever onShear returns.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.onShear();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        P02DevInfoActivity target = this.target;
        // A second unbind finds target already null and throws, because the reference is cleared
        // before the views are.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.relBack = null;
        target.p01InfoName = null;
        target.p01InfoBleName = null;
        target.p01InfoMac = null;
        target.p01InfoPower = null;
        target.p01InfoVersion = null;
        target.p02DevQr = null;

        // Listeners are removed so the views no longer call into the finished activity.
        relBackView.setOnClickListener(null);
        relBackView = null;
        devQrView.setOnLongClickListener(null);
        devQrView = null;
    }
}
