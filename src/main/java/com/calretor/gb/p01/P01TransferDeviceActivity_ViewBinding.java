/*
 * Binds P01TransferDeviceActivity's back view, account input and OK button to its fields. Clicks
 * on the back view and the button go through debouncing listeners to onAboutClick, which switches
 * on the view id. The clicked views are also kept here so unbind can remove their listeners, and
 * unbind may run only once.
 */
package com.calretor.gb.p01;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01TransferDeviceActivity_ViewBinding implements Unbinder {
  private P01TransferDeviceActivity target;

  private View relBackClickView;

  private View p01TransferOkClickView;

  public P01TransferDeviceActivity_ViewBinding(P01TransferDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public P01TransferDeviceActivity_ViewBinding(final P01TransferDeviceActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onAboutClick'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
    // The input field gets no click listener; the activity adds its own editor action listener
    // after binding.
    target.p01TransferAcceptEd = Utils.findRequiredViewAsType(source, R.id.p01_transfer_accept_ed, "field 'p01TransferAcceptEd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.p01_transfer_ok, "field 'p01TransferOk' and method 'onAboutClick'");
    target.p01TransferOk = Utils.castView(view, R.id.p01_transfer_ok, "field 'p01TransferOk'", Button.class);
    p01TransferOkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    P01TransferDeviceActivity target = this.target;
    // A null target means the bindings were already cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared before the listeners are detached; the views are still reachable
    // through the ClickView fields.
    target.relBack = null;
    target.p01TransferAcceptEd = null;
    target.p01TransferOk = null;

    relBackClickView.setOnClickListener(null);
    relBackClickView = null;
    p01TransferOkClickView.setOnClickListener(null);
    p01TransferOkClickView = null;
  }
}
