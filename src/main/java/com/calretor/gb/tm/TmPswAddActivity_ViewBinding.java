/*
 * Connects a TmPswAddActivity to its layout by finding each of its nine required views in the
 * source view by id, casting it to the field's type and storing it on the activity. No click
 * listeners are attached here; the activity registers its own. unbind nulls every field once, and
 * a second call throws.
 */
package com.calretor.gb.tm;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class TmPswAddActivity_ViewBinding implements Unbinder {
  private TmPswAddActivity target;

  /**
   * Binds against the window's decor view, which holds the layout set before ButterKnife.bind is
   * called.
   */
  public TmPswAddActivity_ViewBinding(TmPswAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TmPswAddActivity_ViewBinding(TmPswAddActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or its view is not of the given class, so
    // a layout mismatch shows up at bind time.
    target.relBack = Utils.findRequiredViewAsType(source, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    target.relTop = Utils.findRequiredViewAsType(source, R.id.rel_top, "field 'relTop'", RelativeLayout.class);
    target.addPwdEd1 = Utils.findRequiredViewAsType(source, R.id.add_pwd_ed1, "field 'addPwdEd1'", EditText.class);
    target.addPwdEd2 = Utils.findRequiredViewAsType(source, R.id.add_pwd_ed2, "field 'addPwdEd2'", EditText.class);
    target.addPwdTimeTypeLl = Utils.findRequiredViewAsType(source, R.id.add_pwd_time_type_ll, "field 'addPwdTimeTypeLl'", LinearLayout.class);
    target.addPwdTimeType = Utils.findRequiredViewAsType(source, R.id.add_pwd_time_type, "field 'addPwdTimeType'", TextView.class);
    target.addPwdEndTimeLl = Utils.findRequiredViewAsType(source, R.id.add_pwd_end_time_ll, "field 'addPwdEndTimeLl'", LinearLayout.class);
    target.addPwdEndTime = Utils.findRequiredViewAsType(source, R.id.add_pwd_end_time, "field 'addPwdEndTime'", TextView.class);
    target.addPwdSave = Utils.findRequiredViewAsType(source, R.id.add_pwd_save, "field 'addPwdSave'", Button.class);
  }

  @Override
  public void unbind() {
    TmPswAddActivity target = this.target;
    // A null target marks the bindings as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relBack = null;
    target.relTop = null;
    target.addPwdEd1 = null;
    target.addPwdEd2 = null;
    target.addPwdTimeTypeLl = null;
    target.addPwdTimeType = null;
    target.addPwdEndTimeLl = null;
    target.addPwdEndTime = null;
    target.addPwdSave = null;
  }
}
