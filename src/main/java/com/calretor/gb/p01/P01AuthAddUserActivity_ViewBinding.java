/*
 * Connects P01AuthAddUserActivity's four view fields to its layout and routes taps on the back
 * area to the activity's onViewClicked. The constructor fills the fields and installs the
 * listener. unbind clears both and may run only once.
 */
package com.calretor.gb.p01;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;
import com.flyco.tablayout.SlidingTabLayout;

public class P01AuthAddUserActivity_ViewBinding implements Unbinder {
  private P01AuthAddUserActivity target;

  /**
   * This reference is kept so unbind can remove the listener after target.relBack has been nulled.
   */
  private View relBackView;

  @UiThread
  public P01AuthAddUserActivity_ViewBinding(P01AuthAddUserActivity target) {
    // The search starts from the window's decor view, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public P01AuthAddUserActivity_ViewBinding(final P01AuthAddUserActivity target, View source) {
    this.target = target;

    View view;
    // This throws IllegalStateException naming the field if rel_back is absent. castView then
    // checks that the view is a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackView = view;
    // Taps are filtered for rapid repeats, then forwarded to the activity with the tapped view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.p01AdminAddTitle = Utils.findRequiredViewAsType(source, R.id.p01_admin_add_title, "field 'p01AdminAddTitle'", TextView.class);
    target.p01AdminAddSt = Utils.findRequiredViewAsType(source, R.id.p01_admin_add_st, "field 'p01AdminAddSt'", SlidingTabLayout.class);
    target.p01AdminAddVp = Utils.findRequiredViewAsType(source, R.id.p01_admin_add_vp, "field 'p01AdminAddVp'", ViewPager.class);
  }

  @Override
  public void unbind() {
    P01AuthAddUserActivity target = this.target;
    // this.target is captured and nulled first, so a second unbind finds null and throws instead
    // of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.p01AdminAddTitle = null;
    target.p01AdminAddSt = null;
    target.p01AdminAddVp = null;

    relBackView.setOnClickListener(null);
    relBackView = null;
  }
}
