/*
 * Reply describing the locks linked to a P02 lock. It holds a success flag, an error code typed as
 * String, and one DataBean with adid, aname and a list of PubBean entries, each a pubdid with its
 * pubdname.
 */
package com.calretor.bean;

import java.util.List;

/**
 * Locks linked to a P02 lock: the private one (adid, aname) and the public doors.
 */
public class P02RlsResponse {

    private int isSuccess;
    private String errorCode;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String adid;
        private String aname;
        /**
         * publist stays null if not set, so loop over it only after a null check.
         */
        private List<PubBean> publist;

        public String getAdid() {
            return adid;
        }

        public void setAdid(String adid) {
            this.adid = adid;
        }

        public String getAname() {
            return aname;
        }

        public void setAname(String aname) {
            this.aname = aname;
        }

        public List<PubBean> getPublist() {
            return publist;
        }

        public void setPublist(List<PubBean> publist) {
            this.publist = publist;
        }

        /**
         * PubBean is a static nested class, so it can be created without an enclosing DataBean.
         * Its two String fields pair a door id with its name.
         */
        public static class PubBean {

            private String pubdid;
            private String pubdname;

            public String getPubdid() {
                return pubdid;
            }

            public void setPubdid(String pubdid) {
                this.pubdid = pubdid;
            }

            public String getPubdname() {
                return pubdname;
            }

            public void setPubdname(String pubdname) {
                this.pubdname = pubdname;
            }
        }
    }
}
