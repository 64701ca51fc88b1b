/*
 * Reply holding one DataBean row for each user a lock is shared with, next to the success flag and
 * the error code. Each row carries ids, a phone number, an avatar address, role and state ints,
 * share type and flag, an auth flag, share, start and end times, a parent phone number and an
 * initial password value. There is no logic: every member is a plain getter or setter.
 */
package com.calretor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Users a lock is shared with.
 */
public class Authorize {

    private int isSuccess;
    private Object errorCode;
    /**
     * data is null until set, so callers must handle null before looping over the rows.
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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * DataBean is Serializable so a row can be passed to another screen in an Intent extra. All
     * its fields are Strings or ints, so the whole row serializes.
     */
    public static class DataBean implements Serializable {

        private String did;
        private String mid;
        private String mphone;
        private String ext1;
        private String mappheadimgurl;
        /**
         * mdrole and mdstate are ints with no range check; their meaning is decided by the code
         * that reads them.
         */
        private int mdrole;
        private int mdstate;
        private int dsharetype;
        private int dshareflag;
        /**
         * dauthflag is a String while dshareflag is an int, so the two flags are compared in
         * different ways: one as text, one as a number.
         */
        private String dauthflag;
        /**
         * dsharetime, dstarttime and dendtime are plain Strings. Nothing here parses them or
         * checks their format.
         */
        private String dsharetime;
        private String dstarttime;
        private String dendtime;
        private String dparentphone;
        /**
         * mdinitpass is stored as a plain String field, and it is written out with the rest of the
         * row whenever the row is serialized.
         */
        private String mdinitpass;

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getMphone() {
            return mphone;
        }

        public void setMphone(String mphone) {
            this.mphone = mphone;
        }

        public String getExt1() {
            return ext1;
        }

        public void setExt1(String ext1) {
            this.ext1 = ext1;
        }

        public String getMappheadimgurl() {
            return mappheadimgurl;
        }

        public void setMappheadimgurl(String mappheadimgurl) {
            this.mappheadimgurl = mappheadimgurl;
        }

        public int getMdrole() {
            return mdrole;
        }

        public void setMdrole(int mdrole) {
            this.mdrole = mdrole;
        }

        public int getMdstate() {
            return mdstate;
        }

        public void setMdstate(int mdstate) {
            this.mdstate = mdstate;
        }

        public int getDsharetype() {
            return dsharetype;
        }

        public void setDsharetype(int dsharetype) {
            this.dsharetype = dsharetype;
        }

        public int getDshareflag() {
            return dshareflag;
        }

        public void setDshareflag(int dshareflag) {
            this.dshareflag = dshareflag;
        }

        public String getDauthflag() {
            return dauthflag;
        }

        public void setDauthflag(String dauthflag) {
            this.dauthflag = dauthflag;
        }

        public String getDsharetime() {
            return dsharetime;
        }

        public void setDsharetime(String dsharetime) {
            this.dsharetime = dsharetime;
        }

        public String getDstarttime() {
            return dstarttime;
        }

        public void setDstarttime(String dstarttime) {
            this.dstarttime = dstarttime;
        }

        public String getDendtime() {
            return dendtime;
        }

        public void setDendtime(String dendtime) {
            this.dendtime = dendtime;
        }

        public String getDparentphone() {
            return dparentphone;
        }

        public void setDparentphone(String dparentphone) {
            this.dparentphone = dparentphone;
        }

        public String getMdinitpass() {
            return mdinitpass;
        }

        public void setMdinitpass(String mdinitpass) {
            this.mdinitpass = mdinitpass;
        }
    }
}
