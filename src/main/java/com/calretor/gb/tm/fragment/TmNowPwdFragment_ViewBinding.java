/*
 * Connects TmNowPwdFragment to its inflated layout: it looks up each field by id and stores it on
 * the fragment. It also gives the create button and both send rows a debounced listener that calls
 * onViewClicked. ButterKnife.bind creates this object, and the fragment later calls unbind to undo
 * every assignment and listener. The clickable views are also kept here so their listeners can be
 * removed after the fragment's fields are cleared.
 */
package com.calretor.gb.tm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class TmNowPwdFragment_ViewBinding implements Unbinder {
  private TmNowPwdFragment target;

  /**
   * These hold the three clickable views so unbind can detach their listeners without going
   * through the fragment's fields.
   */
  private View viewTmTempCreate;

  private View viewRelSendWeChat;

  private View viewRelSendMsg;

  @UiThread
  public TmNowPwdFragment_ViewBinding(final TmNowPwdFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or the view has the wrong type; the quoted
    // text names the field in that error.
    target.tmTempMangerpwdEd = Utils.findRequiredViewAsType(source, R.id.tm_temp_mangerpwd_ed, "field 'tmTempMangerpwdEd'", EditText.class);
    target.tmTempPwd = Utils.findRequiredViewAsType(source, R.id.tm_temp_pwd, "field 'tmTempPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tm_temp_create, "field 'tmTempCreate' and method 'onViewClicked'");
    target.tmTempCreate = Utils.castView(view, R.id.tm_temp_create, "field 'tmTempCreate'", Button.class);
    viewTmTempCreate = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap on create does not send
    // two password requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The two icons are bound without listeners; only the relative layouts with the send ids react
    // to clicks.
    target.imgWeChat = Utils.findRequiredViewAsType(source, R.id.img_weChat, "field 'imgWeChat'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rel_send_weChat, "field 'relSendWeChat' and method 'onViewClicked'");
    target.relSendWeChat = Utils.castView(view, R.id.rel_send_weChat, "field 'relSendWeChat'", RelativeLayout.class);
    viewRelSendWeChat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.imgMsg = Utils.findRequiredViewAsType(source, R.id.img_msg, "field 'imgMsg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rel_send_msg, "field 'relSendMsg' and method 'onViewClicked'");
    target.relSendMsg = Utils.castView(view, R.id.rel_send_msg, "field 'relSendMsg'", RelativeLayout.class);
    viewRelSendMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TmNowPwdFragment target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tmTempMangerpwdEd = null;
    target.tmTempPwd = null;
    target.tmTempCreate = null;
    target.imgWeChat = null;
    target.relSendWeChat = null;
    target.imgMsg = null;
    target.relSendMsg = null;

    // Removing the listeners drops the anonymous classes' reference to the fragment held by views
    // that may outlive it.
    viewTmTempCreate.setOnClickListener(null);
    viewTmTempCreate = null;
    viewRelSendWeChat.setOnClickListener(null);
    viewRelSendWeChat = null;
    viewRelSendMsg.setOnClickListener(null);
    viewRelSendMsg = null;
  }
}
