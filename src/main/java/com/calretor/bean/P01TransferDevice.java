/*
 * Reply with a success flag and a list of DataBean rows, each naming a lock by did and dname
 * together with oldmid and mname. Unlike most replies here, it has no errorCode field.
 */
package com.calretor.bean;

import java.util.List;

/**
 * Locks being transferred to the current user.
 */
public class P01TransferDevice {

    private int isSuccess;
    /**
     * data stays null until set, so callers must check it before looping over the transfers.
     */
    private List<DataBean> data;

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String did;
        /**
         * oldmid is the only member id in a row, and like did it is kept as a String.
         */
        private String oldmid;
        private String dname;
        private String mname;

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getOldmid() {
            return oldmid;
        }

        public void setOldmid(String oldmid) {
            this.oldmid = oldmid;
        }

        public String getDname() {
            return dname;
        }

        public void setDname(String dname) {
            this.dname = dname;
        }

        public String getMname() {
            return mname;
        }

        public void setMname(String mname) {
            this.mname = mname;
        }
    }
}
