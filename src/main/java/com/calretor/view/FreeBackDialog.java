/*
 * Wraps a bottom-anchored, full-window dialog holding a text field with cancel and commit buttons.
 * The constructor inflates the layout, wires both buttons and builds the dialog, so showDialog and
 * dismiss can be called right away. On commit the trimmed text goes to the callback set through
 * setFreeBackCallBack, which also clears the field so a reused dialog starts empty.
 */
package com.calretor.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calretor.gb.R;

public class FreeBackDialog {

    private BaseDialog dialog;

    private EditText free_back_ed;

    private FreeBackCallBack callBack;


    public FreeBackDialog(Activity context){
        intiView(context);
    }



    private void intiView(final Activity context){
        View contentPlayView = LayoutInflater.from(context).inflate(R.layout.dialog_free_back, null);

        TextView cancel = contentPlayView.findViewById(R.id.free_back_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        free_back_ed = contentPlayView.findViewById(R.id.free_back_ed);

        TextView commit = contentPlayView.findViewById(R.id.free_back_btn);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the text is read. The callback is optional, so with
                // none set the text is dropped. Input made only of spaces reaches the callback as
                // an empty string.
                dialog.dismiss();
                String content = free_back_ed.getText().toString().trim();
                if(callBack!=null){
                    callBack.onCommit(content);
                }
            }
        });


        createDialog(context, contentPlayView);

    }

    private void createDialog(Activity context, View view){
        dialog = new BaseDialog(context, R.style.MyDialogStyle);
        // Must come before the content view is set, as Android rejects window features requested
        // after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setGravity(Gravity.BOTTOM);
        // Zero decor padding together with MATCH_PARENT size lets the content reach the window
        // edges.
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams params = window.getAttributes();
        if(params!=null){
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            dialog.getWindow().setAttributes(params);
        }
        dialog.getWindow().setWindowAnimations(R.style.picker_view_slide_anim);
    }

    public void showDialog(){
        if(dialog!=null){
            // Skips show() when the dialog is already visible, so repeated calls don't show it
            // again.
            if(!dialog.isShowing()){
                dialog.show();
            }
        }

    }

    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    public void setFreeBackCallBack(FreeBackCallBack freeBackCallBack){
        this.callBack = freeBackCallBack;
        if(free_back_ed!=null){
            free_back_ed.setText("");
        }
    }

    public interface FreeBackCallBack{
        void onCommit(String content);
    }


}
