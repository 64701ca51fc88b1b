/*
 * Binds TmSettingActivity's five clickable views by id into its fields and routes every click to
 * onViewClicked through a DebouncingOnClickListener, which filters quick repeated taps. Each bound
 * view is also kept in a view field here, so unbind can remove its listener after clearing the
 * activity's fields.
 */
package com.calretor.gb.tm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class TmSettingActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind is detected.
   */
  private TmSettingActivity target;

  /**
   * These five fields exist only so unbind can reach each view and detach its listener.
   */
  private View view2131231436;

  private View view2131231616;

  private View view2131231618;

  private View view2131231615;

  private View view2131231617;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's layout can be
   * found.
   */
  @UiThread
  public TmSettingActivity_ViewBinding(TmSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TmSettingActivity_ViewBinding(final TmSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the text names the field
    // and method for that error. castView then checks that the view has the expected class.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    view2131231436 = view;
    // Every listener forwards to the same onViewClicked, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tm_set_devinfo, "field 'tmSetDevinfo' and method 'onViewClicked'");
    target.tmSetDevinfo = Utils.castView(view, R.id.tm_set_devinfo, "field 'tmSetDevinfo'", TextView.class);
    view2131231616 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tm_set_sytime, "field 'tmSetSytime' and method 'onViewClicked'");
    target.tmSetSytime = Utils.castView(view, R.id.tm_set_sytime, "field 'tmSetSytime'", TextView.class);
    view2131231618 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tm_set_del, "field 'tmSetDel' and method 'onViewClicked'");
    target.tmSetDel = Utils.castView(view, R.id.tm_set_del, "field 'tmSetDel'", TextView.class);
    view2131231615 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tm_set_ota, "field 'tmSetOta' and method 'onViewClicked'");
    target.tmSetOta = Utils.castView(view, R.id.tm_set_ota, "field 'tmSetOta'", LinearLayout.class);
    view2131231617 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Takes target and nulls it first, so a repeated call throws. It then clears the activity's
   * fields and removes each listener, so the views no longer point back to the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    TmSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.tmSetDevinfo = null;
    target.tmSetSytime = null;
    target.tmSetDel = null;
    target.tmSetOta = null;

    view2131231436.setOnClickListener(null);
    view2131231436 = null;
    view2131231616.setOnClickListener(null);
    view2131231616 = null;
    view2131231618.setOnClickListener(null);
    view2131231618 = null;
    view2131231615.setOnClickListener(null);
    view2131231615 = null;
    view2131231617.setOnClickListener(null);
    view2131231617 = null;
  }
}
