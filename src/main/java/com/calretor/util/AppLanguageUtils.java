/*
 * Resolves language codes to Locale objects through the shared mAllLanguages table and applies the
 * result to Android resources. getSupportLanguage turns a stored code into a supported one. Its
 * fallback is the system language, which it also saves through SharePrefUtil, or else zh_CN.
 * getLocaleByLanguage does the same kind of lookup but returns a Locale. changeAppLanguage edits
 * the current Resources configuration in place. attachBaseContext, from API 24, instead returns a
 * new Context built from the updated configuration.
 */
package com.calretor.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class AppLanguageUtils {

    /**
     * Keys are the ConstantLanguages codes, matched as exact strings, so "en", "en_US" and "zh"
     * are separate entries. Several keys share one language, such as the three English locales,
     * which is why the fallback scans compare Locale.getLanguage() values rather than keys.
     */
    public static HashMap<String, Locale> mAllLanguages = new HashMap<String, Locale>(8) {
        {
            put(ConstantLanguages.ENGLISH, Locale.ENGLISH);
            put(ConstantLanguages.ENGLISH3, Locale.US);
            put(ConstantLanguages.ENGLISH2, Locale.UK);
            put(ConstantLanguages.CHINESE, Locale.SIMPLIFIED_CHINESE);
            put(ConstantLanguages.CHINESE2, Locale.CHINESE);
            put(ConstantLanguages.TRADITIONAL_CHINESE, Locale.TRADITIONAL_CHINESE);
            put(ConstantLanguages.FRANCE, Locale.FRANCE);
            put(ConstantLanguages.GERMAN, Locale.GERMANY);
            put(ConstantLanguages.HINDI, new Locale("hi", "IN"));
            put(ConstantLanguages.ITALIAN, Locale.ITALY);
            put(ConstantLanguages.VIETNAM, new Locale(ConstantLanguages.VIETNAMS, "VN"));
        }
    };

    public static void changeAppLanguage(Context mContext, String language) {
        Resources resources = mContext.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale lan = getLocaleByLanguage(language);
        // Configuration.setLocale exists from API 17; older versions only have the public locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(lan);
        } else {
            configuration.locale = lan;
        }
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Pushing the edited configuration back is what makes later resource lookups use the new
        // locale.
        resources.updateConfiguration(configuration, dm);
    }


    private static boolean isSupportLanguage(String language) {
        return mAllLanguages.containsKey(language);
    }

    /**
     * Only null or empty input triggers the system-language search; any other unknown code returns
     * zh_CN without saving anything. Example: input null with system locale fr_FR finds key "fr",
     * whose Locale.FRANCE has language "fr", so "fr" is saved and returned. With system language
     * "vi", no table language equals it, so the first key checked takes the second branch and "vn"
     * is saved and returned.
     */
    public static String getSupportLanguage(String language) {
        if (isSupportLanguage(language)) {
            return language;
        } else {
            if (null == language) {
                Locale lan = Locale.getDefault();
                Set<String> keys = mAllLanguages.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (TextUtils.equals(mAllLanguages.get(key).getLanguage(), lan.getLanguage())) {
                        SharePrefUtil.putString("language", lan.getLanguage());
                        return lan.getLanguage();
                    } else if (lan.getLanguage().equals("vi")) {
                        SharePrefUtil.putString("language", "vn");
                        return "vn";
                    }
                }
            } else if ("".equals(language)) {
                // Same search as the null branch, so an empty stored value behaves like a missing
                // one.
                Locale lan = Locale.getDefault();
                Set<String> keys = mAllLanguages.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (TextUtils.equals(mAllLanguages.get(key).getLanguage(), lan.getLanguage())) {
                        SharePrefUtil.putString("language", lan.getLanguage());
                        return lan.getLanguage();
                    } else if (lan.getLanguage().equals("vi")) {
                        SharePrefUtil.putString("language", "vn");
                        return "vn";
                    }
                }
            }
        }
        // Reached for unknown non-empty codes and when the system language matches no table entry.
        return ConstantLanguages.CHINESE;
    }

    /**
     * On a miss, the whole system default Locale, country included, is returned if any table entry
     * shares its language; otherwise the result is Locale.CHINESE. Example: unknown code "ja" with
     * system de_AT matches Locale.GERMANY's "de" and yields de_AT, not Locale.GERMANY.
     */
    public static Locale getLocaleByLanguage(String language) {
        Locale result;
        if (isSupportLanguage(language)) {
            result = mAllLanguages.get(language);
        } else {
            Locale lan = Locale.getDefault();
            Set<String> keys = mAllLanguages.keySet();
            Iterator<String> iterator = keys.iterator();
            boolean isSystemDefault = false;
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (TextUtils.equals(mAllLanguages.get(key).getLanguage(), lan.getLanguage())) {
                    isSystemDefault = true;
                    break;
                }
            }
            if (isSystemDefault) {
                result = lan;
            } else {
                result = Locale.CHINESE;
            }
        }
        return result;
    }


    /**
     * Below API 24 the context comes back unchanged, so there the locale is only applied through
     * changeAppLanguage.
     */
    public static Context attachBaseContext(Context context, String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }
        return context;
    }

    /**
     * Sets the locale both singly and as a one-entry LocaleList, so the list holds only this
     * locale. The caller must use the returned context, because the locale lives in the context
     * created from the configuration.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Resources res = context.getResources();
        Locale locale = getLocaleByLanguage(language);
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        context = context.createConfigurationContext(config);
        return context;
    }
}
