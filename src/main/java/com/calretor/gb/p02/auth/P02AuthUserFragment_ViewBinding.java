/*
 * Binds the authorization fragment's eight view fields from its inflated root and sends clicks on
 * three of them (the start row, the end row and the commit button) to the fragment's
 * onViewClicked. The other five views are only looked up and cast. The clickable views are also
 * kept in private fields, so unbind can detach their listeners after it clears the fragment's
 * fields. unbind may run only once per binding; a repeated call throws IllegalStateException.
 */
package com.calretor.gb.p02.auth;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P02AuthUserFragment_ViewBinding implements Unbinder {
  private P02AuthUserFragment target;

  private View authAddLimitTimeStartLlListenerView;
  private View authAddLimitTimeEndLlListenerView;
  private View authAddCommitListenerView;

  /**
   * source is the fragment's inflated root; every id must be inside it, or the lookup throws an
   * error that names the field.
   */
  public P02AuthUserFragment_ViewBinding(final P02AuthUserFragment target, View source) {
    this.target = target;

    View view;
    // Finds and casts in one step; this is used for views that get no click listener.
    target.authAddAccount = Utils.findRequiredViewAsType(source, R.id.auth_add_account, "field 'authAddAccount'", EditText.class);
    target.authAddNick = Utils.findRequiredViewAsType(source, R.id.auth_add_nick, "field 'authAddNick'", EditText.class);
    target.authAddLimitTimeStartTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time_start_tv, "field 'authAddLimitTimeStartTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auth_add_limit_time_start_ll, "field 'authAddLimitTimeStartLl' and method 'onViewClicked'");
    target.authAddLimitTimeStartLl = Utils.castView(view, R.id.auth_add_limit_time_start_ll, "field 'authAddLimitTimeStartLl'", LinearLayout.class);
    authAddLimitTimeStartLlListenerView = view;
    // The debouncing listener ignores extra clicks until the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.authAddLimitTimeEndTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time_end_tv, "field 'authAddLimitTimeEndTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auth_add_limit_time_end_ll, "field 'authAddLimitTimeEndLl' and method 'onViewClicked'");
    target.authAddLimitTimeEndLl = Utils.castView(view, R.id.auth_add_limit_time_end_ll, "field 'authAddLimitTimeEndLl'", LinearLayout.class);
    authAddLimitTimeEndLlListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.authAddLimitTime = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time, "field 'authAddLimitTime'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.auth_add_commit, "field 'authAddCommit' and method 'onViewClicked'");
    target.authAddCommit = Utils.castView(view, R.id.auth_add_commit, "field 'authAddCommit'", Button.class);
    authAddCommitListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so this.target can be cleared before the fields are nulled.
    P02AuthUserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.authAddAccount = null;
    target.authAddNick = null;
    target.authAddLimitTimeStartTv = null;
    target.authAddLimitTimeStartLl = null;
    target.authAddLimitTimeEndTv = null;
    target.authAddLimitTimeEndLl = null;
    target.authAddLimitTime = null;
    target.authAddCommit = null;

    // Removing the listeners releases the anonymous classes that capture the fragment.
    authAddLimitTimeStartLlListenerView.setOnClickListener(null);
    authAddLimitTimeStartLlListenerView = null;
    authAddLimitTimeEndLlListenerView.setOnClickListener(null);
    authAddLimitTimeEndLlListenerView = null;
    authAddCommitListenerView.setOnClickListener(null);
    authAddCommitListenerView = null;
  }
}
