/*
 * Binds the views of the BoxFingerManagerActivity layout to the activity's fields and sends clicks
 * on the back and menu rows to its onViewClicked. The constructor looks up each view by id under a
 * root view, so the layout must already be set. unbind later clears the same fields and removes
 * both click listeners, and it can run only once per binding.
 */
package com.calretor.gb.box;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;
import com.baoyz.swipemenulistview.SwipeMenuListView;

public class BoxFingerManagerActivity_ViewBinding implements Unbinder {
  private BoxFingerManagerActivity target;

  /**
   * The clicked views are kept here so that unbind can detach the listeners it attached, even
   * after the activity's own fields are nulled.
   */
  private View relBackListenedView;
  private View relMenuListenedView;

  public BoxFingerManagerActivity_ViewBinding(BoxFingerManagerActivity target) {
    // With no explicit root, lookups start from the window's decor view, which covers the whole
    // content set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  public BoxFingerManagerActivity_ViewBinding(final BoxFingerManagerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackListenedView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvLockName = Utils.findRequiredViewAsType(source, R.id.tv_lock_name, "field 'tvLockName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rel_menu, "field 'relMenu' and method 'onViewClicked'");
    target.relMenu = Utils.castView(view, R.id.rel_menu, "field 'relMenu'", RelativeLayout.class);
    relMenuListenedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lvFingerManager = Utils.findRequiredViewAsType(source, R.id.lv_finger_manager, "field 'lvFingerManager'", SwipeMenuListView.class);
    target.imgEmpty = Utils.findRequiredViewAsType(source, R.id.img_empty, "field 'imgEmpty'", ImageView.class);
    target.relEmpty = Utils.findRequiredViewAsType(source, R.id.rel_empty, "field 'relEmpty'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BoxFingerManagerActivity target = this.target;
    // target is nulled just below, so a second unbind call fails here rather than clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.tvLockName = null;
    target.relMenu = null;
    target.lvFingerManager = null;
    target.imgEmpty = null;
    target.relEmpty = null;

    // Removing the listeners drops their reference to the activity, which each anonymous listener
    // captures through target.
    relBackListenedView.setOnClickListener(null);
    relBackListenedView = null;
    relMenuListenedView.setOnClickListener(null);
    relMenuListenedView = null;
  }
}
