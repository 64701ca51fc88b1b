/*
 * Wires a P01LimitTimeFragment to its inflated layout. The constructor finds each required view by
 * id and stores it in the fragment's package-visible fields. On the five clickable views it
 * installs a debouncing click listener that forwards to the fragment's onAboutClick, and it keeps
 * its own references to those five views so unbind can detach the listeners later. The constructor
 * runs once after inflation, and unbind may run at most once afterwards, because a second call
 * throws.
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

public class P01LimitTimeFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; a null value afterwards marks the binding as cleared.
     */
    private P01LimitTimeFragment target;

    /**
     * Kept apart from the fragment's fields because unbind nulls those fields before it removes
     * the listeners from these views.
     */
    private View p01TempSelStartView;
    private View p01TempSelEndView;
    private View p01TempPwdCreateView;
    private View p01SendWechatView;
    private View p01SendMsgView;

    /**
     * A missing id, or a view of another class, makes the Utils lookups throw, so the layout must
     * contain every id named here; the quoted description strings only appear in those exception
     * messages.
     */
    public P01LimitTimeFragment_ViewBinding(final P01LimitTimeFragment target, View source) {
        this.target = target;

        View view;
        // The label TextViews get no listener; only their enclosing LinearLayouts take the click.
        target.p01TempSelStartTv = Utils.findRequiredViewAsType(source, R.id.p01_temp_sel_start_tv, "field 'p01TempSelStartTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.p01_temp_sel_start, "field 'p01TempSelStart' and method 'onAboutClick'");
        target.p01TempSelStart = Utils.castView(view, R.id.p01_temp_sel_start, "field 'p01TempSelStart'", LinearLayout.class);
        p01TempSelStartView = view;
        // Every listener calls the same onAboutClick, so the fragment must tell the views apart by
        // getId().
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
        P01LimitTimeFragment target = this.target;
        // Rejects a second unbind, which would otherwise dereference the view fields already set
        // to null below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these lets the fragment drop its references to views that belong to a destroyed
        // view hierarchy.
        target.p01TempSelStartTv = null;
        target.p01TempSelStart = null;
        target.p01TempSelEndTv = null;
        target.p01TempSelEnd = null;
        target.p01TempPwd = null;
        target.p01TempPwdCreate = null;
        target.p01SendWechat = null;
        target.p01SendMsg = null;

        // Removing each listener breaks the link from the view back to the fragment that the
        // anonymous listener captured.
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
