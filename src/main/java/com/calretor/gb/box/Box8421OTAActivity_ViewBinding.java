/*
 * Connects the OTA activity's view fields to the views in its layout and sends clicks on the back
 * area and the update button to its onViewClicked. The one-argument constructor searches the
 * window's decor view. The two-argument constructor does the lookups and click wiring. unbind
 * reverses the whole connection.
 */
package com.calretor.gb.box;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class Box8421OTAActivity_ViewBinding implements Unbinder {
  private Box8421OTAActivity target;

  private View relBackView;
  private View otaBtnView;

  public Box8421OTAActivity_ViewBinding(Box8421OTAActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public Box8421OTAActivity_ViewBinding(final Box8421OTAActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the message names the field and method that
    // needed it.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackView = view;
    // ButterKnife's debouncing listener drops a tap that arrives while an earlier tap is still
    // being handled, so a double tap does not finish the screen or start two downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These views are only assigned; no click handler is attached to them.
    target.otaName = Utils.findRequiredViewAsType(source, R.id.ota_name, "field 'otaName'", TextView.class);
    target.otaSize = Utils.findRequiredViewAsType(source, R.id.ota_size, "field 'otaSize'", TextView.class);
    target.otaSendPack = Utils.findRequiredViewAsType(source, R.id.ota_send_pack, "field 'otaSendPack'", TextView.class);
    target.otaProgressBar = Utils.findRequiredViewAsType(source, R.id.ota_progressBar, "field 'otaProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.ota_btn, "field 'otaBtn' and method 'onViewClicked'");
    target.otaBtn = Utils.castView(view, R.id.ota_btn, "field 'otaBtn'", Button.class);
    otaBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    Box8421OTAActivity target = this.target;
    // A second call to unbind throws, since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.otaName = null;
    target.otaSize = null;
    target.otaSendPack = null;
    target.otaProgressBar = null;
    target.otaBtn = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous click handlers.
    relBackView.setOnClickListener(null);
    relBackView = null;
    otaBtnView.setOnClickListener(null);
    otaBtnView = null;
  }
}
