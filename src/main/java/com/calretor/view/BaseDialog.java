package com.calretor.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's Dialog. Callers pass R.style.MyDialogStyle and set their own content, size and
 * gravity on it.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(Context context) {
        super(context);
    }
}
