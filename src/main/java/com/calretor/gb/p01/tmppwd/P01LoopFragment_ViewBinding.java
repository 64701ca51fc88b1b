/*
 * Wires a P01LoopFragment to its inflated layout. The constructor finds each required view by id
 * and assigns it to the fragment's package-visible fields. On the six clickable views it installs
 * a debouncing listener that forwards to onAboutClick. Its own copies of those six views let
 * unbind detach the listeners after the fragment's fields are cleared. P01LoopFragment creates it
 * once per inflated view in onCreateView and unbinds it once in onDestroyView.
 */
package com.calretor.gb.p01.tmppwd;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class P01LoopFragment_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null and uses that to reject a second call.
     */
    private P01LoopFragment target;

    /**
     * The clickable views are kept here so unbind can still reach them to remove their listeners
     * after the fragment's fields are nulled.
     */
    private View p01TempSelLoopView;
    private View p01TempSelStartView;
    private View p01TempSelEndView;
    private View p01TempPwdCreateView;
    private View p01SendWechatView;
    private View p01SendMsgView;

    /**
     * A missing id, or a view of the wrong class, makes the Utils lookups throw with the quoted
     * field name in the message, so the layout must hold all of these ids.
     */
    public P01LoopFragment_ViewBinding(final P01LoopFragment target, View source) {
        this.target = target;

        View view;
        // The loop label is clickable itself, unlike the start and end labels, whose enclosing
        // layouts take the click.
        view = Utils.findRequiredView(source, R.id.p01_temp_sel_loop, "field 'p01TempSelLoop' and method 'onAboutClick'");
        target.p01TempSelLoop = Utils.castView(view, R.id.p01_temp_sel_loop, "field 'p01TempSelLoop'", TextView.class);
        p01TempSelLoopView = view;
        // Each listener forwards to onAboutClick, which dispatches on getId(); the debouncing base
        // class drops taps that repeat in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClick(p0);
            }
        });
        target.p01TempSelStartTv = Utils.findRequiredViewAsType(source, R.id.p01_temp_sel_start_tv, "field 'p01TempSelStartTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.p01_temp_sel_start, "field 'p01TempSelStart' and method 'onAboutClick'");
        target.p01TempSelStart = Utils.castView(view, R.id.p01_temp_sel_start, "field 'p01TempSelStart'", LinearLayout.class);
        p01TempSelStartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClick(p0);
            }
        });
        target.p01TempSelEndTv = Utils.findRequiredViewAsType(source, R.id.p01_temp_sel_end_tv, "field 'p01TempSelEndTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.p01_temp_sel_end, "field 'p01TempSelEnd' and method 'onAboutClick'");
        target.p01TempSelEnd = Utils.castView(view, R.id.p01_temp_sel_end, "field 'p01TempSelEnd'", LinearLayout.class);
        p01TempSelEndView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClick(p0);
            }
        });
        // The password box gets no listener; the fragment reads its text and writes the server's
        // password into it directly.
        target.p01TempPwd = Utils.findRequiredViewAsType(source, R.id.p01_temp_pwd, "field 'p01TempPwd'", EditText.class);
        view = Utils.findRequiredView(source, R.id.p01_temp_pwd_create, "field 'p01TempPwdCreate' and method 'onAboutClick'");
        target.p01TempPwdCreate = Utils.castView(view, R.id.p01_temp_pwd_create, "field 'p01TempPwdCreate'", Button.class);
        p01TempPwdCreateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.p01_send_wechat, "field 'p01SendWechat' and method 'onAboutClick'");
        target.p01SendWechat = Utils.castView(view, R.id.p01_send_wechat, "field 'p01SendWechat'", LinearLayout.class);
        p01SendWechatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.p01_send_msg, "field 'p01SendMsg' and method 'onAboutClick'");
        target.p01SendMsg = Utils.castView(view, R.id.p01_send_msg, "field 'p01SendMsg'", LinearLayout.class);
        p01SendMsgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        P01LoopFragment target = this.target;
        // A second unbind throws here instead of dereferencing the view fields that were already
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing these leaves the fragment with no references into the destroyed view hierarchy.
        target.p01TempSelLoop = null;
        target.p01TempSelStartTv = null;
        target.p01TempSelStart = null;
        target.p01TempSelEndTv = null;
        target.p01TempSelEnd = null;
        target.p01TempPwd = null;
        target.p01TempPwdCreate = null;
        target.p01SendWechat = null;
        target.p01SendMsg = null;

        // Removing the listeners drops the reference to the fragment that each anonymous listener
        // holds.
        p01TempSelLoopView.setOnClickListener(null);
        p01TempSelLoopView = null;
        p01TempSelStartView.setOnClickListener(null);
        p01TempSelStartView = null;
        p01TempSelEndView.setOnClickListener(null);
        p01TempSelEndView = null;
        p01TempPwdCreateView.setOnClickListener(null);
        p01TempPwdCreateView = null;
        p01SendWechatView.setOnClickListener(null);
        p01SendWechatView = null;
        p01SendMsgView.setOnClickListener(null);
        p01SendMsgView = null;
    }
}
