/*
 * Shows short or long toasts, creating a new Toast each time and keeping the latest in mToast so
 * that cancelToast can hide it; a null context shows nothing.
 */
package com.calretor.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static Toast mToast = null;
    public static Context context =null;

    public static void  showToast(Context context, String msg) {
        if(context != null){
            mToast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
            mToast.setText(msg);
            mToast.show();
        }
    }
    public static void  showToastLong(Context context, String msg) {
        if(context != null){
            mToast = Toast.makeText(context, null, Toast.LENGTH_LONG);
            mToast.setText(msg);
            mToast.show();
        }
    }

    public static void  cancelToast() {
        // Only the toast held in mToast is cancelled; earlier toasts are no longer referenced
        // here.
        if (mToast != null) {
            mToast.cancel();
        }
    }

}
