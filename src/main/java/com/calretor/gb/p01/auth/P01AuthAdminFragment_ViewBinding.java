/*
 * Connects a fragment's form widgets to the fragment's fields and routes its clicks to the
 * fragment. The constructor looks up each widget in the inflated layout, stores it on the
 * fragment, and attaches a debounced click listener to fourteen of them, all calling the
 * fragment's single onViewClicked(View). It also keeps those fourteen clickable views in its own
 * fields. unbind() must then be called exactly once: it nulls the fragment's widget fields and
 * detaches every listener it attached, and a second call throws.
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
 * Implements ButterKnife's Unbinder so the owning fragment can release every binding made here
 * through one unbind() call.
 */
public class P01AuthAdminFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind(), which uses a null value here to detect and reject
     * a repeated call.
     */
    private P01AuthAdminFragment target;

    /**
     * Each of these fourteen fields keeps one clickable view so unbind() can reach it and clear
     * its listener, since the fragment's own fields are already nulled by then.
     */
    private View view7f080072;
    private View view7f080070;
    private View view7f08007c;
    private View view7f08006c;
    private View view7f08006a;
    private View view7f08006e;
    private View view7f080079;
    private View view7f080077;
    private View view7f08007b;
    private View view7f080066;
    private View view7f080064;
    private View view7f080068;
    private View view7f08007d;
    private View view7f080069;

    /**
     * source is the root of the inflated layout; every id looked up below must be present in it,
     * otherwise the required-view lookup throws and the fragment is left only partly bound.
     */
    public P01AuthAdminFragment_ViewBinding(final P01AuthAdminFragment target, View source) {
        this.target = target;

        // Reused scratch variable holding each clickable view between lookup, cast, storing and
        // listener attachment.
        View view;
        // The quoted description only feeds the exception message that ButterKnife builds when the
        // id is missing or the view has the wrong type.
        target.authAddAccount = Utils.findRequiredViewAsType(source, R.id.auth_add_account, "field 'authAddAccount'", EditText.class);
        target.authAddNick = Utils.findRequiredViewAsType(source, R.id.auth_add_nick, "field 'authAddNick'", EditText.class);
        target.authAddLimitTimeStartTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time_start_tv, "field 'authAddLimitTimeStartTv'", TextView.class);
        // Clickable views are found untyped first, so the same View reference can be cast for the
        // fragment field and also kept in this binding for unbinding.
        view = Utils.findRequiredView(source, R.id.auth_add_limit_time_start_ll, "field 'authAddLimitTimeStartLl' and method 'onViewClicked'");
        // castView checks the runtime type and throws with the given description if the layout
        // element is not a LinearLayout.
        target.authAddLimitTimeStartLl = Utils.castView(view, R.id.auth_add_limit_time_start_ll, "field 'authAddLimitTimeStartLl'", LinearLayout.class);
        // Saved before the listener is attached, pairing this view with the
        // setOnClickListener(null) step in unbind().
        view7f080072 = view;
        // The debouncing listener drops a second click that arrives before its reset, so a double
        // tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every listener calls the same fragment method with the clicked view, so the
                // fragment must tell the fourteen sources apart, for example by the view's id. The
                // anonymous class captures the final constructor parameter, so it keeps the
                // fragment reachable until the listener is removed.
                target.onViewClicked(p0);
            }
        });
        target.authAddLimitTimeEndTv = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time_end_tv, "field 'authAddLimitTimeEndTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.auth_add_limit_time_end_ll, "field 'authAddLimitTimeEndLl' and method 'onViewClicked'");
        target.authAddLimitTimeEndLl = Utils.castView(view, R.id.auth_add_limit_time_end_ll, "field 'authAddLimitTimeEndLl'", LinearLayout.class);
        view7f080070 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Bound as a field only; no click listener is attached, so this container's taps are not
        // routed to the fragment.
        target.authAddLimitTime = Utils.findRequiredViewAsType(source, R.id.auth_add_limit_time, "field 'authAddLimitTime'", LinearLayout.class);
        // Bound as an ImageView, and its click goes to the same shared handler as the text and
        // layout views.
        view = Utils.findRequiredView(source, R.id.auth_add_send_pwd_switch, "field 'authAddSendPwdSwitch' and method 'onViewClicked'");
        target.authAddSendPwdSwitch = Utils.castView(view, R.id.auth_add_send_pwd_switch, "field 'authAddSendPwdSwitch'", ImageView.class);
        view7f08007c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Finger, password and card sections each follow the same pattern: a jian view, a count
        // text, an add view, a container and a switch. The jian, add and switch views get
        // listeners, while the count text and container are plain fields.
        view = Utils.findRequiredView(source, R.id.auth_add_finger_jian, "field 'authAddFingerJian' and method 'onViewClicked'");
        target.authAddFingerJian = Utils.castView(view, R.id.auth_add_finger_jian, "field 'authAddFingerJian'", TextView.class);
        view7f08006c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authAddFingerCountTv = Utils.findRequiredViewAsType(source, R.id.auth_add_finger_count_tv, "field 'authAddFingerCountTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.auth_add_finger_add, "field 'authAddFingerAdd' and method 'onViewClicked'");
        target.authAddFingerAdd = Utils.castView(view, R.id.auth_add_finger_add, "field 'authAddFingerAdd'", TextView.class);
        view7f08006a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authAddFingerLl = Utils.findRequiredViewAsType(source, R.id.auth_add_finger_ll, "field 'authAddFingerLl'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.auth_add_finger_switch, "field 'authAddFingerSwitch' and method 'onViewClicked'");
        target.authAddFingerSwitch = Utils.castView(view, R.id.auth_add_finger_switch, "field 'authAddFingerSwitch'", ImageView.class);
        view7f08006e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.auth_add_pwd_jian, "field 'authAddPwdJian' and method 'onViewClicked'");
        target.authAddPwdJian = Utils.castView(view, R.id.auth_add_pwd_jian, "field 'authAddPwdJian'", TextView.class);
        view7f080079 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authAddPwdCount = Utils.findRequiredViewAsType(source, R.id.auth_add_pwd_count, "field 'authAddPwdCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.auth_add_pwd_add, "field 'authAddPwdAdd' and method 'onViewClicked'");
        target.authAddPwdAdd = Utils.castView(view, R.id.auth_add_pwd_add, "field 'authAddPwdAdd'", TextView.class);
        view7f080077 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authAddPwdLl = Utils.findRequiredViewAsType(source, R.id.auth_add_pwd_ll, "field 'authAddPwdLl'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.auth_add_pwd_switch, "field 'authAddPwdSwitch' and method 'onViewClicked'");
        target.authAddPwdSwitch = Utils.castView(view, R.id.auth_add_pwd_switch, "field 'authAddPwdSwitch'", ImageView.class);
        view7f08007b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.auth_add_card_jian, "field 'authAddCardJian' and method 'onViewClicked'");
        target.authAddCardJian = Utils.castView(view, R.id.auth_add_card_jian, "field 'authAddCardJian'", TextView.class);
        view7f080066 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authAddCardCount = Utils.findRequiredViewAsType(source, R.id.auth_add_card_count, "field 'authAddCardCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.auth_add_card_add, "field 'authAddCardAdd' and method 'onViewClicked'");
        target.authAddCardAdd = Utils.castView(view, R.id.auth_add_card_add, "field 'authAddCardAdd'", TextView.class);
        view7f080064 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.authAddCardLl = Utils.findRequiredViewAsType(source, R.id.auth_add_card_ll, "field 'authAddCardLl'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.auth_add_card_switch, "field 'authAddCardSwitch' and method 'onViewClicked'");
        target.authAddCardSwitch = Utils.castView(view, R.id.auth_add_card_switch, "field 'authAddCardSwitch'", ImageView.class);
        view7f080068 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The user switch and its container and line are bound like the other rows, but only the
        // switch itself is clickable.
        view = Utils.findRequiredView(source, R.id.auth_add_user_switch, "field 'authAddUserSwitch' and method 'onViewClicked'");
        target.authAddUserSwitch = Utils.castView(view, R.id.auth_add_user_switch, "field 'authAddUserSwitch'", ImageView.class);
        view7f08007d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Looked up and stored without a listener, like the other container fields.
        target.authAddUserSwitchLl = Utils.findRequiredViewAsType(source, R.id.auth_add_user_switch_ll, "field 'authAddUserSwitchLl'", LinearLayout.class);
        // Bound as a plain View with no cast, so any element type in the layout is accepted here.
        target.authAddUserSwitchLine = Utils.findRequiredView(source, R.id.auth_add_user_switch_line, "field 'authAddUserSwitchLine'");
        // The commit button also reports through onViewClicked, so submitting the form is handled
        // in the same method as the steppers and switches.
        view = Utils.findRequiredView(source, R.id.auth_add_commit, "field 'authAddCommit' and method 'onViewClicked'");
        target.authAddCommit = Utils.castView(view, R.id.auth_add_commit, "field 'authAddCommit'", Button.class);
        view7f080069 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Called by the fragment when its views are torn down; it releases references in both
     * directions between the fragment and its view tree.
     */
    @Override
    public void unbind() {
        P01AuthAdminFragment target = this.target;
        // Guards against a double unbind, since the second pass would reach the listener-clearing
        // steps on fields that were already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so this binding no longer reaches the fragment even if a later step
        // throws.
        this.target = null;

        // Nulling the fragment's widget fields lets the old view tree be collected while the
        // fragment instance lives on, for example on a back stack.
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

        // Listeners are removed from the views themselves because each anonymous listener still
        // holds the fragment through its captured constructor parameter, which nulling this.target
        // does not clear.
        view7f080072.setOnClickListener(null);
        view7f080072 = null;
        view7f080070.setOnClickListener(null);
        view7f080070 = null;
        view7f08007c.setOnClickListener(null);
        view7f08007c = null;
        view7f08006c.setOnClickListener(null);
        view7f08006c = null;
        view7f08006a.setOnClickListener(null);
        view7f08006a = null;
        view7f08006e.setOnClickListener(null);
        view7f08006e = null;
        view7f080079.setOnClickListener(null);
        view7f080079 = null;
        view7f080077.setOnClickListener(null);
        view7f080077 = null;
        view7f08007b.setOnClickListener(null);
        view7f08007b = null;
        view7f080066.setOnClickListener(null);
        view7f080066 = null;
        view7f080064.setOnClickListener(null);
        view7f080064 = null;
        view7f080068.setOnClickListener(null);
        view7f080068 = null;
        view7f08007d.setOnClickListener(null);
        view7f08007d = null;
        // After this the binding holds no views and no fragment, so the instance is inert and can
        // only be discarded.
        view7f080069.setOnClickListener(null);
        view7f080069 = null;
    }
}
