/*
 * Data holder for the reply to adding a share: a success flag, an error code of no fixed type, and
 * one DataBean with the new authorisation's values. It has only getters and setters, and nothing
 * here checks the values.
 */
package com.calretor.bean;

import java.io.Serializable;

/**
 * Reply of adding a share: the new authorisation.
 */
public class AddAuthorReturnBean {

    /**
     * isSuccess is an int, not a boolean, so callers compare it to a number. An unset field reads
     * as 0.
     */
    private int isSuccess;
    /**
     * errorCode is typed Object, so it holds whatever is set, and callers must cast it or call
     * toString.
     */
    private Object errorCode;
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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Because DataBean implements Serializable, it can go into an Intent or Bundle extra as a
     * whole. Every field is a String or an int, so the whole object serializes.
     */
    public static class DataBean implements Serializable {

        private String did;
        private String mid;
        /**
         * dsharetype, dshareflag and mdstate are ints, while the three times are Strings. No
         * parsing or format check is done here, so the times stay exactly as set.
         */
        private int dsharetype;
        private int dshareflag;
        private String dsharetime;
        private String dstarttime;
        private String dendtime;
        private String ext1;
        private String ext2;
        private String mdinitpass;
        private int mdstate;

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

        public String getExt1() {
            return ext1;
        }

        public void setExt1(String ext1) {
            this.ext1 = ext1;
        }

        public String getExt2() {
            return ext2;
        }

        public void setExt2(String ext2) {
            this.ext2 = ext2;
        }

        public String getMdinitpass() {
            return mdinitpass;
        }

        public void setMdinitpass(String mdinitpass) {
            this.mdinitpass = mdinitpass;
        }

        public int getMdstate() {
            return mdstate;
        }

        public void setMdstate(int mdstate) {
            this.mdstate = mdstate;
        }
    }
}
