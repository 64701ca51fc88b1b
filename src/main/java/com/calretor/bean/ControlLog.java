/*
 * Reply with a success flag, an error code and a list of open-record rows. Each row has an open
 * time, an open type, and an id, name and pass for the opening.
 */
package com.calretor.bean;

import java.util.List;

/**
 * Open records of A1, box, G-lock and offline locks.
 */
public class ControlLog {

    private int isSuccess;
    private Object errorCode;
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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * dopentime stays the String it was set to; no date parsing happens here.
         */
        private String dopentime;
        /**
         * dopentype is an int, so it cannot keep a leading zero: a code written as 01 reads back
         * as 1. Callers compare it as a number.
         */
        private int dopentype;
        private String dopenid;
        private String dopenname;
        private String dopenpass;

        public String getDopentime() {
            return dopentime;
        }

        public void setDopentime(String dopentime) {
            this.dopentime = dopentime;
        }

        public int getDopentype() {
            return dopentype;
        }

        public void setDopentype(int dopentype) {
            this.dopentype = dopentype;
        }

        public String getDopenid() {
            return dopenid;
        }

        public void setDopenid(String dopenid) {
            this.dopenid = dopenid;
        }

        public String getDopenname() {
            return dopenname;
        }

        public void setDopenname(String dopenname) {
            this.dopenname = dopenname;
        }

        public String getDopenpass() {
            return dopenpass;
        }

        public void setDopenpass(String dopenpass) {
            this.dopenpass = dopenpass;
        }
    }
}
