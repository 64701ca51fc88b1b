package com.calretor.bean;

/**
 * Reply of adding an authorisation to a P01, P02 or TM lock.
 */
public class P01AuthDetail {

    private int isSuccess;
    private P01AuthDetailBean data;

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public P01AuthDetailBean getData() {
        return data;
    }

    public void setData(P01AuthDetailBean data) {
        this.data = data;
    }
}
