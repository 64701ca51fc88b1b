/*
 * Fills the activity's view fields by id and routes clicks on the back row to onViewClicked;
 * unbind reverses this by nulling those fields and detaching the listener. The single-argument
 * constructor binds against the activity's decor view, so the content view must already be set.
 */
package com.calretor.gb.p02;

import android.support.annotation.CallSuper;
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

public class P02AuthAddUserActivity_ViewBinding implements Unbinder {
  private P02AuthAddUserActivity target;

  private View relBackView;

  @UiThread
  public P02AuthAddUserActivity_ViewBinding(P02AuthAddUserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public P02AuthAddUserActivity_ViewBinding(P02AuthAddUserActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the view is kept in relBackView
    // so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap does
    // not call finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.p01AdminAddTitle = Utils.findRequiredViewAsType(source, R.id.p01_admin_add_title, "field 'p01AdminAddTitle'", TextView.class);
    target.p01AdminAddSt = Utils.findRequiredViewAsType(source, R.id.p01_admin_add_st, "field 'p01AdminAddSt'", SlidingTabLayout.class);
    target.p01AdminAddVp = Utils.findRequiredViewAsType(source, R.id.p01_admin_add_vp, "field 'p01AdminAddVp'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    P02AuthAddUserActivity target = this.target;
    // A second unbind throws, because target is cleared at the start of the first.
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
