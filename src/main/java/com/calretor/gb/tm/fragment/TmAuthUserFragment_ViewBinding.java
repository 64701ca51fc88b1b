/*
 * Connects the views of an inflated layout to the fields of a TmAuthUserFragment and sends their
 * clicks back to it. The constructor looks up each required id in the source view, casts it to the
 * field's type and stores it on the fragment. Each clickable view also gets a debouncing listener
 * that calls the fragment's onViewClicked, and the view is kept in a private field. unbind must
 * run once, after binding and before the views are dropped. It clears the fragment's fields, then
 * removes and forgets every stored listener.
 */
package com.calretor.gb.tm.fragment;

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
 * The fragment's fields are set from outside, so they cannot be private in TmAuthUserFragment. The
 * instance is the Unbinder that the fragment keeps for its teardown.
 */
public class TmAuthUserFragment_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and nulled by the first unbind, so null here means the bindings are
     * already gone.
     */
    private TmAuthUserFragment target;

    /**
     * Each of these fourteen fields holds a view that got a click listener in the constructor.
     * unbind uses them to take the listeners off again, and it dereferences all of them without
     * checks.
     */
    private View limitTimeStartLlView;
    private View limitTimeEndLlView;
    private View sendPwdSwitchView;
    private View fingerJianView;
    private View fingerAddView;
    private View fingerSwitchView;
    private View pwdJianView;
    private View pwdAddView;
    private View pwdSwitchView;
    private View cardJianView;
    private View cardAddView;
    private View cardSwitchView;
    private View userSwitchView;
    private View commitView;

    /**
     * Every id looked up below must be present in source with a compatible type, or construction
     * fails before all fields are set. Clickable views are bound in the same pass as their
     * neighbouring labels, so the order follows the layout fields rather than grouping listeners.
     */
    public TmAuthUserFragment_ViewBinding(final TmAuthUserFragment target, View source) {
        this.target = target;

        // Finds the view by id and casts it in one step. The quoted text only names the field in
        // the exception thrown when the id is missing or the view has a different type.
        target.authAddAccount = Utils.findRequiredViewAsType(source, R.id.auth_add_account, "field 'authAddAccount'", EditText.class);
        target.authAddNick = Utils.findRequiredViewAsType(source, R.id.auth_add_nick, "field 'authAddNick'", EditText.class);
        target.authAddLimitTimeStartTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time_start_tv, "field 'authAddLimitTimeStartTv'", TextView.class);
        // A single local is reused for each clickable view so that the uncast View can be handed
        // to setOnClickListener and kept for unbind.
        View view;
        // Clickable views are found first and cast in a separate step, because the listener and
        // the stored field both need the plain View. The message names the click method as well,
        // since the view also serves it.
        view = Utils.findRequiredView(source, R.id.auth_add_limit_time_start_ll, "field 'authAddLimitTimeStartLl' and method 'onViewClicked'");
        target.authAddLimitTimeStartLl = Utils.castView(view, R.id.auth_add_limit_time_start_ll, "field 'authAddLimitTimeStartLl'", LinearLayout.class);
        limitTimeStartLlView = view;
        // The debouncing listener drops a click that comes too soon after an earlier one, so a
        // fast double tap reaches the fragment only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every listener calls the same fragment method with the tapped view, so
                // onViewClicked has to tell the fourteen views apart by their ids.
                target.onViewClicked(p0);
            }
        });
        target.authAddLimitTimeEndTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time_end_tv, "field 'authAddLimitTimeEndTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.auth_add_limit_time_end_ll, "field 'authAddLimitTimeEndLl' and method 'onViewClicked'");
        target.authAddLimitTimeEndLl = Utils.castView(view, R.id.auth_add_limit_time_end_ll, "field 'authAddLimitTimeEndLl'", LinearLayout.class);
        limitTimeEndLlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Views bound without a listener, such as this container and the count texts, are only
        // assigned. They need no stored View and no cleanup in unbind beyond nulling the field.
        target.authAddLimitTime = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time, "field 'authAddLimitTime'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.auth_add_send_pwd_switch, "field 'authAddSendPwdSwitch' and method 'onViewClicked'");
        target.authAddSendPwdSwitch = Utils.castView(view, R.id.auth_add_send_pwd_switch, "field 'authAddSendPwdSwitch'", ImageView.class);
        sendPwdSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.auth_add_finger_jian, "field 'authAddFingerJian' and method 'onViewClicked'");
        target.authAddFingerJian = Utils.castView(view, R.id.auth_add_finger_jian, "field 'authAddFingerJian'", TextView.class);
        fingerJianView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Sits between the jian and add views of the finger row. The password and card rows repeat
        // the same jian, count, add, container and switch pattern.
        target.authAddFingerCountTv = Utils.findRequiredViewAsType(source, R.id.auth_add_finger_count_tv, "field 'authAddFingerCountTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.auth_add_finger_add, "field 'authAddFingerAdd' and method 'onViewClicked'");
        target.authAddFingerAdd = Utils.castView(view, R.id.auth_add_finger_add, "field 'authAddFingerAdd'", TextView.class);
        fingerAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authAddFingerLl = Utils.findRequiredViewAsType(source, R.id.auth_add_finger_ll, "field 'authAddFingerLl'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.auth_add_finger_switch, "field 'authAddFingerSwitch' and method 'onViewClicked'");
        target.authAddFingerSwitch = Utils.castView(view, R.id.auth_add_finger_switch, "field 'authAddFingerSwitch'", ImageView.class);
        fingerSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.auth_add_pwd_jian, "field 'authAddPwdJian' and method 'onViewClicked'");
        target.authAddPwdJian = Utils.castView(view, R.id.auth_add_pwd_jian, "field 'authAddPwdJian'", TextView.class);
        pwdJianView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authAddPwdCount = Utils.findRequiredViewAsType(source, R.id.auth_add_pwd_count, "field 'authAddPwdCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.auth_add_pwd_add, "field 'authAddPwdAdd' and method 'onViewClicked'");
        target.authAddPwdAdd = Utils.castView(view, R.id.auth_add_pwd_add, "field 'authAddPwdAdd'", TextView.class);
        pwdAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authAddPwdLl = Utils.findRequiredViewAsType(source, R.id.auth_add_pwd_ll, "field 'authAddPwdLl'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.auth_add_pwd_switch, "field 'authAddPwdSwitch' and method 'onViewClicked'");
        target.authAddPwdSwitch = Utils.castView(view, R.id.auth_add_pwd_switch, "field 'authAddPwdSwitch'", ImageView.class);
        pwdSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.auth_add_card_jian, "field 'authAddCardJian' and method 'onViewClicked'");
        target.authAddCardJian = Utils.castView(view, R.id.auth_add_card_jian, "field 'authAddCardJian'", TextView.class);
        cardJianView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authAddCardCount = Utils.findRequiredViewAsType(source, R.id.auth_add_card_count, "field 'authAddCardCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.auth_add_card_add, "field 'authAddCardAdd' and method 'onViewClicked'");
        target.authAddCardAdd = Utils.castView(view, R.id.auth_add_card_add, "field 'authAddCardAdd'", TextView.class);
        cardAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authAddCardLl = Utils.findRequiredViewAsType(source, R.id.auth_add_card_ll, "field 'authAddCardLl'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.auth_add_card_switch, "field 'authAddCardSwitch' and method 'onViewClicked'");
        target.authAddCardSwitch = Utils.castView(view, R.id.auth_add_card_switch, "field 'authAddCardSwitch'", ImageView.class);
        cardSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.auth_add_user_switch, "field 'authAddUserSwitch' and method 'onViewClicked'");
        target.authAddUserSwitch = Utils.castView(view, R.id.auth_add_user_switch, "field 'authAddUserSwitch'", ImageView.class);
        userSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authAddUserSwitchLl = Utils.findRequiredViewAsType(source, R.id.auth_add_user_switch_ll, "field 'authAddUserSwitchLl'", LinearLayout.class);
        // Bound as a plain View with no cast, so whatever widget type the layout uses for this id
        // is accepted.
        target.authAddUserSwitchLine = Utils.findRequiredView(source, R.id.auth_add_user_switch_line, "field 'authAddUserSwitchLine'");
        // The commit button goes through the same onViewClicked as the other thirteen clickable
        // views, not through a method of its own.
        view = Utils.findRequiredView(source, R.id.auth_add_commit, "field 'authAddCommit' and method 'onViewClicked'");
        target.authAddCommit = Utils.castView(view, R.id.auth_add_commit, "field 'authAddCommit'", Button.class);
        commitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Meant to be called as the fragment's views are torn down. After it returns, the fragment's
     * bound fields are null, so code that runs later must not touch them.
     */
    @Override
    public void unbind() {
        TmAuthUserFragment target = this.target;
        // A second unbind hits this check and throws instead of silently doing nothing, because
        // target was nulled by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first means that if a later step throws, the binding still counts
        // as cleared.
        this.target = null;

        // Nulling the fragment's fields lets the destroyed view tree be collected even while the
        // fragment instance lives on.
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

        // The anonymous listeners capture target, so a view kept alive elsewhere would otherwise
        // keep the fragment reachable and could still call onViewClicked on it.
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
    }
}
