/*
 * Reply with a success flag, an error code and a list of DataBean rows. Each row has four int
 * switch states: dnormalopen, dmute, dtamper and dlockswitch.
 */
package com.calretor.bean;

import java.util.List;

/**
 * Switch states of a lock as stored on the server.
 */
public class LockSetStatus {

    private int isSuccess;
    private Object errorCode;
    /**
     * The states come back as a list, so a caller reading one row must first guard against a null
     * or empty list before calling get(0).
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

    public static class DataBean {

        /**
         * Each state is an int with no range check here; what each value means is decided by the
         * code that reads it.
         */
        private int dnormalopen;
        private int dmute;
        private int dtamper;
        private int dlockswitch;

        public int getDnormalopen() {
            return dnormalopen;
        }

        public void setDnormalopen(int dnormalopen) {
            this.dnormalopen = dnormalopen;
        }

        public int getDmute() {
            return dmute;
        }

        public void setDmute(int dmute) {
            this.dmute = dmute;
        }

        public int getDtamper() {
            return dtamper;
        }

        public void setDtamper(int dtamper) {
            this.dtamper = dtamper;
        }

        public int getDlockswitch() {
            return dlockswitch;
        }

        public void setDlockswitch(int dlockswitch) {
            this.dlockswitch = dlockswitch;
        }
    }
}
