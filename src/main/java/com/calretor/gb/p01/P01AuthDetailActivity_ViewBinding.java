/*
 * Connects P01AuthDetailActivity's view fields and click handling to its inflated layout. The
 * constructor looks up each view by resource id and stores it in a package-visible field of the
 * activity. For twenty clickable views it also installs a debouncing listener that forwards the
 * click to the single target.onViewClicked(View), which must tell the views apart by id. A private
 * copy of each clickable view is kept here so unbind can detach its listener after the activity
 * fields are nulled. Construction needs the layout already set, and unbind may run only once.
 */
package com.calretor.gb.p01;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01AuthDetailActivity_ViewBinding implements Unbinder {
  /**
   * This is the activity being bound; the constructor sets it and unbind resets it to null. unbind
   * treats null as the sign that the bindings were already cleared.
   */
  private P01AuthDetailActivity target;

  /**
   * Each of these twenty fields holds one clickable view. unbind can then clear that view's
   * listener without reading the activity field, which it has already set to null by that point.
   */
  private View relBackView;

  private View workTimeLlView;

  private View limitTimeStartLlView;

  private View limitTimeEndLlView;

  private View sendPwdSwitchView;

  private View fingerJianView;

  private View fingerAddView;

  private View fingerSwitchView;

  private View pwdJianView;

  private View pwdAddView;

  /**
   * The pwd, finger and card groups each keep three clickable views here: jian, add and switch.
   */
  private View pwdSwitchView;

  private View cardJianView;

  private View cardAddView;

  private View cardSwitchView;

  private View userSwitchView;

  private View commitView;

  private View delView;

  private View wxsendView;

  private View msgsendView;

  private View copyView;

  /**
   * The window's decor view is the search root, so every id below must exist in the activity's
   * content. Calling this before setContentView fails at the first required lookup.
   */
  @UiThread
  public P01AuthDetailActivity_ViewBinding(P01AuthDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against an explicit root view, one view at a time. A missing id throws
   * IllegalStateException naming the field from its description string, and a view of the wrong
   * class fails in castView or findRequiredViewAsType. Binding stops at the first failure, and the
   * fields after it stay unset.
   */
  @UiThread
  public P01AuthDetailActivity_ViewBinding(final P01AuthDetailActivity target, View source) {
    this.target = target;

    View view;
    // The description names both a field and a method because this view is stored and also wired
    // to onViewClicked. The text only appears in error messages.
    view = Utils.findRequiredView(source, R.id.rel_back, "field 'relBack' and method 'onViewClicked'");
    target.relBack = Utils.castView(view, R.id.rel_back, "field 'relBack'", RelativeLayout.class);
    relBackView = view;
    // Clicks pass through the debouncing listener, which drops rapid repeats before doClick
    // forwards the view to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // View-only bindings like this one get no listener and no private copy; unbind only nulls the
    // activity field. Seventeen of the thirty-seven fields are bound this way.
    target.relTop = Utils.findRequiredViewAsType(source, R.id.rel_top, "field 'relTop'", RelativeLayout.class);
    target.p01AuthEdAccount = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_account, "field 'p01AuthEdAccount'", TextView.class);
    target.p01AuthEdSender = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_sender, "field 'p01AuthEdSender'", TextView.class);
    target.p01AuthEdAuthTime = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_auth_time, "field 'p01AuthEdAuthTime'", TextView.class);
    target.p01AuthEdWorkTimeTv = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_work_time_tv, "field 'p01AuthEdWorkTimeTv'", TextView.class);
    // The id is p01_auth_ed__work_time_ll, with a double underscore, while the field name has
    // none. The id must match the layout resource exactly or the required lookup throws.
    view = Utils.findRequiredView(source, R.id.p01_auth_ed__work_time_ll, "field 'p01AuthEdWorkTimeLl' and method 'onViewClicked'");
    target.p01AuthEdWorkTimeLl = Utils.castView(view, R.id.p01_auth_ed__work_time_ll, "field 'p01AuthEdWorkTimeLl'", LinearLayout.class);
    workTimeLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The limit-time start and end rows split the same way: the text view is only bound, while its
    // enclosing LinearLayout takes the clicks.
    target.p01AuthEdLimitTimeStartTv = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_limit_time_start_tv, "field 'p01AuthEdLimitTimeStartTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_limit_time_start_ll, "field 'p01AuthEdLimitTimeStartLl' and method 'onViewClicked'");
    target.p01AuthEdLimitTimeStartLl = Utils.castView(view, R.id.p01_auth_ed_limit_time_start_ll, "field 'p01AuthEdLimitTimeStartLl'", LinearLayout.class);
    limitTimeStartLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.p01AuthEdLimitTimeEndTv = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_limit_time_end_tv, "field 'p01AuthEdLimitTimeEndTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_limit_time_end_ll, "field 'p01AuthEdLimitTimeEndLl' and method 'onViewClicked'");
    target.p01AuthEdLimitTimeEndLl = Utils.castView(view, R.id.p01_auth_ed_limit_time_end_ll, "field 'p01AuthEdLimitTimeEndLl'", LinearLayout.class);
    limitTimeEndLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // p01AuthEdLimitTime and p01AuthEdPermissionLL are containers bound without listeners.
    target.p01AuthEdLimitTime = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_limit_time, "field 'p01AuthEdLimitTime'", LinearLayout.class);
    target.p01AuthEdPermissionLL = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_permission_ll, "field 'p01AuthEdPermissionLL'", LinearLayout.class);
    // This clickable switch is an ImageView, as are all the switches here. onViewClicked receives
    // it as a plain View, so any toggling state lives in the activity, not in the widget.
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_send_pwd_switch, "field 'p01AuthEdSendPwdSwitch' and method 'onViewClicked'");
    target.p01AuthEdSendPwdSwitch = Utils.castView(view, R.id.p01_auth_ed_send_pwd_switch, "field 'p01AuthEdSendPwdSwitch'", ImageView.class);
    sendPwdSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The finger, pwd and card sections each bind five views in the same order. The order is a
    // view-only container, a clickable jian, a view-only count, a clickable add and a clickable
    // switch, which gives nine listeners across the three sections.
    target.p01AuthEdFingerLl = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_finger_ll, "field 'p01AuthEdFingerLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_finger_jian, "field 'p01AuthEdFingerJian' and method 'onViewClicked'");
    target.p01AuthEdFingerJian = Utils.castView(view, R.id.p01_auth_ed_finger_jian, "field 'p01AuthEdFingerJian'", TextView.class);
    fingerJianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The finger count field is p01AuthEdFingerCountTv, while the pwd and card counts are
    // p01AuthEdPwdCount and p01AuthEdCardCount. Copying a line from one section to another
    // therefore needs the field name changed by hand.
    target.p01AuthEdFingerCountTv = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_finger_count_tv, "field 'p01AuthEdFingerCountTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_finger_add, "field 'p01AuthEdFingerAdd' and method 'onViewClicked'");
    target.p01AuthEdFingerAdd = Utils.castView(view, R.id.p01_auth_ed_finger_add, "field 'p01AuthEdFingerAdd'", TextView.class);
    fingerAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_finger_switch, "field 'p01AuthEdFingerSwitch' and method 'onViewClicked'");
    target.p01AuthEdFingerSwitch = Utils.castView(view, R.id.p01_auth_ed_finger_switch, "field 'p01AuthEdFingerSwitch'", ImageView.class);
    fingerSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The pwd section starts here and repeats the finger section's five-view pattern with pwd ids.
    target.p01AuthEdPwdLl = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_pwd_ll, "field 'p01AuthEdPwdLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_pwd_jian, "field 'p01AuthEdPwdJian' and method 'onViewClicked'");
    target.p01AuthEdPwdJian = Utils.castView(view, R.id.p01_auth_ed_pwd_jian, "field 'p01AuthEdPwdJian'", TextView.class);
    pwdJianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.p01AuthEdPwdCount = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_pwd_count, "field 'p01AuthEdPwdCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_pwd_add, "field 'p01AuthEdPwdAdd' and method 'onViewClicked'");
    target.p01AuthEdPwdAdd = Utils.castView(view, R.id.p01_auth_ed_pwd_add, "field 'p01AuthEdPwdAdd'", TextView.class);
    pwdAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_pwd_switch, "field 'p01AuthEdPwdSwitch' and method 'onViewClicked'");
    target.p01AuthEdPwdSwitch = Utils.castView(view, R.id.p01_auth_ed_pwd_switch, "field 'p01AuthEdPwdSwitch'", ImageView.class);
    pwdSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The card section starts here and repeats the same five-view pattern with card ids.
    target.p01AuthEdCardLl = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_card_ll, "field 'p01AuthEdCardLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_card_jian, "field 'p01AuthEdCardJian' and method 'onViewClicked'");
    target.p01AuthEdCardJian = Utils.castView(view, R.id.p01_auth_ed_card_jian, "field 'p01AuthEdCardJian'", TextView.class);
    cardJianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.p01AuthEdCardCount = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_card_count, "field 'p01AuthEdCardCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_card_add, "field 'p01AuthEdCardAdd' and method 'onViewClicked'");
    target.p01AuthEdCardAdd = Utils.castView(view, R.id.p01_auth_ed_card_add, "field 'p01AuthEdCardAdd'", TextView.class);
    cardAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_card_switch, "field 'p01AuthEdCardSwitch' and method 'onViewClicked'");
    target.p01AuthEdCardSwitch = Utils.castView(view, R.id.p01_auth_ed_card_switch, "field 'p01AuthEdCardSwitch'", ImageView.class);
    cardSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The id ends in _ll while the field is p01AuthEdUserSwitchLayout; both must stay in step with
    // the layout and the activity.
    target.p01AuthEdUserSwitchLayout = Utils.findRequiredViewAsType(source, R.id.p01_auth_ed_user_switch_ll, "field 'p01AuthEdUserSwitchLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_user_switch, "field 'p01AuthEdUserSwitch' and method 'onViewClicked'");
    target.p01AuthEdUserSwitch = Utils.castView(view, R.id.p01_auth_ed_user_switch, "field 'p01AuthEdUserSwitch'", ImageView.class);
    userSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This is fetched as a plain View with no cast, so the layout may use any widget for it. It is
    // bound only, never clicked.
    target.p01AuthEdUserSwitchLine = Utils.findRequiredView(source, R.id.p01_auth_ed_user_switch_line, "field 'p01AuthEdUserSwitchLine'");
    // Commit and del are bound as Buttons; castView fails if the layout uses another widget class
    // for either id.
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_commit, "field 'p01AuthEdCommit' and method 'onViewClicked'");
    target.p01AuthEdCommit = Utils.castView(view, R.id.p01_auth_ed_commit, "field 'p01AuthEdCommit'", Button.class);
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_del, "field 'p01AuthEdDel' and method 'onViewClicked'");
    target.p01AuthEdDel = Utils.castView(view, R.id.p01_auth_ed_del, "field 'p01AuthEdDel'", Button.class);
    delView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Wxsend, msgsend and copy are TextViews that take clicks, and they go to the same
    // onViewClicked as every other listener here.
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_wxsend, "field 'p01AuthEdWxsend' and method 'onViewClicked'");
    target.p01AuthEdWxsend = Utils.castView(view, R.id.p01_auth_ed_wxsend, "field 'p01AuthEdWxsend'", TextView.class);
    wxsendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_msgsend, "field 'p01AuthEdMsgsend' and method 'onViewClicked'");
    target.p01AuthEdMsgsend = Utils.castView(view, R.id.p01_auth_ed_msgsend, "field 'p01AuthEdMsgsend'", TextView.class);
    msgsendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.p01_auth_ed_copy, "field 'p01AuthEdCopy' and method 'onViewClicked'");
    target.p01AuthEdCopy = Utils.castView(view, R.id.p01_auth_ed_copy, "field 'p01AuthEdCopy'", TextView.class);
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Bindings are cleared exactly once. The target is captured and this.target nulled before
   * anything else, so a second call hits the null check and throws.
   */
  @Override
  public void unbind() {
    P01AuthDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All thirty-seven activity view fields are nulled, so the activity stops holding views of its
    // layout and must not read them after this.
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
    target.p01AuthEdPermissionLL = null;
    target.p01AuthEdSendPwdSwitch = null;
    target.p01AuthEdFingerLl = null;
    target.p01AuthEdFingerJian = null;
    target.p01AuthEdFingerCountTv = null;
    target.p01AuthEdFingerAdd = null;
    target.p01AuthEdFingerSwitch = null;
    target.p01AuthEdPwdLl = null;
    target.p01AuthEdPwdJian = null;
    target.p01AuthEdPwdCount = null;
    target.p01AuthEdPwdAdd = null;
    target.p01AuthEdPwdSwitch = null;
    target.p01AuthEdCardLl = null;
    target.p01AuthEdCardJian = null;
    target.p01AuthEdCardCount = null;
    target.p01AuthEdCardAdd = null;
    target.p01AuthEdCardSwitch = null;
    target.p01AuthEdUserSwitchLayout = null;
    target.p01AuthEdUserSwitch = null;
    target.p01AuthEdUserSwitchLine = null;
    target.p01AuthEdCommit = null;
    target.p01AuthEdDel = null;
    target.p01AuthEdWxsend = null;
    target.p01AuthEdMsgsend = null;
    target.p01AuthEdCopy = null;

    // Listeners are removed through the twenty private copies, since the matching activity fields
    // were nulled above. Each anonymous listener captures target, so detaching it drops that
    // reference from the view; each copy is then released.
    relBackView.setOnClickListener(null);
    relBackView = null;
    workTimeLlView.setOnClickListener(null);
    workTimeLlView = null;
    limitTimeStartLlView.setOnClickListener(null);
    limitTimeStartLlView = null;
    limitTimeEndLlView.setOnClickListener(null);
    limitTimeEndLlView = null;
    sendPwdSwitchView.setOnClickListener(null);
    sendPwdSwitchView = null;
    fingerJianView.setOnClickListener(null);
    fingerJianView = null;
    fingerAddView.setOnClickListener(null);
    fingerAddView = null;
    fingerSwitchView.setOnClickListener(null);
    fingerSwitchView = null;
    pwdJianView.setOnClickListener(null);
    pwdJianView = null;
    pwdAddView.setOnClickListener(null);
    pwdAddView = null;
    pwdSwitchView.setOnClickListener(null);
    pwdSwitchView = null;
    cardJianView.setOnClickListener(null);
    cardJianView = null;
    cardAddView.setOnClickListener(null);
    cardAddView = null;
    cardSwitchView.setOnClickListener(null);
    cardSwitchView = null;
    userSwitchView.setOnClickListener(null);
    userSwitchView = null;
    commitView.setOnClickListener(null);
    commitView = null;
    delView.setOnClickListener(null);
    delView = null;
    wxsendView.setOnClickListener(null);
    wxsendView = null;
    msgsendView.setOnClickListener(null);
    msgsendView = null;
    copyView.setOnClickListener(null);
    copyView = null;
  }
}
