/*
 * Maps a response whose envelope differs from the other beans: an int status, a boolean success, a
 * long timestamp and a String message. It also holds one DataBean, not a list, made up of three
 * ints (id, atype, aupflag) and nine Strings. Status and success are separate fields, and nothing
 * here keeps them consistent with each other.
 */
package com.calretor.bean;

public class UpdateAppBean {

    private int status;
    /**
     * Follows the boolean bean convention with isSuccess() and setSuccess(), so the property is
     * named success, and it reads false until set.
     */
    private boolean success;
    /**
     * Declared long, so it holds values above Integer.MAX_VALUE (2147483647); narrowing such a
     * value to int would wrap it to a wrong number.
     */
    private long timestamp;
    private String message;
    /**
     * Holds a single object, or null until setData is called, so check it before reading nested
     * fields.
     */
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int id;
        private String aname;
        private int atype;
        /**
         * Stored as a String, so comparing two versions with compareTo is textual: "1.10" sorts
         * before "1.9" because '1' is less than '9'.
         */
        private String aversion;
        private String apackageid;
        private String aurl;
        private String acontent;
        /**
         * Primitive int, so it reads 0 whenever it was never set; nothing in this class gives
         * meaning to particular values.
         */
        private int aupflag;
        private String auptime;
        /**
         * aext1, aext2 and aext3 are three free Strings, stored and returned unchanged.
         */
        private String aext1;
        private String aext2;
        private String aext3;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setAname(String aname) {
            this.aname = aname;
        }

        public String getAname() {
            return aname;
        }

        public void setAtype(int atype) {
            this.atype = atype;
        }

        public int getAtype() {
            return atype;
        }

        public void setAversion(String aversion) {
            this.aversion = aversion;
        }

        public String getAversion() {
            return aversion;
        }

        public void setApackageid(String apackageid) {
            this.apackageid = apackageid;
        }

        public String getApackageid() {
            return apackageid;
        }

        public void setAurl(String aurl) {
            this.aurl = aurl;
        }

        public String getAurl() {
            return aurl;
        }

        public void setAcontent(String acontent) {
            this.acontent = acontent;
        }

        public String getAcontent() {
            return acontent;
        }

        public void setAupflag(int aupflag) {
            this.aupflag = aupflag;
        }

        public int getAupflag() {
            return aupflag;
        }

        public void setAuptime(String auptime) {
            this.auptime = auptime;
        }

        public String getAuptime() {
            return auptime;
        }

        public void setAext1(String aext1) {
            this.aext1 = aext1;
        }

        public String getAext1() {
            return aext1;
        }

        public void setAext2(String aext2) {
            this.aext2 = aext2;
        }

        public String getAext2() {
            return aext2;
        }

        public void setAext3(String aext3) {
            this.aext3 = aext3;
        }

        public String getAext3() {
            return aext3;
        }
    }
}
