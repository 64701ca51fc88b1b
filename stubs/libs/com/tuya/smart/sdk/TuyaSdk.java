// Stand-in for the Tuya SDK (com.tuya.smart.sdk.TuyaSdk): holds the running Application.
package com.tuya.smart.sdk;

import android.app.Application;

public class TuyaSdk {

    private static Application application;

    /** Called by the Application at start-up. */
    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
