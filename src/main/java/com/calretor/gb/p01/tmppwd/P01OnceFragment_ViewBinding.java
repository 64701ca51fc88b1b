/*
 * Connects P01OnceFragment's four view fields to the views in its layout and routes clicks on
 * three of them to onAboutClick. The constructor looks up each view by id and fails with a message
 * naming the field when a view is missing or of the wrong type. It keeps the clickable views so
 * that unbind can detach their listeners. unbind clears the target, the fields and the listeners,
 * and a second call throws.
 */
package com.calretor.gb.p01.tmppwd;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01OnceFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind and also serves as the flag that rejects a second unbind.
     */
    private P01OnceFragment target;

    /**
     * The three clickable views, kept only so unbind can remove their listeners.
     */
    private View view2131231321;
    private View view2131231312;
    private View view2131231311;

    @UiThread
    public P01OnceFragment_ViewBinding(final P01OnceFragment target, View source) {
        this.target = target;

        View view;
        target.p01TempPwd = Utils.findRequiredViewAsType(source, R.id.p01_temp_pwd, "field 'p01TempPwd'", EditText.class);
        view = Utils.findRequiredView(source, R.id.p01_temp_pwd_create, "field 'p01TempPwdCreate' and method 'onAboutClick'");
        target.p01TempPwdCreate = Utils.castView(view, R.id.p01_temp_pwd_create, "field 'p01TempPwdCreate'", Button.class);
        view2131231321 = view;
        // DebouncingOnClickListener drops a click that follows too closely on an earlier one, so a
        // quick double tap does not start two password requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.p01_send_wechat, "field 'p01SendWechat' and method 'onAboutClick'");
        target.p01SendWechat = Utils.castView(view, R.id.p01_send_wechat, "field 'p01SendWechat'", LinearLayout.class);
        view2131231312 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.p01_send_msg, "field 'p01SendMsg' and method 'onAboutClick'");
        target.p01SendMsg = Utils.castView(view, R.id.p01_send_msg, "field 'p01SendMsg'", LinearLayout.class);
        view2131231311 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        P01OnceFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.p01TempPwd = null;
        target.p01TempPwdCreate = null;
        target.p01SendWechat = null;
        target.p01SendMsg = null;

        // Removing the listeners stops these views from holding on to the fragment through the
        // click callbacks.
        view2131231321.setOnClickListener(null);
        view2131231321 = null;
        view2131231312.setOnClickListener(null);
        view2131231312 = null;
        view2131231311.setOnClickListener(null);
        view2131231311 = null;
    }
}
