/*
 * Holds a QR code check reply: an int success flag, an error code kept as a plain Object so it can
 * hold a value of any type, and a nested DataBean with the lock's mac and type. It has no logic of
 * its own beyond getters and setters.
 */
package com.calretor.bean;

/**
 * Reply of the QR code check: the lock's mac and type.
 */
public class VerCode {

    private int isSuccess;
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

    public static class DataBean {

        /**
         * Both are plain strings; nothing here checks the mac's format or the type's value.
         */
        private String mac;
        private String type;

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
