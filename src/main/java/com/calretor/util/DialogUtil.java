/*
 * Static helpers that build, show and close the app's modal dialogs. showOnlyTipsDialog uses an
 * AlertDialog kept in dialog and closed by dismissDialog. Every other show method fills the single
 * shared baseDialog slot, first dismissing whatever it held, and dismissBaseDialog closes the
 * current one. The input dialogs check the trimmed text on OK and stay open with a toast when it
 * fails. Otherwise they hand the text to the caller's callback interface, declared at the end.
 */
package com.calretor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.gb.R;
import com.calretor.view.BaseDialog;

public class DialogUtil {
    /**
     * Single slot shared by all show methods except showOnlyTipsDialog; each one dismisses and
     * replaces it.
     */
    private static BaseDialog baseDialog;

    private static AlertDialog.Builder builder;
    /**
     * Only showOnlyTipsDialog assigns this, and only dismissDialog closes it.
     */
    private static Dialog dialog;

    //提示框
    public static void showOnlyTipsDialog(Activity activity, String string, View.OnClickListener clickListener) {
        // The OK view gets only the caller's listener, so tapping it closes nothing unless that
        // listener does, for example by calling dismissDialog. A null message keeps the layout's
        // own text. No earlier tip dialog is dismissed here; the dialog field is simply
        // overwritten.
        builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_tips_one_btn, null);
        TextView textView = view.findViewById(R.id.dialog_tips_ok);
        textView.setOnClickListener(clickListener);
        TextView tips = view.findViewById(R.id.dialog_tips_msg);
        if (string != null) {
            tips.setText(string);
        }
        builder.setView(view);
        dialog = builder.show();
        // Outside taps no longer close it, but cancelable is left unchanged, so the back key still
        // can.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets only the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Empty title or content keeps the layout's default text. Cancel only closes the dialog, while
     * OK runs the caller's listener and leaves closing to it.
     */
    public static void showCommonTipsDialog(Activity activity, String title, String content, View.OnClickListener clickListener) {
        // Closing the previous dialog before the slot is reassigned matters, since afterwards
        // nothing would reference it to dismiss it.
        if (baseDialog != null) {
            baseDialog.dismiss();
            baseDialog = null;
        }
        baseDialog = new BaseDialog(activity, R.style.MyDialogStyle);
        baseDialog.setContentView(R.layout.dialog_common);
        baseDialog.setCancelable(false);
        baseDialog.dismiss();

        RelativeLayout relOk = baseDialog.findViewById(R.id.dialog_tips_ok);
        relOk.setOnClickListener(clickListener);
        RelativeLayout relCance = baseDialog.findViewById(R.id.dialog_tips_cancel);
        relCance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissBaseDialog();
            }
        });
        TextView tvTitle = baseDialog.findViewById(R.id.dialog_tips_title);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        TextView tvMsg = baseDialog.findViewById(R.id.dialog_tips_msg);
        if (!TextUtils.isEmpty(content)) {
            tvMsg.setText(content);
        }
        baseDialog.show();
    }

    //输入6位管理员密码
    public static void showTmAdminDialog(Activity activity, GetAdminCallBack callBack) {
        if (baseDialog != null) {
            baseDialog.dismiss();
            baseDialog = null;
        }
        baseDialog = new BaseDialog(activity, R.style.MyDialogStyle);
        baseDialog.setContentView(R.layout.dialog_edt_name);
        baseDialog.setCancelable(false);
        baseDialog.dismiss();

        // Reuses the dialog_edt_name layout, replacing its prompt with the admin-password string.
        TextView texTips = baseDialog.findViewById(R.id.dialog_ed_name_tips);
        texTips.setText(activity.getString(R.string.tm_enter_admin));
        EditText nameEd = baseDialog.findViewById(R.id.dialog_ed_name_ed);
        nameEd.setHint(R.string.admin_pwd_bit_limit);
        // Restricts the keyboard and input to numbers.
        nameEd.setInputType(InputType.TYPE_CLASS_NUMBER);
        RelativeLayout relOk = baseDialog.findViewById(R.id.dialog_ed_name_ok);
        relOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = nameEd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(activity, activity.getString(R.string.admin_pwd_not_empty));
                    return;
                }
                // Length is counted after trimming. Fewer than six characters, such as "12345",
                // shows a toast and keeps the dialog open, while six or more, such as "1234567",
                // go on to the callback.
                if (pwd.length() < 6) {
                    ToastUtil.showToast(activity, activity.getString(R.string.tm_admin_limit));
                    return;
                }
                // The callback runs before dismissBaseDialog, which reads the shared field. A
                // dialog opened through this class inside the callback would therefore be the one
                // that gets closed.
                if (callBack != null) {
                    callBack.adminPwd(pwd);
                }
                dismissBaseDialog();
            }
        });
        // Cancel only closes the dialog; GetAdminCallBack has no cancel method, so the caller is
        // not told.
        RelativeLayout relOkc = baseDialog.findViewById(R.id.dialog_ed_name_cancel);
        relOkc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissBaseDialog();
            }
        });
        baseDialog.show();
    }

    //输入管理员密码
    public static void showP01AdminDialog(Activity activity, String tipsContent, GetP01AdminCallBack callBack) {
        // Same password checks as showTmAdminDialog, but the prompt text comes from the caller and
        // the cancel button also notifies the callback.
        if (baseDialog != null) {
            baseDialog.dismiss();
            baseDialog = null;
        }
        baseDialog = new BaseDialog(activity, R.style.MyDialogStyle);
        baseDialog.setContentView(R.layout.dialog_edt_name);
        baseDialog.setCancelable(false);
        baseDialog.dismiss();

        TextView texTips = baseDialog.findViewById(R.id.dialog_ed_name_tips);
        texTips.setText(tipsContent);
        EditText nameEd = baseDialog.findViewById(R.id.dialog_ed_name_ed);
        nameEd.setHint(R.string.admin_pwd_bit_limit);
        nameEd.setInputType(InputType.TYPE_CLASS_NUMBER);
        RelativeLayout relOk = baseDialog.findViewById(R.id.dialog_ed_name_ok);
        relOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = nameEd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(activity, activity.getString(R.string.admin_pwd_not_empty));
                    return;
                }
                if (pwd.length() < 6) {
                    ToastUtil.showToast(activity, activity.getString(R.string.tm_admin_limit));
                    return;
                }
                if (callBack != null) {
                    callBack.adminPwd(pwd);
                }
                dismissBaseDialog();
            }
        });
        RelativeLayout relOkc = baseDialog.findViewById(R.id.dialog_ed_name_cancel);
        relOkc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, so callBack.cancel() can open a new one without it
                // being dismissed here.
                dismissBaseDialog();
                if (callBack != null) {
                    callBack.cancel();
                }
            }
        });
        baseDialog.show();
    }

    //名称修改
    public static void showEdDevNameDialog(Activity activity, String devName, SetNameCallBack setNameCallBack) {
        if (baseDialog != null) {
            baseDialog.dismiss();
            baseDialog = null;
        }
        baseDialog = new BaseDialog(activity, R.style.MyDialogStyle);
        baseDialog.setContentView(R.layout.dialog_ed_devname);
        baseDialog.setCancelable(false);
        baseDialog.dismiss();

        TextView texTips = baseDialog.findViewById(R.id.dialog_devname_tips);
        texTips.setText(R.string.change_lock_name);
        EditText nameEd = baseDialog.findViewById(R.id.dialog_devname_ed);
        nameEd.setHint(R.string.edt_lock_name);
        // Prefills the current name so the user edits rather than retypes it.
        nameEd.setText(devName);
        RelativeLayout relOk = baseDialog.findViewById(R.id.dialog_devname_ok);
        relOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After trimming, a name of only spaces counts as empty and is rejected with a
                // toast.
                String name = nameEd.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(activity, activity.getString(R.string.name_not_empty));
                    return;
                }
                if (setNameCallBack != null) {
                    setNameCallBack.setName(name);
                }
                dismissBaseDialog();
            }
        });
        RelativeLayout relOkc = baseDialog.findViewById(R.id.dialog_ed_name_cancel);
        relOkc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissBaseDialog();
            }
        });
        baseDialog.show();
    }

    //名称修改 ZMK
    public static void showEdZmkNameDialog(Activity activity, String title, String hint, String devName, SetNameCallBack setNameCallBack) {
        // Same flow as showEdDevNameDialog but on the dialog_edt_name layout, with caller-supplied
        // prompt and hint and no input-type restriction.
        if (baseDialog != null) {
            baseDialog.dismiss();
            baseDialog = null;
        }
        baseDialog = new BaseDialog(activity, R.style.MyDialogStyle);
        baseDialog.setContentView(R.layout.dialog_edt_name);
        baseDialog.setCancelable(false);
        baseDialog.dismiss();

        TextView texTips = baseDialog.findViewById(R.id.dialog_ed_name_tips);
        texTips.setText(title);
        EditText nameEd = baseDialog.findViewById(R.id.dialog_ed_name_ed);
        nameEd.setHint(hint);
        nameEd.setText(devName);
        RelativeLayout relOk = baseDialog.findViewById(R.id.dialog_ed_name_ok);
        relOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEd.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(activity, activity.getString(R.string.name_not_empty));
                    return;
                }
                if (setNameCallBack != null) {
                    setNameCallBack.setName(name);
                }
                dismissBaseDialog();
            }
        });
        RelativeLayout relOkc = baseDialog.findViewById(R.id.dialog_ed_name_cancel);
        relOkc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissBaseDialog();
            }
        });
        baseDialog.show();
    }

    //删除ZMK提示
    public static void showDelZmkTipsDialog(Activity activity, String tipsContent, DelTipsCallBack callBack) {
        // Two-button confirmation whose buttons both close the dialog before reporting the choice
        // to the callback.
        if (baseDialog != null) {
            baseDialog.dismiss();
            baseDialog = null;
        }
        baseDialog = new BaseDialog(activity, R.style.MyDialogStyle);
        baseDialog.setContentView(R.layout.dialog_tips_two_btn);
        baseDialog.setCancelable(false);
        baseDialog.dismiss();

        TextView texTips = baseDialog.findViewById(R.id.tv_msg);
        texTips.setText(tipsContent);
        RelativeLayout relOk = baseDialog.findViewById(R.id.rel_check_cancel);
        relOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing before ok() runs means any dialog the callback opens through this class
                // stays on screen.
                dismissBaseDialog();
                if (callBack != null) {
                    callBack.ok();
                }
            }
        });
        RelativeLayout relOkc = baseDialog.findViewById(R.id.rel_check_call);
        relOkc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissBaseDialog();
                if (callBack != null) {
                    callBack.cancel();
                }
            }
        });
        baseDialog.show();
    }

    /**
     * Does nothing when no tip dialog exists or it is already closed; the reference is kept after
     * dismissing.
     */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes whichever dialog currently occupies the shared slot, if it is showing; the field is
     * not cleared, and the next show method replaces it.
     */
    public static void dismissBaseDialog() {
        if (baseDialog != null && baseDialog.isShowing()) {
            baseDialog.dismiss();
        }
    }

    /**
     * Receives the trimmed password of at least six characters from showTmAdminDialog.
     */
    public interface GetAdminCallBack {

        void adminPwd(String pwd);
    }

    /**
     * Used by showP01AdminDialog; cancel() fires after the dialog closes on the cancel button.
     */
    public interface GetP01AdminCallBack {

        void adminPwd(String pwd);

        void cancel();
    }

    /**
     * Receives the trimmed, non-empty name from both name dialogs.
     */
    public interface SetNameCallBack {

        void setName(String name);
    }

    /**
     * ok() and cancel() each fire after the delete prompt has been closed.
     */
    public interface DelTipsCallBack {

        void ok();

        void cancel();
    }
}
