/*
 * Connects BoxPasswordManagerActivity's annotated fields and click method to views found under a
 * root view. Both rel_back and rel_menu get a DebouncingOnClickListener that forwards to
 * onViewClicked, and the other two views are only looked up and cast. unbind clears the fields and
 * listeners, and it may run only once.
 */
package com.calretor.gb.box;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;
import com.baoyz.swipemenulistview.SwipeMenuListView;

public class BoxPasswordManagerActivity_ViewBinding implements Unbinder {
  private BoxPasswordManagerActivity target;

  /**
   * The two clickable views are kept so unbind can remove their listeners.
   */
  private View view2131296892;

  private View view2131296893;

  public BoxPasswordManagerActivity_ViewBinding(BoxPasswordManagerActivity target) {
    // For an activity, the root view to search is the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BoxPasswordManagerActivity_ViewBinding(final BoxPasswordManagerActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    view2131296892 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_menu, "field 'relMenu' and method 'onViewClicked'");
    target.relMenu = Utils.castView(view, R.id.rel_menu, "field 'relMenu'", RelativeLayout.class);
    view2131296893 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.boxPwdMangerSwlv = Utils.findRequiredViewAsType(source, R.id.box_pwd_manger_swlv, "field 'boxPwdMangerSwlv'", SwipeMenuListView.class);
    target.emptyLl = Utils.findRequiredViewAsType(source, R.id.empty_ll, "field 'emptyLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BoxPasswordManagerActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.relMenu = null;
    target.boxPwdMangerSwlv = null;
    target.emptyLl = null;

    // Listeners are removed so the views no longer hold a reference that calls back into the
    // activity.
    view2131296892.setOnClickListener(null);
    view2131296892 = null;
    view2131296893.setOnClickListener(null);
    view2131296893 = null;
  }
}
