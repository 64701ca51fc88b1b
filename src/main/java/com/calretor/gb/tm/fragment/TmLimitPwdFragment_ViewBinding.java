/*
 * Connects the views of the time-limited password layout to the fields of a TmLimitPwdFragment.
 * Taps on the create button and on the two share rows are forwarded to its onViewClicked. The
 * constructor must run before unbind. unbind may run only once; it nulls the fields and removes
 * the three listeners.
 */
package com.calretor.gb.tm.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calretor.gb.R;

public class TmLimitPwdFragment_ViewBinding implements Unbinder {

    private TmLimitPwdFragment target;

    /**
     * Kept only so that unbind can remove their listeners.
     */
    private View tempNowCreateView;
    private View sendWeChatView;
    private View sendMsgView;

    public TmLimitPwdFragment_ViewBinding(final TmLimitPwdFragment target, View source) {
        this.target = target;

        // Text fields are only assigned. Their contents are read later by onViewClicked and
        // getSendStr.
        target.tmTempNowMangerpwdEd = Utils.findRequiredViewAsType(source, R.id.tm_temp_now_mangerpwd_ed, "field 'tmTempNowMangerpwdEd'", EditText.class);
        target.tmTempNowDay = Utils.findRequiredViewAsType(source, R.id.tm_temp_now_day, "field 'tmTempNowDay'", EditText.class);
        target.tmTempPwd = Utils.findRequiredViewAsType(source, R.id.tm_temp_pwd, "field 'tmTempPwd'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tm_temp_now_create, "field 'tmTempNowCreate' and method 'onViewClicked'");
        target.tmTempNowCreate = Utils.castView(view, R.id.tm_temp_now_create, "field 'tmTempNowCreate'", Button.class);
        tempNowCreateView = view;
        // Debounced so that a quick double tap does not post two create requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The icons are bound with no listener. Taps on the surrounding row are what reach
        // onViewClicked.
        target.imgWeChat = Utils.findRequiredViewAsType(source, R.id.img_weChat, "field 'imgWeChat'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rel_send_weChat, "field 'relSendWeChat' and method 'onViewClicked'");
        target.relSendWeChat = Utils.castView(view, R.id.rel_send_weChat, "field 'relSendWeChat'", RelativeLayout.class);
        sendWeChatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.imgMsg = Utils.findRequiredViewAsType(source, R.id.img_msg, "field 'imgMsg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rel_send_msg, "field 'relSendMsg' and method 'onViewClicked'");
        target.relSendMsg = Utils.castView(view, R.id.rel_send_msg, "field 'relSendMsg'", RelativeLayout.class);
        sendMsgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        TmLimitPwdFragment target = this.target;
        // A second call throws, which is why the fragment unbinds only in onDestroyView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tmTempNowMangerpwdEd = null;
        target.tmTempNowDay = null;
        target.tmTempPwd = null;
        target.tmTempNowCreate = null;
        target.imgWeChat = null;
        target.relSendWeChat = null;
        target.imgMsg = null;
        target.relSendMsg = null;

        // The listeners capture target, so they are removed to keep the views from holding on to
        // the fragment.
        tempNowCreateView.setOnClickListener(null);
        tempNowCreateView = null;
        sendWeChatView.setOnClickListener(null);
        sendWeChatView = null;
        sendMsgView.setOnClickListener(null);
        sendMsgView = null;
    }
}
