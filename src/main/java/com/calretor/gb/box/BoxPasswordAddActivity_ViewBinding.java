/*
 * Binds the views of the BoxPasswordAddActivity layout to the activity's fields and sends clicks
 * on the back row and the save button to its onViewClicked. The constructor looks up each view by
 * id under a root view, so the layout must already be set. unbind clears every bound field and
 * removes both click listeners, and a second call throws.
 */
package com.calretor.gb.box;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;
import com.calretor.view.DIYKeyboardView;

public class BoxPasswordAddActivity_ViewBinding implements Unbinder {
  private BoxPasswordAddActivity target;

  /**
   * The clicked views are kept so that unbind can remove their listeners after the activity's
   * fields are nulled.
   */
  private View relBackListenedView;
  private View boxAddPwdSaveListenedView;

  public BoxPasswordAddActivity_ViewBinding(BoxPasswordAddActivity target) {
    // With no explicit root, lookups start from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BoxPasswordAddActivity_ViewBinding(final BoxPasswordAddActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, and the description string names the
    // field and method in the error.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackListenedView = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap on save starts only one add
    // attempt.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.relTop = Utils.findRequiredViewAsType(source, R.id.rel_top, "field 'relTop'", RelativeLayout.class);
    target.boxAddPwdEd1 = Utils.findRequiredViewAsType(source, R.id.box_add_pwd_ed1, "field 'boxAddPwdEd1'", EditText.class);
    target.boxAddPwdEd2 = Utils.findRequiredViewAsType(source, R.id.box_add_pwd_ed2, "field 'boxAddPwdEd2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.box_add_pwd_save, "field 'boxAddPwdSave' and method 'onViewClicked'");
    target.boxAddPwdSave = Utils.castView(view, R.id.box_add_pwd_save, "field 'boxAddPwdSave'", Button.class);
    boxAddPwdSaveListenedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // kvKeyboard must be bound before any touch on the entry fields, since their touch listeners
    // pass it to KeyBoardUtil.
    target.kvKeyboard = Utils.findRequiredViewAsType(source, R.id.kv_keyboard, "field 'kvKeyboard'", DIYKeyboardView.class);
  }

  @Override
  public void unbind() {
    BoxPasswordAddActivity target = this.target;
    // Because target is nulled just below, a second unbind fails here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.relTop = null;
    target.boxAddPwdEd1 = null;
    target.boxAddPwdEd2 = null;
    target.boxAddPwdSave = null;
    target.kvKeyboard = null;

    // Detaching the listeners releases the activity they capture through target.
    relBackListenedView.setOnClickListener(null);
    relBackListenedView = null;
    boxAddPwdSaveListenedView.setOnClickListener(null);
    boxAddPwdSaveListenedView = null;
  }
}
