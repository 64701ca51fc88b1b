/*
 * Holds a bound-entry list response in the shared envelope shape: isSuccess, errorCode and
 * errorDesc typed as Object, and a list of nested DataBean entries. errorDesc is declared first
 * here, but field order doesn't affect the accessors. Every accessor stores or returns its field
 * as is, without copying or validation.
 */
package com.calretor.bean;

import java.io.Serializable;
import java.util.List;

public class P01Pwd implements Serializable {

    private Object errorDesc;
    /**
     * An int, so it reads 0 on a bean that was never populated.
     */
    private int isSuccess;
    /**
     * Typed as Object like errorDesc, so check the runtime type before casting.
     */
    private Object errorCode;
    private List<DataBean> data;

    public Object getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(Object errorDesc) {
        this.errorDesc = errorDesc;
    }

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

    /**
     * Returns the list reference itself, or null if setData never ran, so callers should
     * null-check before iterating.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One bound entry. It implements Serializable, as the enclosing class does. Every value
     * except id is a String: the bind times are unparsed text, and bindstatus must be compared as
     * text or parsed first.
     */
    public static class DataBean implements Serializable {

        private String bindstarttime;
        /**
         * did, mid and mdnum match the String fields of the same names in P01Log.DataBean and
         * P01AuthDetailBean, so values copy across without conversion.
         */
        private String mid;
        private String mdnum;
        private String bindtype;
        private String bindcontext;
        private String bindendtime;
        private String did;
        /**
         * Reads 0 until setId is called; the String fields read null instead.
         */
        private int id;
        private String bindnote;
        private String bindnum;
        private String bindaddtime;
        private String bindstatus;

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

        public void setMdnum(String mdnum) {
            this.mdnum = mdnum;
        }

        public String getMdnum() {
            return mdnum;
        }

        public void setBindtype(String bindtype) {
            this.bindtype = bindtype;
        }

        public String getBindtype() {
            return bindtype;
        }

        public void setBindnum(String bindnum) {
            this.bindnum = bindnum;
        }

        public String getBindnum() {
            return bindnum;
        }

        public void setBindcontext(String bindcontext) {
            this.bindcontext = bindcontext;
        }

        public String getBindcontext() {
            return bindcontext;
        }

        public void setBindnote(String bindnote) {
            this.bindnote = bindnote;
        }

        public String getBindnote() {
            return bindnote;
        }

        public void setBindstarttime(String bindstarttime) {
            this.bindstarttime = bindstarttime;
        }

        public String getBindstarttime() {
            return bindstarttime;
        }

        public void setBindendtime(String bindendtime) {
            this.bindendtime = bindendtime;
        }

        public String getBindendtime() {
            return bindendtime;
        }

        public void setBindaddtime(String bindaddtime) {
            this.bindaddtime = bindaddtime;
        }

        public String getBindaddtime() {
            return bindaddtime;
        }

        public void setBindstatus(String bindstatus) {
            this.bindstatus = bindstatus;
        }

        public String getBindstatus() {
            return bindstatus;
        }
    }
}
