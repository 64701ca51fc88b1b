/*
 * Groups five String values and offers two constructors, one with no arguments and one that sets
 * all five at once, plus a getter and setter for each field.
 */
package com.calretor.bean;

public class P01ZMKInfo {
    private String timeType;
    private String endDate;
    private String userNO;
    private String zmkType;
    private String zmkInfo;

    /**
     * Leaves every field null, so the values must be filled in through the setters.
     */
    public P01ZMKInfo(){

    }

    /**
     * All five parameters are Strings, so passing them in the wrong order still compiles; they
     * must go in field order: timeType, endDate, userNO, zmkType, zmkInfo.
     */
    public P01ZMKInfo(String timeType,String endDate,String userNO,String zmkType,String zmkInfo){
        this.timeType=timeType;
        this.endDate=endDate;
        this.userNO=userNO;
        this.zmkType=zmkType;
        this.zmkInfo=zmkInfo;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getUserNO() {
        return userNO;
    }

    public void setUserNO(String userNO) {
        this.userNO = userNO;
    }

    public String getZmkType() {
        return zmkType;
    }

    public void setZmkType(String zmkType) {
        this.zmkType = zmkType;
    }

    public String getZmkInfo() {
        return zmkInfo;
    }

    public void setZmkInfo(String zmkInfo) {
        this.zmkInfo = zmkInfo;
    }

}
