/*
 * Binds the activity's back control, tab strip and pager to its fields and routes back-control
 * clicks to onAboutClick, then undoes all of this on unbind. The one-argument constructor searches
 * the window's decor view, so it should run only after the activity's content is set.
 */
package com.calretor.gb.tm;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;
import com.flyco.tablayout.SlidingTabLayout;

public class TmTempRecordActivity_ViewBinding implements Unbinder {
  private TmTempRecordActivity target;

  private View view7f0802cc;

  public TmTempRecordActivity_ViewBinding(TmTempRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TmTempRecordActivity_ViewBinding(final TmTempRecordActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onAboutClick'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    // The clicked view is kept so unbind can detach its listener without looking it up again.
    view7f0802cc = view;
    // The debouncing listener collapses rapid repeat taps into a single onAboutClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAboutClick(clicked);
      }
    });
    target.p01TempRecordSt = Utils.findRequiredViewAsType(source, R.id.p01_temp_record_st, "field 'p01TempRecordSt'", SlidingTabLayout.class);
    target.p01TempRecordVp = Utils.findRequiredViewAsType(source, R.id.p01_temp_record_vp, "field 'p01TempRecordVp'", ViewPager.class);
  }

  @Override
  public void unbind() {
    TmTempRecordActivity target = this.target;
    // A null target means unbind already ran, so a second call fails loudly instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.p01TempRecordSt = null;
    target.p01TempRecordVp = null;

    view7f0802cc.setOnClickListener(null);
    view7f0802cc = null;
  }
}
