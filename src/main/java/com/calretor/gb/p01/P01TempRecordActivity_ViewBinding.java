/*
 * Binds P01TempRecordActivity's back view, tab strip and pager to its fields. Back clicks go
 * through a debouncing listener to onAboutClick. unbind clears all of these and may be called only
 * once.
 */
package com.calretor.gb.p01;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;
import com.flyco.tablayout.SlidingTabLayout;

public class P01TempRecordActivity_ViewBinding implements Unbinder {
  private P01TempRecordActivity target;

  private View relBackClickView;

  /**
   * Searches the window's decor view, so setContentView must have run first.
   */
  public P01TempRecordActivity_ViewBinding(P01TempRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public P01TempRecordActivity_ViewBinding(final P01TempRecordActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onAboutClick'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
    // These two views get no listener, so only their fields are set here and cleared later.
    target.p01TempRecordSt = Utils.findRequiredViewAsType(source, R.id.p01_temp_record_st, "field 'p01TempRecordSt'", SlidingTabLayout.class);
    target.p01TempRecordVp = Utils.findRequiredViewAsType(source, R.id.p01_temp_record_vp, "field 'p01TempRecordVp'", ViewPager.class);
  }

  @Override
  public void unbind() {
    P01TempRecordActivity target = this.target;
    // A nulled target marks a finished unbind, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.p01TempRecordSt = null;
    target.p01TempRecordVp = null;

    // Detaching the listener drops the view's reference back to the activity.
    relBackClickView.setOnClickListener(null);
    relBackClickView = null;
  }
}
