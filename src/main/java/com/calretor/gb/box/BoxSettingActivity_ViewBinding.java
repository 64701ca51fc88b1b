/*
 * Binds the views of BoxSettingActivity's layout to the activity's fields and sends every
 * clickable view's taps to the activity's single onViewClicked(View) handler. The constructor does
 * all lookups and listener wiring at once, and unbind undoes them. Click views are also kept in
 * this object's own fields so unbind can detach their listeners after the activity's fields are
 * cleared. unbind may run only once per binding.
 */
package com.calretor.gb.box;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class BoxSettingActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled. unbind nulls it, and that null is how a second unbind call
   * is detected.
   */
  private BoxSettingActivity target;

  /**
   * Only views with a click listener are kept here, so unbind can reach them even where the
   * activity has no field for them.
   */
  private View relBackView;
  private View boxSetSilentView;
  private View boxSetKeepOpenView;
  private View boxSetLightView;
  private View boxSetCleanPwdView;
  private View boxSetSytimeView;
  private View boxSetUpdateHardView;
  private View boxSetDelView;

  /**
   * Uses the window's decor view as the search root, so every id below must exist somewhere in the
   * activity's content view when this runs.
   */
  public BoxSettingActivity_ViewBinding(BoxSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BoxSettingActivity_ViewBinding(final BoxSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the field and method
    // in that error. The view is then cast to the declared field type.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackView = view;
    // The debouncing listener drops a repeat tap that arrives before the previous one is handled,
    // so rapid taps do not call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Plain field binding with no listener. The view only needs to be reachable from the
    // activity's code.
    target.boxSetSilentImg = Utils.findRequiredViewAsType(source, R.id.box_set_silent_img, "field 'boxSetSilentImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.box_set_silent, "field 'boxSetSilent' and method 'onViewClicked'");
    target.boxSetSilent = Utils.castView(view, R.id.box_set_silent, "field 'boxSetSilent'", FrameLayout.class);
    boxSetSilentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view has no field in the activity, only the click handler, so it is found and wired but
    // never cast or stored on the target.
    view = Utils.findRequiredView(source, R.id.box_set_keep_open, "method 'onViewClicked'");
    boxSetKeepOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.boxSetLightImg = Utils.findRequiredViewAsType(source, R.id.box_set_light_img, "field 'boxSetLightImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.box_set_light, "field 'boxSetLight' and method 'onViewClicked'");
    target.boxSetLight = Utils.castView(view, R.id.box_set_light, "field 'boxSetLight'", FrameLayout.class);
    boxSetLightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The seek bar, its time label and their row are bound as fields only. Any listener they need
    // is not set here.
    target.settingBoxLightSb = Utils.findRequiredViewAsType(source, R.id.setting_box_light_sb, "field 'settingBoxLightSb'", SeekBar.class);
    target.boxSetLightTime = Utils.findRequiredViewAsType(source, R.id.box_set_light_time, "field 'boxSetLightTime'", TextView.class);
    target.boxSetLightSbLl = Utils.findRequiredViewAsType(source, R.id.box_set_light_sb_ll, "field 'boxSetLightSbLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.box_set_clean_pwd, "field 'boxSetCleanPwd' and method 'onViewClicked'");
    target.boxSetCleanPwd = Utils.castView(view, R.id.box_set_clean_pwd, "field 'boxSetCleanPwd'", TextView.class);
    boxSetCleanPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.box_set_sytime, "field 'boxSetSytime' and method 'onViewClicked'");
    target.boxSetSytime = Utils.castView(view, R.id.box_set_sytime, "field 'boxSetSytime'", TextView.class);
    boxSetSytimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.box_set_update_hard, "field 'boxSetUpdateHard' and method 'onViewClicked'");
    target.boxSetUpdateHard = Utils.castView(view, R.id.box_set_update_hard, "field 'boxSetUpdateHard'", LinearLayout.class);
    boxSetUpdateHardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.box_set_del, "field 'boxSetDel' and method 'onViewClicked'");
    target.boxSetDel = Utils.castView(view, R.id.box_set_del, "field 'boxSetDel'", TextView.class);
    boxSetDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BoxSettingActivity target = this.target;
    // Reading target into a local and clearing the field first makes a second unbind fail fast
    // with IllegalStateException instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every activity field set by the constructor, so the activity holds no views after
    // unbind.
    target.relBack = null;
    target.boxSetSilentImg = null;
    target.boxSetSilent = null;
    target.boxSetLightImg = null;
    target.boxSetLight = null;
    target.settingBoxLightSb = null;
    target.boxSetLightTime = null;
    target.boxSetLightSbLl = null;
    target.boxSetCleanPwd = null;
    target.boxSetSytime = null;
    target.boxSetUpdateHard = null;
    target.boxSetDel = null;

    // Listeners are removed before the stored views are dropped, so a late tap cannot reach
    // onViewClicked on an unbound activity.
    relBackView.setOnClickListener(null);
    relBackView = null;
    boxSetSilentView.setOnClickListener(null);
    boxSetSilentView = null;
    boxSetKeepOpenView.setOnClickListener(null);
    boxSetKeepOpenView = null;
    boxSetLightView.setOnClickListener(null);
    boxSetLightView = null;
    boxSetCleanPwdView.setOnClickListener(null);
    boxSetCleanPwdView = null;
    boxSetSytimeView.setOnClickListener(null);
    boxSetSytimeView = null;
    boxSetUpdateHardView.setOnClickListener(null);
    boxSetUpdateHardView = null;
    boxSetDelView.setOnClickListener(null);
    boxSetDelView = null;
  }
}
