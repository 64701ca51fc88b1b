/*
 * Carries a firmware update check reply: a success flag and a nested DataBean with three strings
 * for the firmware download url and the hardware and software versions. It has only getters and
 * setters, so whatever fills it decides which fields are set.
 */
package com.calretor.bean;

/**
 * Firmware update check reply (update host, like UpdateAppBean).
 */
public class UpdateOtaBean {

    private boolean success;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * These three strings stay null unless their setters are called.
         */
        private String bturl;
        private String bthardver;
        private String btsoftver;

        public String getBturl() {
            return bturl;
        }

        public void setBturl(String bturl) {
            this.bturl = bturl;
        }

        public String getBthardver() {
            return bthardver;
        }

        public void setBthardver(String bthardver) {
            this.bthardver = bthardver;
        }

        public String getBtsoftver() {
            return btsoftver;
        }

        public void setBtsoftver(String btsoftver) {
            this.btsoftver = btsoftver;
        }
    }
}
