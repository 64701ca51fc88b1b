/*
 * Binds TmTempPswActivity's back button and list icon, with clicks sent to onViewClicked, and its
 * tab layout and pager as plain views. Only the two clickable views are kept here, because unbind
 * needs them to detach listeners; all four activity fields are nulled on unbind.
 */
package com.calretor.gb.tm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;
import com.flyco.tablayout.SlidingTabLayout;

public class TmTempPswActivity_ViewBinding implements Unbinder {
  private TmTempPswActivity target;

  private View view2131231436;

  private View view2131231620;

  /**
   * Searches from the window's decor view, so every view in the activity's layout is reachable.
   */
  @UiThread
  public TmTempPswActivity_ViewBinding(TmTempPswActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TmTempPswActivity_ViewBinding(final TmTempPswActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    view2131231436 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Like the back button, the list icon gets a debouncing listener that forwards to
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.tm_temp_list, "field 'tmTempList' and method 'onViewClicked'");
    target.tmTempList = Utils.castView(view, R.id.tm_temp_list, "field 'tmTempList'", ImageView.class);
    view2131231620 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // findRequiredViewAsType looks up and casts in one step; these two views get no listener, so
    // no view field is kept for them.
    target.tmTempStab = Utils.findRequiredViewAsType(source, R.id.tm_temp_stab, "field 'tmTempStab'", SlidingTabLayout.class);
    target.tmTempStabVp = Utils.findRequiredViewAsType(source, R.id.tm_temp_stab_vp, "field 'tmTempStabVp'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TmTempPswActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.tmTempList = null;
    target.tmTempStab = null;
    target.tmTempStabVp = null;

    // Removing the listeners stops the views from calling back into the unbound activity.
    view2131231436.setOnClickListener(null);
    view2131231436 = null;
    view2131231620.setOnClickListener(null);
    view2131231620 = null;
  }
}
