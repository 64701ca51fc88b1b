/*
 * Connects P01SettingActivity to its inflated layout. The constructor looks up seven views by id,
 * stores six of them in the activity's fields, and gives all seven a click listener that forwards
 * to the single onAboutClick handler, which must tell the views apart by id. The clicked views are
 * also kept in this object so unbind can detach each listener later. unbind clears the activity
 * fields and the listeners, and it may run only once, because the nulled target marks the binding
 * as spent.
 */
package com.calretor.gb.p01;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is how unbind detects a second call.
   */
  private P01SettingActivity target;

  /**
   * Each ...ClickView field holds a view whose listener this object installed, so unbind can
   * remove the listener even after the activity's fields are cleared.
   */
  private View relBackClickView;

  private View p01SetSytimeClickView;

  private View p01SetSyinfoClickView;

  private View p01SetTransferClickView;

  private View p01SetDelClickView;

  private View p01SetDevinfoClickView;

  private View p01SetUpdateHardClickView;

  /**
   * Uses the window's decor view as the search root, so the layout must already be set on the
   * activity before this runs.
   */
  public P01SettingActivity_ViewBinding(P01SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public P01SettingActivity_ViewBinding(final P01SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the description string goes
    // into that error message; castView then checks the view's type against the field's type.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onAboutClick'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackClickView = view;
    // The debouncing listener suppresses a click that arrives while an earlier one is still being
    // handled. It then passes the view on so onAboutClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_set_sytime, "field 'p01SetSytime' and method 'onAboutClick'");
    target.p01SetSytime = Utils.castView(view, R.id.p01_set_sytime, "field 'p01SetSytime'", TextView.class);
    p01SetSytimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_set_syinfo, "field 'p01SetSyinfo' and method 'onAboutClick'");
    target.p01SetSyinfo = Utils.castView(view, R.id.p01_set_syinfo, "field 'p01SetSyinfo'", TextView.class);
    p01SetSyinfoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_set_transfer, "field 'p01SetTransfer' and method 'onAboutClick'");
    target.p01SetTransfer = Utils.castView(view, R.id.p01_set_transfer, "field 'p01SetTransfer'", TextView.class);
    p01SetTransferClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_set_del, "field 'p01SetDel' and method 'onAboutClick'");
    target.p01SetDel = Utils.castView(view, R.id.p01_set_del, "field 'p01SetDel'", TextView.class);
    p01SetDelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_set_update_hard, "field 'p01SetUpdateHard' and method 'onAboutClick'");
    target.p01SetUpdateHard = Utils.castView(view, R.id.p01_set_update_hard, "field 'p01SetUpdateHard'", TextView.class);
    p01SetUpdateHardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
    // This view only gets a click listener; no activity field receives it.
    view = Utils.findRequiredView(source, R.id.p01_set_devinfo, "method 'onAboutClick'");
    p01SetDevinfoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    P01SettingActivity target = this.target;
    // A second unbind fails here instead of dereferencing cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.p01SetSytime = null;
    target.p01SetSyinfo = null;
    target.p01SetTransfer = null;
    target.p01SetDel = null;
    target.p01SetUpdateHard = null;

    // Removing the listeners stops the views from holding a reference to the activity through the
    // anonymous classes.
    relBackClickView.setOnClickListener(null);
    relBackClickView = null;
    p01SetSytimeClickView.setOnClickListener(null);
    p01SetSytimeClickView = null;
    p01SetSyinfoClickView.setOnClickListener(null);
    p01SetSyinfoClickView = null;
    p01SetTransferClickView.setOnClickListener(null);
    p01SetTransferClickView = null;
    p01SetDelClickView.setOnClickListener(null);
    p01SetDelClickView = null;
    p01SetUpdateHardClickView.setOnClickListener(null);
    p01SetUpdateHardClickView = null;
    p01SetDevinfoClickView.setOnClickListener(null);
    p01SetDevinfoClickView = null;
  }
}
