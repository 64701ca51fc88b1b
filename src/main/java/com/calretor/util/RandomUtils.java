/*
 * Builds a string of max random decimal digits; a zero or negative max gives "".
 */
package com.calretor.util;

import java.util.Random;

public class RandomUtils {

    public static String getNNum(int max) {
        Random random = new Random();
        String result="";
        for (int i=0;i<max;i++){
            result+=random.nextInt(10);
        }
        return result;
    }
}
