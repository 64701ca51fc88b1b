/*
 * Binds the views of AddDeviceActivity's layout to its fields with ButterKnife and routes clicks
 * on six of them to the activity's onViewClicked. The constructor looks up each view by id under
 * the given root, fails if one is missing, and keeps its own references to the clickable views.
 * unbind must be called only once, when the activity is finished with its views. It clears the
 * activity's fields and removes the click listeners, so the views no longer hold the activity
 * through them.
 */
package com.calretor.gb.adddev;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;
import com.calretor.view.WaveLoadingView;

public class AddDeviceActivity_ViewBinding implements Unbinder {
  private AddDeviceActivity target;

  /**
   * These six references exist only so unbind can remove the listeners; the activity's own fields
   * are cleared there separately.
   */
  private View relBackView;
  private View addDevToScanView;
  private View addDevLoadingDisconnectView;
  private View addDevOkView;
  private View addDevFailRetryView;
  private View addDevFailUseView;

  /**
   * Uses the window's decor view as the root, so any view in the activity's window can be found by
   * id.
   */
  public AddDeviceActivity_ViewBinding(AddDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddDeviceActivity_ViewBinding(final AddDeviceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, naming the field and method in its message, so
    // a layout change fails here at bind time instead of later.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackView = view;
    // DebouncingOnClickListener drops clicks that follow another too quickly, so one tap calls
    // onViewClicked once. All six clickable views share that handler, which receives the clicked
    // view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_dev_to_scan, "field 'addDevToScan' and method 'onViewClicked'");
    target.addDevToScan = Utils.castView(view, R.id.add_dev_to_scan, "field 'addDevToScan'", ImageView.class);
    addDevToScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click handling are only looked up, cast and assigned; no reference is kept
    // because there is no listener to remove.
    target.addDevRv = Utils.findRequiredViewAsType(source, R.id.add_dev_rv, "field 'addDevRv'", RecyclerView.class);
    target.addDevRefresh = Utils.findRequiredViewAsType(source, R.id.add_dev_refresh, "field 'addDevRefresh'", SwipeRefreshLayout.class);
    target.addDevLoadingWl = Utils.findRequiredViewAsType(source, R.id.add_dev_loading_wl, "field 'addDevLoadingWl'", WaveLoadingView.class);
    view = Utils.findRequiredView(source, R.id.add_dev_loading_disconnect, "field 'addDevLoadingDisconnect' and method 'onViewClicked'");
    target.addDevLoadingDisconnect = Utils.castView(view, R.id.add_dev_loading_disconnect, "field 'addDevLoadingDisconnect'", RelativeLayout.class);
    addDevLoadingDisconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.addDevLoadingLl = Utils.findRequiredViewAsType(source, R.id.add_dev_loading_ll, "field 'addDevLoadingLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.add_dev_ok, "field 'addDevOk' and method 'onViewClicked'");
    target.addDevOk = Utils.castView(view, R.id.add_dev_ok, "field 'addDevOk'", Button.class);
    addDevOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.addDevSuccessLl = Utils.findRequiredViewAsType(source, R.id.add_dev_success_ll, "field 'addDevSuccessLl'", LinearLayout.class);
    target.addDevFailTitle = Utils.findRequiredViewAsType(source, R.id.add_dev_fail_title, "field 'addDevFailTitle'", TextView.class);
    target.addDevFailTips = Utils.findRequiredViewAsType(source, R.id.add_dev_fail_tips, "field 'addDevFailTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_dev_fail_retry, "field 'addDevFailRetry' and method 'onViewClicked'");
    target.addDevFailRetry = Utils.castView(view, R.id.add_dev_fail_retry, "field 'addDevFailRetry'", Button.class);
    addDevFailRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_dev_fail_use, "field 'addDevFailUse' and method 'onViewClicked'");
    target.addDevFailUse = Utils.castView(view, R.id.add_dev_fail_use, "field 'addDevFailUse'", Button.class);
    addDevFailUseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.addDevFailLl = Utils.findRequiredViewAsType(source, R.id.add_dev_fail_ll, "field 'addDevFailLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AddDeviceActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.addDevToScan = null;
    target.addDevRv = null;
    target.addDevRefresh = null;
    target.addDevLoadingWl = null;
    target.addDevLoadingDisconnect = null;
    target.addDevLoadingLl = null;
    target.addDevOk = null;
    target.addDevSuccessLl = null;
    target.addDevFailTitle = null;
    target.addDevFailTips = null;
    target.addDevFailRetry = null;
    target.addDevFailUse = null;
    target.addDevFailLl = null;

    // Listeners are detached through the saved references, because the activity's fields were
    // nulled just above.
    relBackView.setOnClickListener(null);
    relBackView = null;
    addDevToScanView.setOnClickListener(null);
    addDevToScanView = null;
    addDevLoadingDisconnectView.setOnClickListener(null);
    addDevLoadingDisconnectView = null;
    addDevOkView.setOnClickListener(null);
    addDevOkView = null;
    addDevFailRetryView.setOnClickListener(null);
    addDevFailRetryView = null;
    addDevFailUseView.setOnClickListener(null);
    addDevFailUseView = null;
  }
}
