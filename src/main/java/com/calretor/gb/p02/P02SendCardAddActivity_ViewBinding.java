/*
 * Looks up each annotated view of P02SendCardAddActivity in the layout, assigns it to the
 * activity's field and, for the four clickable views, attaches a click listener that forwards to
 * onViewClicked. The clickable views are also kept here so unbind can detach their listeners.
 * unbind then clears the activity's fields and must run only once.
 */
package com.calretor.gb.p02;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P02SendCardAddActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, which uses null to detect a second call.
   */
  private P02SendCardAddActivity target;

  private View view7f080289;

  private View view7f08028b;

  private View view7f08028e;

  private View view7f08028c;

  @UiThread
  public P02SendCardAddActivity_ViewBinding(P02SendCardAddActivity target) {
    // Binds against the whole window's decor view, so setContentView must already have set the
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public P02SendCardAddActivity_ViewBinding(final P02SendCardAddActivity target, View source) {
    this.target = target;

    View view;
    // A missing view throws at once with this description instead of leaving the field null.
    view = Utils.findRequiredView(source, R.id.p02_sc_back, "field 'p02ScBack' and method 'onViewClicked'");
    target.p02ScBack = Utils.castView(view, R.id.p02_sc_back, "field 'p02ScBack'", RelativeLayout.class);
    view7f080289 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap on send starts one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The two text fields take no click handler, so no view is kept for them.
    target.p02ScSendAccount = Utils.findRequiredViewAsType(source, R.id.p02_sc_send_account, "field 'p02ScSendAccount'", EditText.class);
    target.p02ScSendNikeName = Utils.findRequiredViewAsType(source, R.id.p02_sc_send_nike_name, "field 'p02ScSendNikeName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.p02_sc_send_time, "field 'p02ScSendTime' and method 'onViewClicked'");
    target.p02ScSendTime = Utils.castView(view, R.id.p02_sc_send_time, "field 'p02ScSendTime'", TextView.class);
    view7f08028e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p02_sc_send_gs, "field 'p02ScSendGs' and method 'onViewClicked'");
    target.p02ScSendGs = Utils.castView(view, R.id.p02_sc_send_gs, "field 'p02ScSendGs'", ImageView.class);
    view7f08028c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p02_sc_send_btn, "field 'p02ScSendBtn' and method 'onViewClicked'");
    target.p02ScSendBtn = Utils.castView(view, R.id.p02_sc_send_btn, "field 'p02ScSendBtn'", Button.class);
    view7f08028b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    P02SendCardAddActivity target = this.target;
    // A second unbind throws rather than touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.p02ScBack = null;
    target.p02ScSendAccount = null;
    target.p02ScSendNikeName = null;
    target.p02ScSendTime = null;
    target.p02ScSendGs = null;
    target.p02ScSendBtn = null;

    // Listeners are removed from the stored views, so the views no longer reference the activity.
    view7f080289.setOnClickListener(null);
    view7f080289 = null;
    view7f08028e.setOnClickListener(null);
    view7f08028e = null;
    view7f08028c.setOnClickListener(null);
    view7f08028c = null;
    view7f08028b.setOnClickListener(null);
    view7f08028b = null;
  }
}
