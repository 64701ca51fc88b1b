package com.calretor.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to px, as Util.DpToPx gives it.
     */
    public static int dip2px(Context context, float dpValue) {
        return Util.DpToPx(context, dpValue);
    }
}
