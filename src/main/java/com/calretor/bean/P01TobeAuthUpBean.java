/*
 * Uses the same envelope shape as a status int, two error fields and a record list, but types
 * errorCode and errorDesc as Object. Those fields therefore accept any value, and callers need a
 * cast or toString before using them as text. The nested DataBean holds an int id and eight
 * Strings, each behind a plain getter and setter that neither checks nor transforms its input.
 */
package com.calretor.bean;

import java.util.List;

public class P01TobeAuthUpBean {

    private int isSuccess;
    /**
     * Can hold any object or null, and calling toString on a null value throws, so guard before
     * reading it as text.
     */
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
     * Returns the same list reference that was set, so edits through it are visible on this bean.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Shares no supertype with TmTobeAuthBean.DataBean even though that class repeats all nine of
     * these fields, so converting between them means copying each field by hand.
     */
    public static class DataBean {

        /**
         * Defaults to 0 when never set, which is indistinguishable from a real id of 0.
         */
        private int id;
        private String did;
        private String mdnum;
        private String mdtype;
        private String dstart;
        private String dend;
        private String mrole;
        private String dcycletype;
        private String dcycletime;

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

        public void setMdnum(String mdnum) {
            this.mdnum = mdnum;
        }

        public String getMdnum() {
            return mdnum;
        }

        public void setMdtype(String mdtype) {
            this.mdtype = mdtype;
        }

        public String getMdtype() {
            return mdtype;
        }

        public void setDstart(String dstart) {
            this.dstart = dstart;
        }

        public String getDstart() {
            return dstart;
        }

        public void setDend(String dend) {
            this.dend = dend;
        }

        public String getDend() {
            return dend;
        }

        public void setMrole(String mrole) {
            this.mrole = mrole;
        }

        public String getMrole() {
            return mrole;
        }

        public String getDcycletype() {
            return dcycletype;
        }

        public void setDcycletype(String dcycletype) {
            this.dcycletype = dcycletype;
        }

        public String getDcycletime() {
            return dcycletime;
        }

        public void setDcycletime(String dcycletime) {
            this.dcycletime = dcycletime;
        }
    }
}
