/*
 * Binds eight views of the settings activity's layout to the activity's fields and sends clicks on
 * each of them to the activity's single onViewClicked method. The constructor looks up each id
 * under the source view, casts the view to the field's type, stores it both in the activity and in
 * a private field here, and attaches a debouncing click listener. The private fields hold the
 * shared state between the constructor and unbind. unbind undoes all of this and may run only
 * once; a second call throws IllegalStateException.
 */
package com.calretor.gb.p02;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P02SettingActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views. It is set to null by unbind, and that null is how a repeated
   * unbind is detected.
   */
  private P02SettingActivity target;

  /**
   * Each clickable view is also kept here, so unbind can still detach its listener after it has
   * nulled the activity's field.
   */
  private View relBackListenerView;
  private View p02SetDevinfoListenerView;
  private View p02SetSytimeListenerView;
  private View p02SetUpdateHardListenerView;
  private View p02SetTransferListenerView;
  private View p02SetSwModelListenerView;
  private View p02SetRlsListenerView;
  private View p02SetDelListenerView;

  public P02SettingActivity_ViewBinding(P02SettingActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be set before
    // this runs; otherwise the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  public P02SettingActivity_ViewBinding(final P02SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the text argument names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    // castView fails with an error naming the field if the view found is not a RelativeLayout.
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackListenerView = view;
    // The debouncing listener ignores extra clicks until the first one has been handled, so a
    // quick double tap makes only one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All eight listeners call the same method with the clicked view, which then tells them
        // apart by id.
        target.onViewClicked(p0);
      }
    });
    // The remaining seven views follow the same find, cast, store and listen steps, each cast to
    // LinearLayout.
    view = Utils.findRequiredView(source, R.id.p02_set_devinfo, "field 'p02SetDevinfo' and method 'onViewClicked'");
    target.p02SetDevinfo = Utils.castView(view, R.id.p02_set_devinfo, "field 'p02SetDevinfo'", LinearLayout.class);
    p02SetDevinfoListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p02_set_sytime, "field 'p02SetSytime' and method 'onViewClicked'");
    target.p02SetSytime = Utils.castView(view, R.id.p02_set_sytime, "field 'p02SetSytime'", LinearLayout.class);
    p02SetSytimeListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p02_set_update_hard, "field 'p02SetUpdateHard' and method 'onViewClicked'");
    target.p02SetUpdateHard = Utils.castView(view, R.id.p02_set_update_hard, "field 'p02SetUpdateHard'", LinearLayout.class);
    p02SetUpdateHardListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p02_set_transfer, "field 'p02SetTransfer' and method 'onViewClicked'");
    target.p02SetTransfer = Utils.castView(view, R.id.p02_set_transfer, "field 'p02SetTransfer'", LinearLayout.class);
    p02SetTransferListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p02_set_sw_model, "field 'p02SetSwModel' and method 'onViewClicked'");
    target.p02SetSwModel = Utils.castView(view, R.id.p02_set_sw_model, "field 'p02SetSwModel'", LinearLayout.class);
    p02SetSwModelListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p02_set_rls, "field 'p02SetRls' and method 'onViewClicked'");
    target.p02SetRls = Utils.castView(view, R.id.p02_set_rls, "field 'p02SetRls'", LinearLayout.class);
    p02SetRlsListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p02_set_del, "field 'p02SetDel' and method 'onViewClicked'");
    target.p02SetDel = Utils.castView(view, R.id.p02_set_del, "field 'p02SetDel'", LinearLayout.class);
    p02SetDelListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared right away while the fields below are still
    // reached through the local.
    P02SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the activity must not use these fields; each one is null.
    target.relBack = null;
    target.p02SetDevinfo = null;
    target.p02SetSytime = null;
    target.p02SetUpdateHard = null;
    target.p02SetTransfer = null;
    target.p02SetSwModel = null;
    target.p02SetRls = null;
    target.p02SetDel = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so the views
    // no longer keep the activity reachable.
    relBackListenerView.setOnClickListener(null);
    relBackListenerView = null;
    p02SetDevinfoListenerView.setOnClickListener(null);
    p02SetDevinfoListenerView = null;
    p02SetSytimeListenerView.setOnClickListener(null);
    p02SetSytimeListenerView = null;
    p02SetUpdateHardListenerView.setOnClickListener(null);
    p02SetUpdateHardListenerView = null;
    p02SetTransferListenerView.setOnClickListener(null);
    p02SetTransferListenerView = null;
    p02SetSwModelListenerView.setOnClickListener(null);
    p02SetSwModelListenerView = null;
    p02SetRlsListenerView.setOnClickListener(null);
    p02SetRlsListenerView = null;
    p02SetDelListenerView.setOnClickListener(null);
    p02SetDelListenerView = null;
  }
}
