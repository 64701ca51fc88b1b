/*
 * A full-screen dialog anchored to the bottom collects an admin password of 4 to 6 digits through
 * on-screen keys instead of the system keyboard. The digit keys append to pwd and mirror it into
 * the text box, and the delete key trims its last character. OK checks the length and rejects the
 * value 1234 with a toast; otherwise it dismisses the dialog and hands the digits to the
 * EdPwdCallback. Cancel dismisses the dialog and calls cancel. showDialog clears the previous
 * entry and sets the callback before showing.
 */
package com.calretor.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.gb.R;
import com.calretor.util.ToastUtil;
import com.orhanobut.logger.Logger;

public class BoxAddDeviceSetAdminDialog {
    private Dialog dialog;
    private EditText et_pwd;
    private TextView cancel;
    private TextView ok;
    private TextView num1, num2, num3, num4,numOk;
    private ImageView delImg;
    /**
     * Holds the digits entered so far; the EditText only displays them. It starts empty, and the
     * shown code never sets it to null.
     */
    private String pwd = "";
    EdPwdCallback edPwdCallback;

    public BoxAddDeviceSetAdminDialog(Activity activity) {
        intiView(activity);
    }

    public void intiView(final Activity activity) {
        View mainView = LayoutInflater.from(activity).inflate(R.layout.dialog_box_add_admin_pwd, null);
        et_pwd =  mainView.findViewById(R.id.dialog_box_add_device_ed);
        et_pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        cancel = mainView.findViewById(R.id.dialog_box_add_device_cancel);
        ok = mainView.findViewById(R.id.dialog_box_add_device_ok);

        num1 = mainView.findViewById(R.id.pop_num1);
        num2 = mainView.findViewById(R.id.pop_num2);
        num3 = mainView.findViewById(R.id.pop_num3);
        num4 = mainView.findViewById(R.id.pop_num4);
        numOk=mainView.findViewById(R.id.pop_num_ok);

        delImg = mainView.findViewById(R.id.pop_del);
        delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("======box 管理密码  pwd.length()=="+pwd.length());
                // On empty input nothing changes, e.g. "" stays "" and only a log line is written.
                if(pwd!=null && pwd.length() > 0){
                    pwd =  pwd.substring(0,pwd.length() -1 );
                    et_pwd.setText(pwd);
                    // Moves the cursor back to the end of the text after setText.
                    et_pwd.setSelection(pwd.length());
                }else{
                    Logger.d("======box pwd空");
                }
            }
        });
        num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps input at 6 digits, the upper bound that OK accepts, so a seventh press is
                // ignored.
                if (pwd.length() == 6) {
                    return;
                }
                pwd += "1";
                et_pwd.setText(pwd);
                et_pwd.setSelection(pwd.length());
            }
        });
        num2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwd.length() == 6) {
                    return;
                }
                pwd += "2";
                et_pwd.setText(pwd);
                et_pwd.setSelection(pwd.length());
            }
        });
        num3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwd.length() == 6) {
                    return;
                }
                pwd += "3";
                et_pwd.setText(pwd);
                et_pwd.setSelection(pwd.length());
            }
        });
        num4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwd.length() == 6) {
                    return;
                }
                pwd += "4";
                et_pwd.setText(pwd);
                et_pwd.setSelection(pwd.length());
            }
        });

        // 拦截输入框的触摸，只能通过数字键输入
        et_pwd.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes every touch, so taps never reach the EditText and cannot
            // move its cursor or open a keyboard.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, "12" fails here with the length toast, "1234" passes this check but
                // hits the next branch, and "123456" is accepted.
                if (pwd.length() < 4 || pwd.length() > 6) {
                    ToastUtil.showToast(activity,activity.getString(R.string.box_add_device_add_pwd_error));
                } else if(pwd.equals("1234")){
                    ToastUtil.showToast(activity,activity.getString(R.string.box_add_device_add_pwd_no1234));
                }else {
                    // Dismisses first and then passes pwd, so the callback runs after the dialog
                    // has closed.
                    dismiss();
                    if(edPwdCallback!=null)
                        edPwdCallback.pwd(pwd);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(edPwdCallback!=null)
                    edPwdCallback.cancel();
            }
        });

        createDialog(activity, mainView);
    }


    private void createDialog(Activity activity, View mainView) {
        dialog = new BaseDialog(activity, R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the back key closes the dialog without calling either callback method.
        dialog.setCancelable(true);
        dialog.getWindow().setContentView(mainView);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
        if (windowLayoutParams != null) {
            // Match-parent size with bottom gravity lets the layout fill the window, anchored to
            // the bottom edge.
            windowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowLayoutParams.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(windowLayoutParams);
        }

        dialog.getWindow().setWindowAnimations(
                R.style.picker_view_slide_anim);// 添加动画

    }

    public void showDialog(EdPwdCallback edPwdCallback) {
        // Clears both the stored digits and the display so that a reopened dialog starts blank
        // instead of showing the last entry.
        pwd="";
        et_pwd.setText("");
        this.edPwdCallback = edPwdCallback;
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // The isShowing check makes repeated dismiss calls, such as OK's own dismiss followed by
        // one from outside, harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setEdPwdCallback(EdPwdCallback edPwdCallback) {
        this.edPwdCallback = edPwdCallback;
    }

    /**
     * Gets the accepted digits from OK or a notice from cancel, one call per tap that passes; the
     * back key calls neither method.
     */
    public interface EdPwdCallback {
        public void pwd(String pwd);

        public void cancel();
    }
}
