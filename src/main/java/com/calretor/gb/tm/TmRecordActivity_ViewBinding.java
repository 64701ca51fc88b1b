/*
 * Binds TmRecordActivity's view fields for ButterKnife: the constructor looks up nine views by id
 * in the given root and assigns them, and unbind clears them again. Utils.findRequiredViewAsType
 * throws if a view is missing or of another type, with the quoted field name used in that error.
 */
package com.calretor.gb.tm;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class TmRecordActivity_ViewBinding implements Unbinder {
  private TmRecordActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set.
   */
  public TmRecordActivity_ViewBinding(TmRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TmRecordActivity_ViewBinding(TmRecordActivity target, View source) {
    this.target = target;

    target.relBack = Utils.findRequiredViewAsType(source, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    target.relRefresh = Utils.findRequiredViewAsType(source, R.id.rel_refresh, "field 'relRefresh'", RelativeLayout.class);
    target.p01RecordOpenDate = Utils.findRequiredViewAsType(source, R.id.p01_record_open_date, "field 'p01RecordOpenDate'", TextView.class);
    target.p01RecordTimeSortImg = Utils.findRequiredViewAsType(source, R.id.p01_record_time_sort_img, "field 'p01RecordTimeSortImg'", ImageView.class);
    target.p01RecordTimeRl = Utils.findRequiredViewAsType(source, R.id.p01_record_time_rl, "field 'p01RecordTimeRl'", RelativeLayout.class);
    target.p01RecordOpenType = Utils.findRequiredViewAsType(source, R.id.p01_record_open_type, "field 'p01RecordOpenType'", TextView.class);
    target.p01RecordOpenTypeRl = Utils.findRequiredViewAsType(source, R.id.p01_record_open_type_rl, "field 'p01RecordOpenTypeRl'", RelativeLayout.class);
    target.p01RecordRv = Utils.findRequiredViewAsType(source, R.id.p01_record_rv, "field 'p01RecordRv'", RecyclerView.class);
    target.p01RecordRefresh = Utils.findRequiredViewAsType(source, R.id.p01_record_refresh, "field 'p01RecordRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // unbind may run once: the target is cleared first, so a second call throws instead of nulling
    // the fields again, and afterwards the binding holds no views.
    TmRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.relRefresh = null;
    target.p01RecordOpenDate = null;
    target.p01RecordTimeSortImg = null;
    target.p01RecordTimeRl = null;
    target.p01RecordOpenType = null;
    target.p01RecordOpenTypeRl = null;
    target.p01RecordRv = null;
    target.p01RecordRefresh = null;
  }
}
