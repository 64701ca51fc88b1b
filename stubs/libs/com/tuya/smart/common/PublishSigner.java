// Stand-in for the Tuya SDK (com.tuya.smart.common.PublishSigner): signs a gateway message with the
// device's local key. The host SDK's scheme is not known here; this one is the lower-case hex MD5 of
// "gwId||t||pv||protocol||data||localKey".
package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.android.device.bean.PublishBean;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PublishSigner {

    public static String sign(PublishBean bean, String localKey) {
        String text = bean.getGwId() + "||" + bean.getT() + "||" + bean.getPv() + "||" + bean.getProtocol()
                + "||" + bean.getData() + "||" + localKey;
        try {
            return HexUtil.bytesToHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
