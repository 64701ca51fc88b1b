/*
 * Connects P01ForThwithFragment's view fields to its layout and sends clicks on the create button
 * and both send rows to onAboutClick. The constructor resolves each id from the inflated view. It
 * stores four clickable or editable views and the tips label in the fragment and attaches
 * debounced listeners to three of them. unbind nulls all five fields and removes those three
 * listeners, and it can run only once per binding.
 */
package com.calretor.gb.p01.tmppwd;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01ForThwithFragment_ViewBinding implements Unbinder {
  /**
   * Nulled on unbind, which is how a second unbind is detected.
   */
  private P01ForThwithFragment target;
  private View p01TempPwdCreateView;
  private View p01SendWechatView;
  private View p01SendMsgView;

  @UiThread
  public P01ForThwithFragment_ViewBinding(final P01ForThwithFragment target, View source) {
    this.target = target;

    // Throws at bind time if the id is missing or the view is not an EditText.
    target.p01TempPwd = Utils.findRequiredViewAsType(source, R.id.p01_temp_pwd, "field 'p01TempPwd'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.p01_temp_pwd_create, "field 'p01TempPwdCreate' and method 'onAboutClick'");
    target.p01TempPwdCreate = Utils.castView(view, R.id.p01_temp_pwd_create, "field 'p01TempPwdCreate'", Button.class);
    this.p01TempPwdCreateView = view;
    // Clicks arriving before the main thread runs again are dropped, so a double tap yields one
    // call to onAboutClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
    // The tips label gets no listener; it is looked up only so onCreateView can set its text.
    target.p01TempPwdTips = Utils.findRequiredViewAsType(source, R.id.p01_temp_pwd_tips, "field 'p01TempPwdTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.p01_send_wechat, "field 'p01SendWechat' and method 'onAboutClick'");
    target.p01SendWechat = Utils.castView(view, R.id.p01_send_wechat, "field 'p01SendWechat'", LinearLayout.class);
    this.p01SendWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_send_msg, "field 'p01SendMsg' and method 'onAboutClick'");
    target.p01SendMsg = Utils.castView(view, R.id.p01_send_msg, "field 'p01SendMsg'", LinearLayout.class);
    this.p01SendMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    P01ForThwithFragment target = this.target;
    // Guards against clearing twice by throwing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.p01TempPwd = null;
    target.p01TempPwdCreate = null;
    target.p01TempPwdTips = null;
    target.p01SendWechat = null;
    target.p01SendMsg = null;

    // Listeners are detached so the views no longer reference the fragment.
    this.p01TempPwdCreateView.setOnClickListener(null);
    this.p01TempPwdCreateView = null;
    this.p01SendWechatView.setOnClickListener(null);
    this.p01SendWechatView = null;
    this.p01SendMsgView.setOnClickListener(null);
    this.p01SendMsgView = null;
  }
}
