// Stand-in for the Tuya SDK (com.tuya.smart.common.PublishBeanCodec): builds a gateway message and
// decodes its data. The host SDK's cipher is not known here; this one takes the data as Base64 of
// AES/ECB/PKCS5Padding under the device's local key (its UTF-8 bytes, 16 of them).
package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.Base64;
import com.tuya.smart.android.device.bean.PublishBean;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PublishBeanCodec {

    public static PublishBean build(String gwId, long t, String pv, int protocol, String data) {
        PublishBean bean = new PublishBean();
        bean.setGwId(gwId);
        bean.setT(t);
        bean.setPv(pv);
        bean.setProtocol(protocol);
        bean.setData(data);
        return bean;
    }

    /** A copy of the message with its data decrypted. */
    public static PublishBean decode(PublishBean bean, String localKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(localKey.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decodeBase64(bean.getData().getBytes(StandardCharsets.UTF_8)));
            return build(bean.getGwId(), bean.getT(), bean.getPv(), bean.getProtocol(), new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decode the data of " + bean.getGwId(), e);
        }
    }
}
