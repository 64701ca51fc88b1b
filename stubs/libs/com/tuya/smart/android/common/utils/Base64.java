// Stand-in for the Tuya SDK (com.tuya.smart.android.common.utils.Base64): Base64 decoding.
package com.tuya.smart.android.common.utils;

public class Base64 {

    /** Decodes Base64 text; characters outside the alphabet (e.g. line breaks) are skipped. */
    public static byte[] decodeBase64(byte[] base64) {
        return java.util.Base64.getMimeDecoder().decode(base64);
    }
}
