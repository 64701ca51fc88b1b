/*
 * Immutable country entry for the indexed country list. It implements ContactItemInterface, giving
 * the country name as the index text, plus the key and dialing code fixed in the constructor.
 */
package com.calretor.bean;

import com.calretor.view.ContactItemInterface;

/**
 * A country of the country list: name, key and dialing code.
 */
public class CountryViewBean implements ContactItemInterface {

    private String countryName;
    private String key;
    private String number;

    public CountryViewBean(String countryName, String key, String number) {
        this.countryName = countryName;
        this.key = key;
        this.number = number;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public String getItemForIndex() {
        // This returns the same value as getCountryName, so the index text is the country name
        // itself.
        return countryName;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getNumber() {
        return number;
    }
}
