/*
 * Holds one week day's label and whether it is ticked in the picker; the label is fixed at
 * construction, while the check flag can be changed later.
 */
package com.calretor.bean;

/**
 * A week day of the week picker.
 */
public class SelItem {

    private String name;
    private boolean check;

    public SelItem(String name, boolean check) {
        this.name = name;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
