/*
 * Connects P02OTAActivity's view fields to its layout and sends clicks on both the back row and
 * the update button to the same onViewClicked(View) method. That method tells the two apart by
 * view id. Each required view is looked up from the source view, and a missing id or wrong type
 * fails right away. unbind nulls every field, detaches both click listeners and throws if called a
 * second time.
 */
package com.calretor.gb.p02;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P02OTAActivity_ViewBinding implements Unbinder {
    private P02OTAActivity target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View relBackView;
    private View otaBtnView;

    @UiThread
    public P02OTAActivity_ViewBinding(P02OTAActivity target) {
        // The activity's decor view is the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public P02OTAActivity_ViewBinding(final P02OTAActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
        target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
        relBackView = view;
        // Both listeners forward the clicked view, so the activity's switch on its id decides
        // whether to finish or start the download.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.otaName = Utils.findRequiredViewAsType(source, R.id.ota_name, "field 'otaName'", TextView.class);
        target.otaSize = Utils.findRequiredViewAsType(source, R.id.ota_size, "field 'otaSize'", TextView.class);
        target.otaSendPack = Utils.findRequiredViewAsType(source, R.id.ota_send_pack, "field 'otaSendPack'", TextView.class);
        target.otaProgressBar = Utils.findRequiredViewAsType(source, R.id.ota_progressBar, "field 'otaProgressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.ota_btn, "field 'otaBtn' and method 'onViewClicked'");
        target.otaBtn = Utils.castView(view, R.id.ota_btn, "field 'otaBtn'", Button.class);
        otaBtnView = view;
        // Debounced like the back row, which also drops repeat taps on the update button.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        P02OTAActivity target = this.target;
        // Clearing target first makes any later unbind call throw instead of touching views twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.relBack = null;
        target.otaName = null;
        target.otaSize = null;
        target.otaSendPack = null;
        target.otaProgressBar = null;
        target.otaBtn = null;

        // Listeners are detached after the fields are cleared; the views themselves are held in
        // this object until then.
        relBackView.setOnClickListener(null);
        relBackView = null;
        otaBtnView.setOnClickListener(null);
        otaBtnView = null;
    }
}
