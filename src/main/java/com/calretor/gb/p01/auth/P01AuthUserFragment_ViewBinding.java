/*
 * Binds the widgets of an authorization-user form in an already inflated layout to fields of a
 * P01AuthUserFragment and sends their clicks to it. The constructor looks up each widget by
 * resource id and assigns it to the fragment. It attaches a debouncing click listener to fourteen
 * of those widgets, and every one of these listeners calls the fragment's single onViewClicked
 * method with the clicked view. The fourteen views are also kept in this object so that unbind can
 * detach their listeners later. unbind may run only once after construction, and it clears every
 * assigned fragment field and every kept view.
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

/**
 * Holds the fragment only between construction and unbind; a null target marks a binding that has
 * already been cleared.
 */
public class P01AuthUserFragment_ViewBinding implements Unbinder {
  private P01AuthUserFragment target;

  /**
   * Each of these fields keeps a view that received a click listener, because unbind needs that
   * exact instance to remove the listener after the fragment's own fields are cleared.
   */
  private View authAddLimitTimeStartLlView;
  private View authAddLimitTimeEndLlView;
  private View authAddSendPwdSwitchView;
  private View authAddFingerJianView;
  private View authAddFingerAddView;
  private View authAddFingerSwitchView;
  private View authAddPwdJianView;
  private View authAddPwdAddView;
  private View authAddPwdSwitchView;
  private View authAddCardJianView;
  private View authAddCardAddView;
  private View authAddCardSwitchView;
  private View authAddUserSwitchView;
  private View authAddCommitView;

