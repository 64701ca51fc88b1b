/*
 * Binds the OTA screen's views to fields of its activity and sends clicks on the back row and the
 * OTA button to the activity's single onViewClicked handler. The constructor looks up each
 * required view under a root view and casts it to the field's type. It also keeps the two
 * clickable views so that unbind can detach their listeners later. unbind clears the target's
 * fields and listeners, and it may run only once per binding.
 */
package com.calretor.gb.p01;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01OTAActivity_ViewBinding implements Unbinder {
  private P01OTAActivity target;

  private View relBackClickView;
  private View otaBtnClickView;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set when this runs.
   */
  public P01OTAActivity_ViewBinding(P01OTAActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public P01OTAActivity_ViewBinding(final P01OTAActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, and the quoted text
    // names the field in that error.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackClickView = view;
    // The debouncing listener filters rapid repeat clicks before they reach onViewClicked.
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
    otaBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    P01OTAActivity target = this.target;
    // A second call finds target already null and throws, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.otaName = null;
    target.otaSize = null;
    target.otaSendPack = null;
    target.otaProgressBar = null;
    target.otaBtn = null;

    // Clearing the listeners drops the anonymous classes' captured reference to the activity, so
    // the views no longer keep it reachable.
    relBackClickView.setOnClickListener(null);
    relBackClickView = null;
    otaBtnClickView.setOnClickListener(null);
    otaBtnClickView = null;
  }
}
