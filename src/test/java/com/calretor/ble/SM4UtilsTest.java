/*
 * Encrypts the key with itself as data using mode 1, then decrypts the result with mode 0 and
 * expects the key back.
 */
package com.calretor.ble;

import com.calretor.ble.tm.SM4Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The standard SM4 example (GB/T 32907 appendix A.1).
 */
public class SM4UtilsTest {

    @Test
    public void standardVector() {
        String key = "0123456789abcdeffedcba9876543210";
        assertEquals("681edf34d206965e86b3e94f536e4246", SM4Utils.deal(key, key, 1));
        assertEquals(key, SM4Utils.deal("681edf34d206965e86b3e94f536e4246", key, 0));
    }
}
