/*
 * Builds a centered update prompt once in the constructor and reuses it for every call to
 * showAppUpdateDialog. Each show call puts new title and tips text and a new OK callback onto the
 * same views. The cancel button closes the dialog itself, but OK only runs the callback, so the
 * caller decides whether to call dismiss. The dialog is not cancelable, so the back key never
 * closes it.
 */
package com.calretor.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calretor.gb.R;

public class AppUpdateDialog {
    private Activity activity;
    private TextView titleTV;
    private TextView okView;
    private TextView cancelView;
    private TextView tipsTV;
    View line;
    /**
     * Created in the constructor, so it is non-null once construction finishes.
     */
    private BaseDialog dialog;
    private OnUpdateOkCallBack onUpdateOkCallBack;

    public AppUpdateDialog(Activity activity) {
        this.activity = activity;
        intiView(activity);
    }

    private void intiView(Activity activity) {
        View mainView = LayoutInflater.from(activity).inflate(R.layout.dialog_app_update_tips, null);
        titleTV = mainView.findViewById(R.id.app_title);
        tipsTV = mainView.findViewById(R.id.app_tips);
        line = mainView.findViewById(R.id.app_cancel_line);
        okView = mainView.findViewById(R.id.app_ok);
        cancelView = mainView.findViewById(R.id.app_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping OK leaves the dialog open; the callback must call dismiss if the prompt
                // should close.
                if (onUpdateOkCallBack != null) {
                    onUpdateOkCallBack.onOk();
                }
            }
        });
        createDialog(activity, mainView);

    }

    private void createDialog(Activity activity, View mainView) {
        dialog = new BaseDialog(activity, R.style.MyDialogStyle);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(mainView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
        if (windowLayoutParams != null) {
            windowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowLayoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(windowLayoutParams);
        }
    }

    public void showAppUpdateDialog(String title, String tips, boolean canEdit, OnUpdateOkCallBack onUpdateOkCallBack) {
        // Stored before showing so OK always uses the latest callback; passing null makes OK do
        // nothing.
        this.onUpdateOkCallBack = onUpdateOkCallBack;
        titleTV.setText(title);
        tipsTV.setText(tips);
        // When true, only the OK button remains; views hidden here are not made visible again by
        // later calls with false.
        if (canEdit) {
            cancelView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // The guard stops a second show call on a dialog that is already visible.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnUpdateOkCallBack {
        public void onOk();
    }
}
