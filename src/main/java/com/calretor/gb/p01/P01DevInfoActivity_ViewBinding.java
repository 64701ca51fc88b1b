/*
 * Connects P01DevInfoActivity's annotated fields and back-button handler to its views. The
 * constructor looks up each view by id in source and casts it to the field's type. A missing view
 * fails with a message naming the field. unbind reverses this by clearing every field and the
 * click listener.
 */
package com.calretor.gb.p01;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01DevInfoActivity_ViewBinding implements Unbinder {
  private P01DevInfoActivity target;

  private View relBackView;

  /**
   * Uses the window's decor view as the source, so it must run after setContentView.
   */
  public P01DevInfoActivity_ViewBinding(P01DevInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public P01DevInfoActivity_ViewBinding(final P01DevInfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackView = view;
    // ButterKnife's debouncing listener ignores a click that arrives while an earlier one is still
    // being handled, so onViewClicked runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.p01InfoName = Utils.findRequiredViewAsType(source, R.id.p01_info_name, "field 'p01InfoName'", TextView.class);
    target.p01InfoBleName = Utils.findRequiredViewAsType(source, R.id.p01_info_ble_name, "field 'p01InfoBleName'", TextView.class);
    target.p01InfoMac = Utils.findRequiredViewAsType(source, R.id.p01_info_mac, "field 'p01InfoMac'", TextView.class);
    target.p01InfoPower = Utils.findRequiredViewAsType(source, R.id.p01_info_power, "field 'p01InfoPower'", TextView.class);
    target.p01InfoVersion = Utils.findRequiredViewAsType(source, R.id.p01_info_version, "field 'p01InfoVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    P01DevInfoActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.p01InfoName = null;
    target.p01InfoBleName = null;
    target.p01InfoMac = null;
    target.p01InfoPower = null;
    target.p01InfoVersion = null;

    // Removing the listener stops the view from keeping a reference to the activity.
    relBackView.setOnClickListener(null);
    relBackView = null;
  }
}
