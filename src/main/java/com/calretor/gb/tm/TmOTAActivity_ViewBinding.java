/*
 * Connects a TmOTAActivity to its layout. Each required view is found in the source view by id,
 * cast to its declared type and stored in the activity's field. The back view and the OTA button
 * forward clicks to onViewClicked through a debouncing listener. unbind undoes this once, clearing
 * the fields and detaching both listeners.
 */
package com.calretor.gb.tm;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class TmOTAActivity_ViewBinding implements Unbinder {
  private TmOTAActivity target;

  /**
   * Kept only so unbind can detach the click listeners from these two views after the activity
   * fields are nulled.
   */
  private View relBackView;
  private View otaBtnView;

  /**
   * Binds against the window's decor view, so ids are looked up across the activity's whole
   * content.
   */
  public TmOTAActivity_ViewBinding(TmOTAActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TmOTAActivity_ViewBinding(final TmOTAActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the source, and its message names the
    // field and the method.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackView = view;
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
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    TmOTAActivity target = this.target;
    // target doubles as the bound flag, so a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.otaName = null;
    target.otaSize = null;
    target.otaSendPack = null;
    target.otaProgressBar = null;
    target.otaBtn = null;

    relBackView.setOnClickListener(null);
    relBackView = null;
    otaBtnView.setOnClickListener(null);
    otaBtnView = null;
  }
}
