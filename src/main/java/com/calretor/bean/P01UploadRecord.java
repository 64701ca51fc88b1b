/*
 * Carries three Strings, oprType, oprInfo and oprTime, each behind a plain getter and setter with
 * no parsing. Every value, null included, comes back exactly as it was set.
 */
package com.calretor.bean;

/**
 * 管理员上传的记录，关于申请授权等的数据
**/
public class P01UploadRecord {
    private String oprType;
    private String oprInfo;
    private String oprTime;

    public String getOprType() {
        return oprType;
    }

    public void setOprType(String oprType) {
        this.oprType = oprType;
    }

    public String getOprInfo() {
        return oprInfo;
    }

    public void setOprInfo(String oprInfo) {
        this.oprInfo = oprInfo;
    }

    public String getOprTime() {
        return oprTime;
    }

    public void setOprTime(String oprTime) {
        this.oprTime = oprTime;
    }

}
