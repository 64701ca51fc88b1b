/*
 * Binds BoxRecordActivity's views by id into its fields and sends clicks on the back, refresh,
 * time and open-type rows to onViewClicked. The constructor must run after the layout is set so
 * the ids can be found. unbind clears the fields and listeners and can run only once. Clicks go
 * through DebouncingOnClickListener, which drops rapid repeat clicks.
 */
package com.calretor.gb.box;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class BoxRecordActivity_ViewBinding implements Unbinder {
  private BoxRecordActivity target;

  private View viewRelBack;

  private View viewRelRefresh;

  private View viewBoxRecordTimeRl;

  private View viewBoxRecordOpenTypeRl;

  /**
   * Uses the window's decor view as the root for every id lookup.
   */
  @UiThread
  public BoxRecordActivity_ViewBinding(BoxRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoxRecordActivity_ViewBinding(final BoxRecordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout; the text names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    viewRelBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view =
        Utils.findRequiredView(source, R.id.rel_refresh, "field 'relRefresh' and method 'onViewClicked'");
    target.relRefresh = Utils.castView(view, R.id.rel_refresh, "field 'relRefresh'", RelativeLayout.class);
    viewRelRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The date text and sort icon are bound as fields only, with no click handling.
    target.boxRecordOpenDate =
        Utils.findRequiredViewAsType(source, R.id.box_record_open_date, "field 'boxRecordOpenDate'", TextView.class);
    target.boxRecordTimeSortImg =
        Utils.findRequiredViewAsType(source, R.id.box_record_time_sort_img, "field 'boxRecordTimeSortImg'", ImageView.class);
    view =
        Utils.findRequiredView(source, R.id.box_record_time_rl, "field 'boxRecordTimeRl' and method 'onViewClicked'");
    target.boxRecordTimeRl = Utils.castView(view, R.id.box_record_time_rl, "field 'boxRecordTimeRl'", RelativeLayout.class);
    viewBoxRecordTimeRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.boxRecordOpenType =
        Utils.findRequiredViewAsType(source, R.id.box_record_open_type, "field 'boxRecordOpenType'", TextView.class);
    view =
        Utils.findRequiredView(source, R.id.box_record_open_type_rl, "field 'boxRecordOpenTypeRl' and method 'onViewClicked'");
    target.boxRecordOpenTypeRl = Utils.castView(view, R.id.box_record_open_type_rl, "field 'boxRecordOpenTypeRl'", RelativeLayout.class);
    viewBoxRecordOpenTypeRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.boxRecordRv = Utils.findRequiredViewAsType(source, R.id.box_record_rv, "field 'boxRecordRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoxRecordActivity target = this.target;
    // target is cleared on the first call, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.relRefresh = null;
    target.boxRecordOpenDate = null;
    target.boxRecordTimeSortImg = null;
    target.boxRecordTimeRl = null;
    target.boxRecordOpenType = null;
    target.boxRecordOpenTypeRl = null;
    target.boxRecordRv = null;

    // Listeners are removed from the views kept in this class, so those views no longer hold the
    // activity through them.
    viewRelBack.setOnClickListener(null);
    viewRelBack = null;
    viewRelRefresh.setOnClickListener(null);
    viewRelRefresh = null;
    viewBoxRecordTimeRl.setOnClickListener(null);
    viewBoxRecordTimeRl = null;
    viewBoxRecordOpenTypeRl.setOnClickListener(null);
    viewBoxRecordOpenTypeRl = null;
  }
}
