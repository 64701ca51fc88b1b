/*
 * Reply listing what the server has queued for deletion from a lock. It holds a success flag, an
 * error code and description, and DataBean rows, each with a lock id, a member id, and String
 * lists of passwords, fingerprints and cards. BoxToBeDelBean extends it with no changes, so one
 * shape serves both replies.
 */
package com.calretor.bean;

import java.util.List;

/**
 * A1 passwords, fingerprints and cards the server has queued for deletion from the lock.
 */
public class DelMsgBean {

    private int isSuccess;
    private Object errorCode;
    /**
     * errorDesc is typed Object like errorCode, and both stay null when not set.
     */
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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String did;
        private String mid;
        /**
         * Any of the three lists can be left unset and stay null, so callers should null-check
         * pass, finger and card separately before iterating.
         */
        private List<String> pass;
        private List<String> finger;
        private List<String> card;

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

        public List<String> getPass() {
            return pass;
        }

        public void setPass(List<String> pass) {
            this.pass = pass;
        }

        public List<String> getFinger() {
            return finger;
        }

        public void setFinger(List<String> finger) {
            this.finger = finger;
        }

        public List<String> getCard() {
            return card;
        }

        public void setCard(List<String> card) {
            this.card = card;
        }
    }
}
