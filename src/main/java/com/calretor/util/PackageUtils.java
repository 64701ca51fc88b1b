package com.calretor.util;

import android.content.Context;

public class PackageUtils {

    /**
     * versionName of the app, as Util.getVersionName gives it.
     */
    public static String getVersionName(Context context) {
        return Util.getVersionName(context);
    }
}
