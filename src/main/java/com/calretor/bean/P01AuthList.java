/*
 * Reply with a success flag, an Object error code and a list of P01AuthDetailBean entries.
 * P01AuthDetail wraps a single entry of the same type, so both replies share one row type.
 */
package com.calretor.bean;

import java.util.List;

/**
 * Authorisations of a P01, P02 or TM lock.
 */
public class P01AuthList {

    private int isSuccess;
    private Object errorCode;
    private List<P01AuthDetailBean> data;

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

    public List<P01AuthDetailBean> getData() {
        return data;
    }

    public void setData(List<P01AuthDetailBean> data) {
        this.data = data;
    }
}
