/*
 * Data holder for a list reply: a success flag, an error code, and a list of DataBean entries.
 * Each entry has a name, a value and a time, all kept as Strings with no checks.
 */
package com.calretor.bean;

import java.util.List;

/**
 * Passwords, fingerprints or cards bound to a lock.
 */
public class AddBind {

    private int isSuccess;
    private Object errorCode;
    /**
     * data stays null until set, so callers must check it before iterating.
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

        private String name;
        private String value;
        private String time;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
