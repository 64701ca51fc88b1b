package com.calretor.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calretor.bean.CountryViewBean;
import com.calretor.view.ContactItemInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Countries for the phone fields: key (ISO country code), name and dialing code.
 */
public class CountryUtils {
    private static final String DEFAULT_KEY = "CN";

    //key, name, dialing code
    private static final String[][] COUNTRIES = {
            {"CN", "China", "86"},
            {"VN", "Vietnam", "84"},
            {"US", "United States", "1"},
            {"GB", "United Kingdom", "44"},
            {"DE", "Germany", "49"},
            {"FR", "France", "33"},
            {"IT", "Italy", "39"},
            {"IN", "India", "91"},
    };

    private static String[] find(String key) {
        for (String[] country : COUNTRIES) {
            if (country[0].equalsIgnoreCase(key)) {
                return country;
            }
        }
        return null;
    }

    /**
     * The country of the phone's SIM card, "" when there is none or it is not in the list.
     */
    public static String getCountryKey(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String[] country = find(tm.getSimCountryIso());
        return country == null ? "" : country[0];
    }

    /**
     * The country of the app's locale, China when it is not in the list.
     */
    public static String getCountryDefault(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String[] country = find(locale.getCountry());
        return country == null ? DEFAULT_KEY : country[0];
    }

    public static String getCountryTitle(String key) {
        String[] country = find(key);
        return country == null ? "" : country[1];
    }

    public static String getCountryNum(String key) {
        String[] country = find(key);
        return country == null ? "" : country[2];
    }

    /**
     * All countries, as rows of the country list.
     */
    public static List<ContactItemInterface> getCountryList() {
        List<ContactItemInterface> list = new ArrayList<>();
        for (String[] country : COUNTRIES) {
            list.add(new CountryViewBean(country[1], country[0], country[2]));
        }
        return list;
    }
}
