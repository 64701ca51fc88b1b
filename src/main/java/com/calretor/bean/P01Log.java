/*
 * Holds a log-list response in the same envelope shape as NetDeviceBean and P01Pwd: an int success
 * flag, two Object error values and a list of records of its own nested DataBean. Each record is a
 * flat set of String fields plus an int id, with plain accessors and nothing computed. All three
 * envelopes name their record class DataBean, so code using more than one must qualify it with the
 * outer class name.
 */
package com.calretor.bean;

import java.io.Serializable;
import java.util.List;

public class P01Log implements Serializable {

    /**
     * Reads 0 until set, like isSuccess on the other envelopes.
     */
    private int isSuccess;
    private Object errorCode;
    private Object errorDesc;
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

    /**
     * Returns the stored list reference, or null before setData; no copy is made either way.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Serializable like its envelope, which Java serialization of a populated list requires; it
     * doesn't implement MultiItemEntity, unlike the device record.
     */
    public static class DataBean implements Serializable {

        private String mid;
        private String dopenname;
        private String dopenpass;
        private String dhotelcard;
        private String dopentime;
        private String dlockinfo;
        private String dopennum;
        private String dopentemppass;
        private String did;
        private String dagent;
        private String dopenapp;
        private String dhotelrentpass;

        /**
         * mdnum is declared after this pair; where the field sits makes no difference to these
         * accessors.
         */
        public void setMdnum(String mdnum) {
            this.mdnum = mdnum;
        }

        public String getMdnum() {
            return mdnum;
        }

        private String mdnum;
        /**
         * The only int in the record, so it reads 0 until set, while the String fields read null.
         */
        private int id;
        private String dopentype;

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getMid() {
            return mid;
        }

        public void setDagent(String dagent) {
            this.dagent = dagent;
        }

        public String getDagent() {
            return dagent;
        }

        public void setDopenname(String dopenname) {
            this.dopenname = dopenname;
        }

        public String getDopenname() {
            return dopenname;
        }

        public void setDopenpass(String dopenpass) {
            this.dopenpass = dopenpass;
        }

        public String getDopenpass() {
            return dopenpass;
        }

        public void setDhotelcard(String dhotelcard) {
            this.dhotelcard = dhotelcard;
        }

        public String getDhotelcard() {
            return dhotelcard;
        }

        public void setDopentime(String dopentime) {
            this.dopentime = dopentime;
        }

        public String getDopentime() {
            return dopentime;
        }

        public void setDlockinfo(String dlockinfo) {
            this.dlockinfo = dlockinfo;
        }

        public String getDlockinfo() {
            return dlockinfo;
        }

        public void setDopennum(String dopennum) {
            this.dopennum = dopennum;
        }

        public String getDopennum() {
            return dopennum;
        }

        public void setDopentemppass(String dopentemppass) {
            this.dopentemppass = dopentemppass;
        }

        public String getDopentemppass() {
            return dopentemppass;
        }


        public void setDopenapp(String dopenapp) {
            this.dopenapp = dopenapp;
        }

        public String getDopenapp() {
            return dopenapp;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setDopentype(String dopentype) {
            this.dopentype = dopentype;
        }

        public String getDopentype() {
            return dopentype;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getDid() {
            return did;
        }

        public void setDhotelrentpass(String dhotelrentpass) {
            this.dhotelrentpass = dhotelrentpass;
        }

        public String getDhotelrentpass() {
            return dhotelrentpass;
        }
    }
}
