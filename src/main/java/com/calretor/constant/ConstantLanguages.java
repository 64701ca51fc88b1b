/*
 * Holds language and locale code strings as shared constants. Region variants of one base
 * language, such as the English codes, are kept as separate entries, so callers must pick the
 * exact form they compare against.
 */
package com.calretor.constant;

public class ConstantLanguages {
    public static final String ENGLISH = "en_US";
    /**
     * Uses a hyphen where most neighbouring codes use an underscore, so string matches must use
     * this exact form.
     */
    public static final String TRADITIONAL_CHINESE = "zh-hant";
    public static final String ENGLISH2 = "en_UK";
    public static final String ENGLISH3 = "en";
    public static final String CHINESE = "zh_CN";
    public static final String CHINESE2 = "zh";
    public static final String GERMAN = "de";
    public static final String FRANCE = "fr";
    public static final String HINDI = "hi";
    public static final String ITALIAN = "it";
    public static final String VIETNAM = "vn";
    public static final String VIETNAMS = "zbl";
}
