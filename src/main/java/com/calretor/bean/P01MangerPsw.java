/*
 * Holds a type, a pwdStr and an endTime as plain Strings; unlike the other beans it is not
 * Serializable and sits in no response envelope.
 */
package com.calretor.bean;

public class P01MangerPsw {
    private String type;
    private String pwdStr;
    private String endTime;

    public P01MangerPsw() {
    }

    /**
     * Sets only type and pwdStr; endTime stays null until setEndTime is called.
     */
    public P01MangerPsw(String type, String pwdStr) {
        this.type = type;
        this.pwdStr = pwdStr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPwdStr() {
        return pwdStr;
    }

    public void setPwdStr(String pwdStr) {
        this.pwdStr = pwdStr;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
