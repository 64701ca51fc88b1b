/*
 * Finds the record list and its swipe-refresh container by id and assigns them to
 * TmTempRecordFragment. Unbind nulls both fields, and a second unbind call throws.
 */
package com.calretor.gb.tm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class TmTempRecordFragment_ViewBinding implements Unbinder {
  private TmTempRecordFragment target;

  @UiThread
  public TmTempRecordFragment_ViewBinding(TmTempRecordFragment target, View source) {
    this.target = target;

    target.tmTempRecordRv = Utils.findRequiredViewAsType(source, R.id.tm_temp_record_rv, "field 'tmTempRecordRv'", RecyclerView.class);
    target.tmTempRecordRefresh = Utils.findRequiredViewAsType(source, R.id.tm_temp_record_refresh, "field 'tmTempRecordRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TmTempRecordFragment target = this.target;
    // The target is cleared on the first call, so calling unbind twice fails instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tmTempRecordRv = null;
    target.tmTempRecordRefresh = null;
  }
}
