/*
 * Binds the views of P02AuthDetailActivity's layout to its fields through ButterKnife and routes
 * clicks on nine of them to the activity's single onViewClicked handler. The constructor looks up
 * each view by id under a root view and casts it to the field's type. Clickable views are also
 * kept in private fields and given a debouncing listener. unbind undoes this in reverse: it clears
 * the activity's fields, detaches every listener and drops the kept views, and it may run only
 * once per binding.
 */
package com.calretor.gb.p02;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

/**
 * Holds the bound activity until unbind; target becoming null is how a second unbind call is
 * detected.
 */
public class P02AuthDetailActivity_ViewBinding implements Unbinder {
  private P02AuthDetailActivity target;
  /**
   * Each of these nine fields keeps one view that received a click listener, only so unbind can
   * remove that listener later.
   */
  private View view2131231436;
  private View view2131231234;
  private View view2131231253;
  private View view2131231251;
  private View view2131231242;
  private View view2131231244;
  private View view2131231268;
  private View view2131231255;
  private View view2131231243;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set when
   * this runs or the required lookups fail.
   */
  public P02AuthDetailActivity_ViewBinding(P02AuthDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup from source is required, so a layout that lacks any of these ids makes
   * construction throw, and the quoted field description becomes part of the error message.
   */
  public P02AuthDetailActivity_ViewBinding(final P02AuthDetailActivity target, View source) {
    this.target = target;

    View view;
    // Clickable views are fetched as a plain View first so the same reference can be cast into the
    // field, stored for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    view2131231436 = view;
    // DebouncingOnClickListener passes one click through and ignores further clicks until it
    // re-enables itself, so a rapid double tap reaches onViewClicked once. The clicked view is
    // forwarded so the activity can tell which control it was by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // relTop and the text fields that follow get no listener, so they are looked up by type only
    // and are not kept for unbind.
    target.relTop = Utils.findRequiredViewAsType(source, R.id.rel_top, "field 'relTop'", RelativeLayout.class);
    target.p01AuthEdAccount = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_account, "field 'p01AuthEdAccount'", TextView.class);
    target.p01AuthEdSender = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_sender, "field 'p01AuthEdSender'", TextView.class);
    target.p01AuthEdAuthTime = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_auth_time, "field 'p01AuthEdAuthTime'", TextView.class);
    target.p01AuthEdWorkTimeTv = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_work_time_tv, "field 'p01AuthEdWorkTimeTv'", TextView.class);
    // The lookup goes by this id, which has a double underscore unlike the field name, so the
    // layout must use exactly this spelling.
    view = Utils.findRequiredView(source, R.id.p01_auth_ed__work_time_ll, "field 'p01AuthEdWorkTimeLl' and method 'onViewClicked'");
    target.p01AuthEdWorkTimeLl = Utils.castView(view, R.id.p01_auth_ed__work_time_ll, "field 'p01AuthEdWorkTimeLl'", LinearLayout.class);
    view2131231234 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.p01AuthEdLimitTimeStartTv = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_limit_time_start_tv, "field 'p01AuthEdLimitTimeStartTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_limit_time_start_ll, "field 'p01AuthEdLimitTimeStartLl' and method 'onViewClicked'");
    target.p01AuthEdLimitTimeStartLl = Utils.castView(view, R.id.p01_auth_ed_limit_time_start_ll, "field 'p01AuthEdLimitTimeStartLl'", LinearLayout.class);
    view2131231253 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.p01AuthEdLimitTimeEndTv = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_limit_time_end_tv, "field 'p01AuthEdLimitTimeEndTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_limit_time_end_ll, "field 'p01AuthEdLimitTimeEndLl' and method 'onViewClicked'");
    target.p01AuthEdLimitTimeEndLl = Utils.castView(view, R.id.p01_auth_ed_limit_time_end_ll, "field 'p01AuthEdLimitTimeEndLl'", LinearLayout.class);
    view2131231251 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // This LinearLayout is bound without a click listener, unlike the start and end time rows
    // around it.
    target.p01AuthEdLimitTime = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_limit_time, "field 'p01AuthEdLimitTime'", LinearLayout.class);
    // Commit and delete are Buttons, while the three views after them are TextViews; all five
    // still send clicks to the same onViewClicked.
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_commit, "field 'p01AuthEdCommit' and method 'onViewClicked'");
    target.p01AuthEdCommit = Utils.castView(view, R.id.p01_auth_ed_commit, "field 'p01AuthEdCommit'", Button.class);
    view2131231242 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_del, "field 'p01AuthEdDel' and method 'onViewClicked'");
    target.p01AuthEdDel = Utils.castView(view, R.id.p01_auth_ed_del, "field 'p01AuthEdDel'", Button.class);
    view2131231244 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_wxsend, "field 'p01AuthEdWxsend' and method 'onViewClicked'");
    target.p01AuthEdWxsend = Utils.castView(view, R.id.p01_auth_ed_wxsend, "field 'p01AuthEdWxsend'", TextView.class);
    view2131231268 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_msgsend, "field 'p01AuthEdMsgsend' and method 'onViewClicked'");
    target.p01AuthEdMsgsend = Utils.castView(view, R.id.p01_auth_ed_msgsend, "field 'p01AuthEdMsgsend'", TextView.class);
    view2131231255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_copy, "field 'p01AuthEdCopy' and method 'onViewClicked'");
    target.p01AuthEdCopy = Utils.castView(view, R.id.p01_auth_ed_copy, "field 'p01AuthEdCopy'", TextView.class);
    view2131231243 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local before clearing the field makes a second unbind throw instead of working
    // on views that were already released.
    P02AuthDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to the views, so any use of them after
    // unbind fails with a NullPointerException.
    target.relBack = null;
    target.relTop = null;
    target.p01AuthEdAccount = null;
    target.p01AuthEdSender = null;
    target.p01AuthEdAuthTime = null;
    target.p01AuthEdWorkTimeTv = null;
    target.p01AuthEdWorkTimeLl = null;
    target.p01AuthEdLimitTimeStartTv = null;
    target.p01AuthEdLimitTimeStartLl = null;
    target.p01AuthEdLimitTimeEndTv = null;
    target.p01AuthEdLimitTimeEndLl = null;
    target.p01AuthEdLimitTime = null;
    target.p01AuthEdCommit = null;
    target.p01AuthEdDel = null;
    target.p01AuthEdWxsend = null;
    target.p01AuthEdMsgsend = null;
    target.p01AuthEdCopy = null;

    // Each anonymous listener holds the activity as target, so listeners are removed before the
    // stored views are dropped; otherwise the views would keep the activity reachable.
    view2131231436.setOnClickListener(null);
    view2131231436 = null;
    view2131231234.setOnClickListener(null);
    view2131231234 = null;
    view2131231253.setOnClickListener(null);
    view2131231253 = null;
    view2131231251.setOnClickListener(null);
    view2131231251 = null;
    view2131231242.setOnClickListener(null);
    view2131231242 = null;
    view2131231244.setOnClickListener(null);
    view2131231244 = null;
    view2131231268.setOnClickListener(null);
    view2131231268 = null;
    view2131231255.setOnClickListener(null);
    view2131231255 = null;
    view2131231243.setOnClickListener(null);
    view2131231243 = null;
  }
}
