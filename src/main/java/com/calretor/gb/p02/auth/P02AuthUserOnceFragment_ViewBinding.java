/*
 * Binds the fragment's account and nickname inputs and its commit button from an inflated view,
 * and sends commit taps to the fragment's onViewClicked. The unbind method undoes all of this. It
 * can run once per binding.
 */
package com.calretor.gb.p02.auth;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P02AuthUserOnceFragment_ViewBinding implements Unbinder {
  private P02AuthUserOnceFragment target;

  /**
   * Keeps the commit button so unbind can still remove its click listener after the target's
   * fields have been set to null.
   */
  private View viewAuthAddCommit;

  public P02AuthUserOnceFragment_ViewBinding(final P02AuthUserOnceFragment target, View source) {
    this.target = target;

    View view;
    target.authAddAccount = Utils.findRequiredViewAsType(source, R.id.auth_add_account, "field 'authAddAccount'", EditText.class);
    target.authAddNick = Utils.findRequiredViewAsType(source, R.id.auth_add_nick, "field 'authAddNick'", EditText.class);
    view = Utils.findRequiredView(source, R.id.auth_add_commit, "field 'authAddCommit' and method 'onViewClicked'");
    target.authAddCommit = Utils.castView(view, R.id.auth_add_commit, "field 'authAddCommit'", Button.class);
    viewAuthAddCommit = view;
    // The debouncing listener ignores a tap that comes right after another, so a quick double tap
    // calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    P02AuthUserOnceFragment target = this.target;
    // A second unbind call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.authAddAccount = null;
    target.authAddNick = null;
    target.authAddCommit = null;

    viewAuthAddCommit.setOnClickListener(null);
    viewAuthAddCommit = null;
  }
}
