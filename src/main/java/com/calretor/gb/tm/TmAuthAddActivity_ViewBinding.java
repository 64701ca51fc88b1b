/*
 * Wires TmAuthAddActivity's view fields to views in its layout and routes clicks on the back view
 * to onViewClicked. unbind reverses all of it and may be called only once per binding.
 */
package com.calretor.gb.tm;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;
import com.flyco.tablayout.SlidingTabLayout;

public class TmAuthAddActivity_ViewBinding implements Unbinder {
  private TmAuthAddActivity target;

  private View relBackView;

  /**
   * Binds against the activity's decor view, so the layout must already be set, as onCreate does
   * before ButterKnife.bind.
   */
  public TmAuthAddActivity_ViewBinding(TmAuthAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TmAuthAddActivity_ViewBinding(final TmAuthAddActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    // Kept so unbind can detach the listener from the exact view it was set on.
    relBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tmAdminAddSt = Utils.findRequiredViewAsType(source, R.id.tm_admin_add_st, "field 'tmAdminAddSt'", SlidingTabLayout.class);
    target.tmAdminAddVp = Utils.findRequiredViewAsType(source, R.id.tm_admin_add_vp, "field 'tmAdminAddVp'", ViewPager.class);
  }

  @Override
  public void unbind() {
    TmAuthAddActivity target = this.target;
    // A second unbind fails here instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.tmAdminAddSt = null;
    target.tmAdminAddVp = null;

    relBackView.setOnClickListener(null);
    relBackView = null;
  }
}
