/*
 * Binds the views of P02SendCardManagerActivity with Butter Knife helpers. It looks up the back
 * and menu layouts, the RecyclerView and the empty-state layout, and stores them in the target's
 * fields. Clicks on back and menu go to the target's onViewClicked through debouncing listeners.
 * unbind clears the fields and detaches those listeners.
 */
package com.calretor.gb.p02;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P02SendCardManagerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call hits the guard and throws.
   */
  private P02SendCardManagerActivity target;

  /**
   * Kept only so that unbind can remove the click listener from this view.
   */
  private View viewRelBack;

  private View viewRelMenu;

  public P02SendCardManagerActivity_ViewBinding(P02SendCardManagerActivity target) {
    // Searches the whole window from the decor view, so the activity's content view must already
    // be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public P02SendCardManagerActivity_ViewBinding(final P02SendCardManagerActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    viewRelBack = view;
    // The debouncing listener suppresses rapid repeated clicks before calling the target's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rel_menu, "field 'relMenu' and method 'onViewClicked'");
    target.relMenu = Utils.castView(view, R.id.rel_menu, "field 'relMenu'", RelativeLayout.class);
    viewRelMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.p02SendCardLv = Utils.findRequiredViewAsType(source, R.id.p02_send_card_lv, "field 'p02SendCardLv'", RecyclerView.class);
    target.emptyLl = Utils.findRequiredViewAsType(source, R.id.empty_ll, "field 'emptyLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    P02SendCardManagerActivity target = this.target;
    // A second call throws instead of silently doing nothing, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.relMenu = null;
    target.p02SendCardLv = null;
    target.emptyLl = null;

    // Removing the listeners stops the views from keeping the anonymous classes, and through them
    // the target, reachable.
    viewRelBack.setOnClickListener(null);
    viewRelBack = null;
    viewRelMenu.setOnClickListener(null);
    viewRelMenu = null;
  }
}
