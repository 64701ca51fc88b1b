/*
 * Holds an envelope of an int isSuccess flag, a String errorCode and errorDesc, and a list of
 * nested DataBean records. Every member is a plain field behind a get/set pair, with no checks or
 * conversion. An instance that is never filled keeps isSuccess at 0 and the other three fields at
 * null.
 */
package com.calretor.bean;

import java.util.List;

public class P01TmpRecordBean {

    /**
     * Declared int, not boolean, so an unset flag reads 0 and cannot be told apart from an
     * explicit 0.
     */
    private int isSuccess;
    private String errorCode;
    private String errorDesc;
    /**
     * Stays null until setData is called, and a null list differs from an empty one, so check for
     * null before iterating.
     */
    private List<DataBean> data;

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through the result
     * changes this bean.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * All fields except id are Strings, so any ordering or comparison on them is textual unless
     * the caller parses them first.
     */
    public static class DataBean {
        private int id;
        private String did;
        private String mid;
        private String dpasstype;
        private String dpass;
        private String dpassstart;
        private String dpassend;
        private String dlooptype;
        private String daddtime;

        /**
         * Primitive int id defaults to 0, so a record whose id was never set reads as id 0.
         */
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

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getMid() {
            return mid;
        }

        public void setDpasstype(String dpasstype) {
            this.dpasstype = dpasstype;
        }

        public String getDpasstype() {
            return dpasstype;
        }

        public void setDpass(String dpass) {
            this.dpass = dpass;
        }

        public String getDpass() {
            return dpass;
        }

        public void setDpassstart(String dpassstart) {
            this.dpassstart = dpassstart;
        }

        public String getDpassstart() {
            return dpassstart;
        }

        public void setDpassend(String dpassend) {
            this.dpassend = dpassend;
        }

        public String getDpassend() {
            return dpassend;
        }

        public void setDlooptype(String dlooptype) {
            this.dlooptype = dlooptype;
        }

        public String getDlooptype() {
            return dlooptype;
        }

        public void setDaddtime(String daddtime) {
            this.daddtime = daddtime;
        }

        public String getDaddtime() {
            return daddtime;
        }
    }
}
