/*
 * Binds the account field, nickname field and commit button of the one-time form to
 * P01AuthUserOnceFragment and sends debounced commit clicks to its no-argument onViewClicked. The
 * constructor requires all three views in source. unbind() nulls the fields, detaches the listener
 * and throws if it is called a second time.
 */
package com.calretor.gb.p01.auth;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01AuthUserOnceFragment_ViewBinding implements Unbinder {
  private P01AuthUserOnceFragment target;

  private View view2131230825;

  public P01AuthUserOnceFragment_ViewBinding(final P01AuthUserOnceFragment target, View source) {
    this.target = target;

    View view;
    target.authAddAccount = Utils.findRequiredViewAsType(source, R.id.auth_add_account, "field 'authAddAccount'", EditText.class);
    target.authAddNick = Utils.findRequiredViewAsType(source, R.id.auth_add_nick, "field 'authAddNick'", EditText.class);
    view = Utils.findRequiredView(source, R.id.auth_add_commit, "field 'authAddCommit' and method 'onViewClicked'");
    target.authAddCommit = Utils.castView(view, R.id.auth_add_commit, "field 'authAddCommit'", Button.class);
    view2131230825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only one view is clickable here, so the handler is called without the clicked view.
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    P01AuthUserOnceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.authAddAccount = null;
    target.authAddNick = null;
    target.authAddCommit = null;

    view2131230825.setOnClickListener(null);
    view2131230825 = null;
  }
}
