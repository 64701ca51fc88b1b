/*
 * String codes used as keys of AppLanguageUtils.mAllLanguages and as the values saved as the
 * language setting.
 */
package com.calretor.util;

public class ConstantLanguages {

    //英文
    public static final String ENGLISH = "en_US";
    public static final String ENGLISH2 = "en_UK";
    public static final String ENGLISH3 = "en";

    //中文
    public static final String CHINESE = "zh_CN";
    public static final String CHINESE2 = "zh";
    public static final String TRADITIONAL_CHINESE = "zh-hant";

    //法语
    public static final String FRANCE = "fr";

    //德语
    public static final String GERMAN = "de";

    //印地语
    public static final String HINDI = "hi";

    //意大利语
    public static final String ITALIAN = "it";

    //越南语
    public static final String VIETNAMS = "zbl";
    /**
     * VIETNAM is the key that is looked up and saved; VIETNAMS only supplies the language part of
     * the Locale built for that key.
     */
    public static final String VIETNAM = "vn";
}
