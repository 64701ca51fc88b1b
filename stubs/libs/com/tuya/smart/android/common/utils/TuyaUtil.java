// Stand-in for the Tuya SDK (com.tuya.smart.android.common.utils.TuyaUtil): protocol version check.
package com.tuya.smart.android.common.utils;

public class TuyaUtil {

    /** True when the version text pv (e.g. "2.2") is at least version; false when it is no number. */
    public static boolean checkPvVersion(String pv, float version) {
        try {
            return Float.parseFloat(pv) >= version;
        } catch (NullPointerException | NumberFormatException e) {
            return false;
        }
    }
}