  /**
   * source must be the root of a layout that contains every id used below; target is final so each
   * anonymous listener can call back into it.
   */
  public P01AuthUserFragment_ViewBinding(final P01AuthUserFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each view that is both assigned to a field and given a listener.
    View view;
    // findRequiredViewAsType throws an exception naming the quoted field if the id is absent from
    // source or the view has another type. A missing widget therefore stops construction here
    // instead of showing up later as a null, and views bound before it remain assigned.
    target.authAddAccount = Utils.findRequiredViewAsType(source, R.id.auth_add_account, "field 'authAddAccount'", EditText.class);
    target.authAddNick = Utils.findRequiredViewAsType(source, R.id.auth_add_nick, "field 'authAddNick'", EditText.class);
    target.authAddLimitTimeStartTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time_start_tv, "field 'authAddLimitTimeStartTv'", TextView.class);
    // Views that handle clicks are fetched untyped first and then cast. This lets the same View
    // object be stored for unbind and also receive the listener; the quoted text names both the
    // field and the handler for error messages.
    view = Utils.findRequiredView(source, R.id.auth_add_limit_time_start_ll, "field 'authAddLimitTimeStartLl' and method 'onViewClicked'");
    target.authAddLimitTimeStartLl = Utils.castView(view, R.id.auth_add_limit_time_start_ll, "field 'authAddLimitTimeStartLl'", LinearLayout.class);
    // Stored right after the cast so unbind can clear this listener; every listened view below
    // follows the same find, cast, store, listen order.
    authAddLimitTimeStartLlView = view;
    // The debouncing listener ignores further clicks, on this or any other debounced view, until a
    // re-enable task posted to the view's message queue has run. Because of this, a quick double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Every listener forwards only the clicked view, so onViewClicked has to tell the fourteen
        // sources apart from the view it receives.
        target.onViewClicked(clicked);
      }
    });
    target.authAddLimitTimeEndTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time_end_tv, "field 'authAddLimitTimeEndTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auth_add_limit_time_end_ll, "field 'authAddLimitTimeEndLl' and method 'onViewClicked'");
    target.authAddLimitTimeEndLl = Utils.castView(view, R.id.auth_add_limit_time_end_ll, "field 'authAddLimitTimeEndLl'", LinearLayout.class);
    authAddLimitTimeEndLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // authAddLimitTime is bound without a listener; only the start and end rows are wired for
    // taps.
    target.authAddLimitTime = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time, "field 'authAddLimitTime'", LinearLayout.class);
    // This binding sets no state on the switch images; a tap on one only reaches onViewClicked.
    view = Utils.findRequiredView(source, R.id.auth_add_send_pwd_switch, "field 'authAddSendPwdSwitch' and method 'onViewClicked'");
    target.authAddSendPwdSwitch = Utils.castView(view, R.id.auth_add_send_pwd_switch, "field 'authAddSendPwdSwitch'", ImageView.class);
    authAddSendPwdSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Fingerprint, password and card each repeat a Jian view, a count text view and an Add view.
    // Only the Jian and Add views get listeners; the count view between them is bound without one.
    view = Utils.findRequiredView(source, R.id.auth_add_finger_jian, "field 'authAddFingerJian' and method 'onViewClicked'");
    target.authAddFingerJian = Utils.castView(view, R.id.auth_add_finger_jian, "field 'authAddFingerJian'", TextView.class);
    authAddFingerJianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.authAddFingerCountTv = Utils.findRequiredViewAsType(source, R.id.auth_add_finger_count_tv, "field 'authAddFingerCountTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auth_add_finger_add, "field 'authAddFingerAdd' and method 'onViewClicked'");
    target.authAddFingerAdd = Utils.castView(view, R.id.auth_add_finger_add, "field 'authAddFingerAdd'", TextView.class);
    authAddFingerAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.authAddFingerLl = Utils.findRequiredViewAsType(source, R.id.auth_add_finger_ll, "field 'authAddFingerLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.auth_add_finger_switch, "field 'authAddFingerSwitch' and method 'onViewClicked'");
    target.authAddFingerSwitch = Utils.castView(view, R.id.auth_add_finger_switch, "field 'authAddFingerSwitch'", ImageView.class);
    authAddFingerSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_add_pwd_jian, "field 'authAddPwdJian' and method 'onViewClicked'");
    target.authAddPwdJian = Utils.castView(view, R.id.auth_add_pwd_jian, "field 'authAddPwdJian'", TextView.class);
    authAddPwdJianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.authAddPwdCount = Utils.findRequiredViewAsType(source, R.id.auth_add_pwd_count, "field 'authAddPwdCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auth_add_pwd_add, "field 'authAddPwdAdd' and method 'onViewClicked'");
    target.authAddPwdAdd = Utils.castView(view, R.id.auth_add_pwd_add, "field 'authAddPwdAdd'", TextView.class);
    authAddPwdAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.authAddPwdLl = Utils.findRequiredViewAsType(source, R.id.auth_add_pwd_ll, "field 'authAddPwdLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.auth_add_pwd_switch, "field 'authAddPwdSwitch' and method 'onViewClicked'");
    target.authAddPwdSwitch = Utils.castView(view, R.id.auth_add_pwd_switch, "field 'authAddPwdSwitch'", ImageView.class);
    authAddPwdSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_add_card_jian, "field 'authAddCardJian' and method 'onViewClicked'");
    target.authAddCardJian = Utils.castView(view, R.id.auth_add_card_jian, "field 'authAddCardJian'", TextView.class);
    authAddCardJianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.authAddCardCount = Utils.findRequiredViewAsType(source, R.id.auth_add_card_count, "field 'authAddCardCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auth_add_card_add, "field 'authAddCardAdd' and method 'onViewClicked'");
    target.authAddCardAdd = Utils.castView(view, R.id.auth_add_card_add, "field 'authAddCardAdd'", TextView.class);
    authAddCardAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.authAddCardLl = Utils.findRequiredViewAsType(source, R.id.auth_add_card_ll, "field 'authAddCardLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.auth_add_card_switch, "field 'authAddCardSwitch' and method 'onViewClicked'");
    target.authAddCardSwitch = Utils.castView(view, R.id.auth_add_card_switch, "field 'authAddCardSwitch'", ImageView.class);
    authAddCardSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.auth_add_user_switch, "field 'authAddUserSwitch' and method 'onViewClicked'");
    target.authAddUserSwitch = Utils.castView(view, R.id.auth_add_user_switch, "field 'authAddUserSwitch'", ImageView.class);
    authAddUserSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.authAddUserSwitchLl = Utils.findRequiredViewAsType(source, R.id.auth_add_user_switch_ll, "field 'authAddUserSwitchLl'", LinearLayout.class);
    // authAddUserSwitchLine is stored as a plain View with no cast, so the fragment field can be
    // declared as View.
    target.authAddUserSwitchLine = Utils.findRequiredView(source, R.id.auth_add_user_switch_line, "field 'authAddUserSwitchLine'");
    // The commit button's click goes to the same onViewClicked as all the row, switch and counter
    // taps.
    view = Utils.findRequiredView(source, R.id.auth_add_commit, "field 'authAddCommit' and method 'onViewClicked'");
    target.authAddCommit = Utils.castView(view, R.id.auth_add_commit, "field 'authAddCommit'", Button.class);
    authAddCommitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Reads target into a local before nulling the field, so the clearing below still reaches the
    // fragment while this binding already reports itself as cleared.
    P01AuthUserFragment target = this.target;
    // A second call, such as unbind after unbind, finds target null and throws here instead of
    // dereferencing the view fields that were nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the fragment's references to the layout's widgets, so after
    // unbind the fragment must not use them until a new binding is made.
    target.authAddAccount = null;
    target.authAddNick = null;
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

    // Each listener is removed before its kept view is nulled. The anonymous listeners capture the
    // fragment, so leaving them attached would keep the fragment reachable from any view that
    // outlives it.
    authAddLimitTimeStartLlView.setOnClickListener(null);
    authAddLimitTimeStartLlView = null;
    authAddLimitTimeEndLlView.setOnClickListener(null);
    authAddLimitTimeEndLlView = null;
    authAddSendPwdSwitchView.setOnClickListener(null);
    authAddSendPwdSwitchView = null;
    authAddFingerJianView.setOnClickListener(null);
    authAddFingerJianView = null;
    authAddFingerAddView.setOnClickListener(null);
    authAddFingerAddView = null;
    authAddFingerSwitchView.setOnClickListener(null);
    authAddFingerSwitchView = null;
    authAddPwdJianView.setOnClickListener(null);
    authAddPwdJianView = null;
    authAddPwdAddView.setOnClickListener(null);
    authAddPwdAddView = null;
    authAddPwdSwitchView.setOnClickListener(null);
    authAddPwdSwitchView = null;
    authAddCardJianView.setOnClickListener(null);
    authAddCardJianView = null;
    authAddCardAddView.setOnClickListener(null);
    authAddCardAddView = null;
    authAddCardSwitchView.setOnClickListener(null);
    authAddCardSwitchView = null;
    authAddUserSwitchView.setOnClickListener(null);
    authAddUserSwitchView = null;
    authAddCommitView.setOnClickListener(null);
    authAddCommitView = null;
  }
}
