/*
 * Wraps a single DataBean rather than a list, alongside an int flag and two Object error fields.
 * Both the outer class and DataBean implement Serializable, so a filled instance can go through
 * Java object serialization. DataBean holds seven Strings and one List<String>, each behind a
 * plain getter and setter.
 */
package com.calretor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure. Adding,
 * removing or retyping a field makes copies serialized earlier fail to read back.
 */
public class P02SendCardDataBean implements Serializable {

    private int isSuccess;
    private Object errorCode;
    private Object errorDesc;
    /**
     * Null until set, so check it before reading any nested field.
     */
    private DataBean data;

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public Object getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Object errorCode) {
        this.errorCode = errorCode;
    }

    public Object getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(Object errorDesc) {
        this.errorDesc = errorDesc;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Must stay Serializable, because serializing the outer bean while data is non-null would
     * otherwise throw NotSerializableException.
     */
    public static class DataBean implements Serializable {

        private String amac;
        private String guestidx;
        private String dbtauthkey;
        private String cardtype;
        private String hotelpwd;
        private String guestsn;
        private String mac;
        /**
         * The List interface is not itself Serializable, so writing succeeds only if the list
         * object actually stored implements Serializable, as ArrayList does.
         */
        private List<String> pubdoor;

        public void setAmac(String amac) {
            this.amac = amac;
        }

        public String getAmac() {
            return amac;
        }

        public void setGuestidx(String guestidx) {
            this.guestidx = guestidx;
        }

        public String getGuestidx() {
            return guestidx;
        }

        public void setDbtauthkey(String dbtauthkey) {
            this.dbtauthkey = dbtauthkey;
        }

        public String getDbtauthkey() {
            return dbtauthkey;
        }

        public void setCardtype(String cardtype) {
            this.cardtype = cardtype;
        }

        public String getCardtype() {
            return cardtype;
        }

        public void setHotelpwd(String hotelpwd) {
            this.hotelpwd = hotelpwd;
        }

        public String getHotelpwd() {
            return hotelpwd;
        }

        public void setGuestsn(String guestsn) {
            this.guestsn = guestsn;
        }

        public String getGuestsn() {
            return guestsn;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getMac() {
            return mac;
        }

        public void setPubdoor(List<String> pubdoor) {
            this.pubdoor = pubdoor;
        }

        /**
         * Hands back the stored list, not a copy.
         */
        public List<String> getPubdoor() {
            return pubdoor;
        }
    }

}
