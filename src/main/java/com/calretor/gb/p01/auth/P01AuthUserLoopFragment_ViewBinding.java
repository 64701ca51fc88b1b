/*
 * Binds the views of the authorization form into fields of a P01AuthUserLoopFragment and sends
 * clicks on fifteen of them to its one onViewClicked(View) handler, passing the clicked view so
 * the handler can tell them apart. The constructor looks up each required view in source, casts it
 * to the widget type its field declares, stores it on the target, and for each clickable view
 * keeps a reference here and attaches a debouncing listener. unbind() reverses all of this and may
 * run only once: it nulls every target field, then detaches each listener and drops the kept
 * reference.
 */
package com.calretor.gb.p01.auth;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01AuthUserLoopFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind() sets this to null, and that null is how a
   * second unbind() is detected.
   */
  private P01AuthUserLoopFragment target;

  /**
   * This and the fourteen fields below hold the clickable views, so unbind() can remove their
   * listeners without looking the views up again in a hierarchy that may already be gone.
   */
  private View view2131230836;

  private View view2131230834;

  private View view2131230832;

  private View view2131230844;

  private View view2131230828;

  private View view2131230826;

  private View view2131230830;

  private View view2131230841;

  private View view2131230839;

  private View view2131230843;

  private View view2131230822;

  private View view2131230820;

  private View view2131230824;

  private View view2131230845;

  private View view2131230825;

  /**
   * Every lookup is required, so source must contain all of these ids. The quoted string passed
   * with each lookup names the field, and the method where there is one, so Butter Knife can
   * report which binding failed if a view is missing or has the wrong type.
   */
  public P01AuthUserLoopFragment_ViewBinding(final P01AuthUserLoopFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it holds the untyped view long enough to cast it into the
    // field, keep it here and attach the listener.
    View view;
    target.authAddAccount = Utils.findRequiredViewAsType(source, R.id.auth_add_account, "field 'authAddAccount'", EditText.class);
    target.authAddNick = Utils.findRequiredViewAsType(source, R.id.auth_add_nick, "field 'authAddNick'", EditText.class);
    target.authAddLimitWorkTimeTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_work_time_tv, "field 'authAddLimitWorkTimeTv'", TextView.class);
    // A clickable view is first found untyped, because the same object must serve both the typed
    // field and the listener registration.
    view = Utils.findRequiredView(source, R.id.auth_add_limit_work_time_ll, "field 'authAddLimitWorkTimeLl' and method 'onViewClicked'");
    target.authAddLimitWorkTimeLl = Utils.castView(view, R.id.auth_add_limit_work_time_ll, "field 'authAddLimitWorkTimeLl'", LinearLayout.class);
    view2131230836 = view;
    // Butter Knife's debouncing listener ignores a click that arrives before the previous click
    // has been handled, so a quick double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener captures the target parameter, so the view keeps the fragment
        // reachable until unbind() removes the listener.
        target.onViewClicked(p0);
      }
    });
    target.authAddLimitTimeStartTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time_start_tv, "field 'authAddLimitTimeStartTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auth_add_limit_time_start_ll, "field 'authAddLimitTimeStartLl' and method 'onViewClicked'");
    target.authAddLimitTimeStartLl = Utils.castView(view, R.id.auth_add_limit_time_start_ll, "field 'authAddLimitTimeStartLl'", LinearLayout.class);
    view2131230834 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.authAddLimitTimeEndTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time_end_tv, "field 'authAddLimitTimeEndTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auth_add_limit_time_end_ll, "field 'authAddLimitTimeEndLl' and method 'onViewClicked'");
    target.authAddLimitTimeEndLl = Utils.castView(view, R.id.auth_add_limit_time_end_ll, "field 'authAddLimitTimeEndLl'", LinearLayout.class);
    view2131230832 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Containers and labels such as this one only fill a field and get no listener, so clicks on
    // them never reach onViewClicked.
    target.authAddLimitTime = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time, "field 'authAddLimitTime'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.auth_add_send_pwd_switch, "field 'authAddSendPwdSwitch' and method 'onViewClicked'");
    target.authAddSendPwdSwitch = Utils.castView(view, R.id.auth_add_send_pwd_switch, "field 'authAddSendPwdSwitch'", ImageView.class);
    view2131230844 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The finger, password and card groups below each follow the same order: a decrement view, a
    // count label, an increment view, a container, then a switch; all five views except the label
    // and container are clickable.
    view = Utils.findRequiredView(source, R.id.auth_add_finger_jian, "field 'authAddFingerJian' and method 'onViewClicked'");
    target.authAddFingerJian = Utils.castView(view, R.id.auth_add_finger_jian, "field 'authAddFingerJian'", TextView.class);
    view2131230828 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.authAddFingerCountTv = Utils.findRequiredViewAsType(source, R.id.auth_add_finger_count_tv, "field 'authAddFingerCountTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auth_add_finger_add, "field 'authAddFingerAdd' and method 'onViewClicked'");
    target.authAddFingerAdd = Utils.castView(view, R.id.auth_add_finger_add, "field 'authAddFingerAdd'", TextView.class);
    view2131230826 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.authAddFingerLl = Utils.findRequiredViewAsType(source, R.id.auth_add_finger_ll, "field 'authAddFingerLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.auth_add_finger_switch, "field 'authAddFingerSwitch' and method 'onViewClicked'");
    target.authAddFingerSwitch = Utils.castView(view, R.id.auth_add_finger_switch, "field 'authAddFingerSwitch'", ImageView.class);
    view2131230830 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_add_pwd_jian, "field 'authAddPwdJian' and method 'onViewClicked'");
    target.authAddPwdJian = Utils.castView(view, R.id.auth_add_pwd_jian, "field 'authAddPwdJian'", TextView.class);
    view2131230841 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.authAddPwdCount = Utils.findRequiredViewAsType(source, R.id.auth_add_pwd_count, "field 'authAddPwdCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auth_add_pwd_add, "field 'authAddPwdAdd' and method 'onViewClicked'");
    target.authAddPwdAdd = Utils.castView(view, R.id.auth_add_pwd_add, "field 'authAddPwdAdd'", TextView.class);
    view2131230839 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.authAddPwdLl = Utils.findRequiredViewAsType(source, R.id.auth_add_pwd_ll, "field 'authAddPwdLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.auth_add_pwd_switch, "field 'authAddPwdSwitch' and method 'onViewClicked'");
    target.authAddPwdSwitch = Utils.castView(view, R.id.auth_add_pwd_switch, "field 'authAddPwdSwitch'", ImageView.class);
    view2131230843 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_add_card_jian, "field 'authAddCardJian' and method 'onViewClicked'");
    target.authAddCardJian = Utils.castView(view, R.id.auth_add_card_jian, "field 'authAddCardJian'", TextView.class);
    view2131230822 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.authAddCardCount = Utils.findRequiredViewAsType(source, R.id.auth_add_card_count, "field 'authAddCardCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auth_add_card_add, "field 'authAddCardAdd' and method 'onViewClicked'");
    target.authAddCardAdd = Utils.castView(view, R.id.auth_add_card_add, "field 'authAddCardAdd'", TextView.class);
    view2131230820 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.authAddCardLl = Utils.findRequiredViewAsType(source, R.id.auth_add_card_ll, "field 'authAddCardLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.auth_add_card_switch, "field 'authAddCardSwitch' and method 'onViewClicked'");
    target.authAddCardSwitch = Utils.castView(view, R.id.auth_add_card_switch, "field 'authAddCardSwitch'", ImageView.class);
    view2131230824 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The user switch is clickable, but its container and divider line are bound afterwards only
    // as fields.
    view = Utils.findRequiredView(source, R.id.auth_add_user_switch, "field 'authAddUserSwitch' and method 'onViewClicked'");
    target.authAddUserSwitch = Utils.castView(view, R.id.auth_add_user_switch, "field 'authAddUserSwitch'", ImageView.class);
    view2131230845 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.authAddUserSwitchLl = Utils.findRequiredViewAsType(source, R.id.auth_add_user_switch_ll, "field 'authAddUserSwitchLl'", LinearLayout.class);
    // Bound without a type check, so the field receives a plain View.
    target.authAddUserSwitchLine = Utils.findRequiredView(source, R.id.auth_add_user_switch_line, "field 'authAddUserSwitchLine'");
    // The commit button goes to the same handler as every other clickable view, so onViewClicked
    // has to branch on the view it receives.
    view = Utils.findRequiredView(source, R.id.auth_add_commit, "field 'authAddCommit' and method 'onViewClicked'");
    target.authAddCommit = Utils.castView(view, R.id.auth_add_commit, "field 'authAddCommit'", Button.class);
    view2131230825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * The local copy keeps the fragment in hand after this.target is cleared, so its fields can
   * still be nulled below.
   */
  @Override
  public void unbind() {
    P01AuthUserLoopFragment target = this.target;
    // A second call finds target already null and throws instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields lets the views be collected even while the fragment
    // itself lives on.
    target.authAddAccount = null;
    target.authAddNick = null;
    target.authAddLimitWorkTimeTv = null;
    target.authAddLimitWorkTimeLl = null;
    target.authAddLimitTimeStartTv = null;
    target.authAddLimitTimeStartLl = null;
    target.authAddLimitTimeEndTv = null;
    target.authAddLimitTimeEndLl = null;
    target.authAddLimitTime = null;
    target.authAddSendPwdSwitch = null;
    target.authAddFingerJian = null;
    target.authAddFingerCountTv = null;
    target.authAddFingerAdd = null;
    target.authAddFingerLl = null;
    target.authAddFingerSwitch = null;
    target.authAddPwdJian = null;
    target.authAddPwdCount = null;
    target.authAddPwdAdd = null;
    target.authAddPwdLl = null;
    target.authAddPwdSwitch = null;
    target.authAddCardJian = null;
    target.authAddCardCount = null;
    target.authAddCardAdd = null;
    target.authAddCardLl = null;
    target.authAddCardSwitch = null;
    target.authAddUserSwitch = null;
    target.authAddUserSwitchLl = null;
    target.authAddUserSwitchLine = null;
    target.authAddCommit = null;

    // Detaching each listener breaks the link view to listener to fragment that the constructor
    // created; dropping the reference here then releases the view from this binding too.
    view2131230836.setOnClickListener(null);
    view2131230836 = null;
    view2131230834.setOnClickListener(null);
    view2131230834 = null;
    view2131230832.setOnClickListener(null);
    view2131230832 = null;
    view2131230844.setOnClickListener(null);
    view2131230844 = null;
    view2131230828.setOnClickListener(null);
    view2131230828 = null;
    view2131230826.setOnClickListener(null);
    view2131230826 = null;
    view2131230830.setOnClickListener(null);
    view2131230830 = null;
    view2131230841.setOnClickListener(null);
    view2131230841 = null;
    view2131230839.setOnClickListener(null);
    view2131230839 = null;
    view2131230843.setOnClickListener(null);
    view2131230843 = null;
    view2131230822.setOnClickListener(null);
    view2131230822 = null;
    view2131230820.setOnClickListener(null);
    view2131230820 = null;
    view2131230824.setOnClickListener(null);
    view2131230824 = null;
    view2131230845.setOnClickListener(null);
    view2131230845 = null;
    view2131230825.setOnClickListener(null);
    view2131230825 = null;
  }
}
