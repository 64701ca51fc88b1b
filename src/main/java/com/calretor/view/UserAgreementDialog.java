/*
 * Shows a centred, non-cancelable dialog with three clickable views and routes each one to the
 * AgreeCallBack passed to the constructor. The callback is stored before intiView builds the
 * listeners. The listeners read the field at click time and skip the call when it is null.
 */
package com.calretor.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calretor.gb.R;

/**
 * Asks the user to agree to the privacy policy. The policy link calls toUserPrivacy() and leaves
 * the dialog open; agree closes it and calls agree(); disagree only closes it.
 */
public class UserAgreementDialog {

    private BaseDialog dialog;
    private AgreeCallBack agreeCallBack;

    public UserAgreementDialog(Activity activity, AgreeCallBack agreeCallBack) {
        this.agreeCallBack = agreeCallBack;
        intiView(activity);
    }

    private void intiView(Activity activity) {
        View mainView = LayoutInflater.from(activity).inflate(R.layout.dialog_user_agreement, null);
        mainView.findViewById(R.id.user_agreement_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCallBack != null) {
                    // There is no dismiss here, unlike the two buttons below.
                    agreeCallBack.toUserPrivacy();
                }
            }
        });
        mainView.findViewById(R.id.user_agreement_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before agree() runs, so the callback finds it already gone.
                dialog.dismiss();
                if (agreeCallBack != null) {
                    agreeCallBack.agree();
                }
            }
        });
        mainView.findViewById(R.id.user_agreement_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagree reports nothing, so the caller cannot tell it apart from the dialog
                // simply closing.
                dialog.dismiss();
            }
        });

        // Created after the listeners, which only touch dialog when clicked, once construction has
        // finished.
        dialog = new BaseDialog(activity, R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the two buttons close it.
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(mainView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        if (params != null) {
            // The size is set after setContentView, so the window takes the full width and the
            // content's height.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public interface AgreeCallBack {
        void toUserPrivacy();

        void agree();
    }
}
