/*
 * Forms an envelope of an int flag, two Object error fields and a list of DataBean records, all
 * Serializable. Each DataBean carries an int id and twelve Strings. Every accessor stores or
 * returns its field directly, with no parsing, trimming or checking, so how any value is
 * interpreted is left to the caller.
 */
package com.calretor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Has no declared serialVersionUID, so the runtime computes one from the fields and methods.
 * Changing them breaks reading back instances serialized before the change.
 */
public class P02SendCardRecordResponse implements Serializable {

    private int isSuccess;
    private Object errorCode;
    private Object errorDesc;
    /**
     * Serialization includes this list only if the stored List implementation is serializable; a
     * list type that does not implement Serializable makes writing fail with
     * NotSerializableException.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Keeps every field except id as a String, so values compare as text: String.compareTo puts
     * "10" before "9", so parse before sorting numerically.
     */
    public static class DataBean implements Serializable {

        /**
         * Reads 0 when never set, the same as a real id of 0.
         */
        private int id;
        private String did;
        private String adid;
        /**
         * Holds a single String here, whereas P02SendCardDataBean keeps pubdoor as a List<String>,
         * so splitting this value into parts is up to the caller.
         */
        private String publist;
        private String cardid;
        private String cardno;
        private String cardphone;
        private String cardname;
        /**
         * Compared with equals, " 1" and "1" differ, and nothing here trims or normalises the
         * value.
         */
        private String cardstatus;
        private String cardstarttime;
        private String cardendtime;
        private String cardaddtime;
        private String carddeltime;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getDid() {
            return did;
        }

        public void setAdid(String adid) {
            this.adid = adid;
        }

        public String getAdid() {
            return adid;
        }

        public void setPublist(String publist) {
            this.publist = publist;
        }

        public String getPublist() {
            return publist;
        }

        public void setCardid(String cardid) {
            this.cardid = cardid;
        }

        public String getCardid() {
            return cardid;
        }

        public void setCardno(String cardno) {
            this.cardno = cardno;
        }

        public String getCardno() {
            return cardno;
        }

        public void setCardphone(String cardphone) {
            this.cardphone = cardphone;
        }

        public String getCardphone() {
            return cardphone;
        }

        public void setCardname(String cardname) {
            this.cardname = cardname;
        }

        public String getCardname() {
            return cardname;
        }

        public void setCardstatus(String cardstatus) {
            this.cardstatus = cardstatus;
        }

        public String getCardstatus() {
            return cardstatus;
        }

        public void setCardstarttime(String cardstarttime) {
            this.cardstarttime = cardstarttime;
        }

        public String getCardstarttime() {
            return cardstarttime;
        }

        public void setCardendtime(String cardendtime) {
            this.cardendtime = cardendtime;
        }

        public String getCardendtime() {
            return cardendtime;
        }

        public void setCardaddtime(String cardaddtime) {
            this.cardaddtime = cardaddtime;
        }

        public String getCardaddtime() {
            return cardaddtime;
        }

        public void setCarddeltime(String carddeltime) {
            this.carddeltime = carddeltime;
        }

        public String getCarddeltime() {
            return carddeltime;
        }
    }
}
