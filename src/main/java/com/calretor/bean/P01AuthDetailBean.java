/*
 * Holds one authorization detail record as String fields plus an int id, each exposed through a
 * plain getter/setter pair with no validation or derived values. Many of its keys also appear on
 * NetDeviceBean.DataBean, but there several are int or Object rather than String. Moving values
 * between the two beans therefore needs explicit parsing or type checks.
 */
package com.calretor.bean;

import java.io.Serializable;

/**
 * Serializable with no custom hooks, so Java serialization writes every field below. It implements
 * no other interface, so unlike the device record it can't serve as a multi-item adapter entry as
 * is.
 */
public class P01AuthDetailBean implements Serializable {


    /**
     * gid : string
     * did : string
     * dparentmid : string
     * dparentphone : string
     * dparentemail : string
     * dshareflag : string
     * dstarttime : string
     * dendtime : string
     * dsharetime : string
     * dauthflag : string
     * mid : string
     * mphone : string
     * memail : string
     * mappheadimgurl : string
     * mdstate : string
     * grename : string
     * mrename : string
     * dsharetype : string
     * dsharefunction : string
     * id : 0
     * dext1 : string
     * dext2 : string
     * dext3 : string
     * mdnum : string
     * mdrole : string
     * mdinitpass : string
     * dcycletime : string
     * dcycletype : string
     */


    private String gid;
    /**
     * did, mid and mdnum are Strings here, as in P01Log and P01Pwd records, so they can be
     * compared or copied across those beans directly.
     */
    private String did;
    private String dparentmid;
    private String dparentphone;
    private String dparentemail;
    /**
     * A String here but an int on the device record; the text must be parsed, not cast, before
     * storing it there.
     */
    private String dshareflag;
    private String dstarttime;
    private String dendtime;
    private String dsharetime;
    private String dauthflag;
    private String mid;
    private String mphone;
    private String memail;
    private String mappheadimgurl;
    private String mdstate;
    private String grename;
    private String mrename;
    private String dsharetype;
    private String dsharefunction;
    /**
     * The only non-String field; it reads 0 until setId is called, whereas every String field
     * reads null.
     */
    private int id;
    private String dext1;
    private String dext2;
    private String dext3;
    private String mdnum;
    /**
     * Also String here but int on the device record, and it follows the same conversion rule as
     * dshareflag.
     */
    private String mdrole;
    private String mdinitpass;
    private String dcycletime;
    private String dcycletype;

    /**
     * The accessors are not in field order, but each pair reads and writes only its own field.
     */
    public void setMdnum(String mdnum) {
        this.mdnum = mdnum;
    }

    public String getMdnum() {
        return mdnum;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGid() {
        return gid;
    }

    public void setDext1(String dext1) {
        this.dext1 = dext1;
    }

    public String getDext1() {
        return dext1;
    }

    public void setDext2(String dext2) {
        this.dext2 = dext2;
    }

    public String getDext2() {
        return dext2;
    }

    public void setDsharetype(String dsharetype) {
        this.dsharetype = dsharetype;
    }

    public String getDsharetype() {
        return dsharetype;
    }

    public void setDsharefunction(String dsharefunction) {
        this.dsharefunction = dsharefunction;
    }

    public String getDsharefunction() {
        return dsharefunction;
    }

    public void setDext3(String dext3) {
        this.dext3 = dext3;
    }

    public String getDext3() {
        return dext3;
    }

    public void setGrename(String grename) {
        this.grename = grename;
    }

    public String getGrename() {
        return grename;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMid() {
        return mid;
    }

    public void setDshareflag(String dshareflag) {
        this.dshareflag = dshareflag;
    }

    public String getDshareflag() {
        return dshareflag;
    }

    public void setMdstate(String mdstate) {
        this.mdstate = mdstate;
    }

    public String getMdstate() {
        return mdstate;
    }

    public void setMemail(String memail) {
        this.memail = memail;
    }

    public String getMemail() {
        return memail;
    }

    public void setDparentmid(String dparentmid) {
        this.dparentmid = dparentmid;
    }

    public String getDparentmid() {
        return dparentmid;
    }

    public void setMappheadimgurl(String mappheadimgurl) {
        this.mappheadimgurl = mappheadimgurl;
    }

    public String getMappheadimgurl() {
        return mappheadimgurl;
    }

    public void setDendtime(String dendtime) {
        this.dendtime = dendtime;
    }

    public String getDendtime() {
        return dendtime;
    }

    public void setMdinitpass(String mdinitpass) {
        this.mdinitpass = mdinitpass;
    }

    public String getMdinitpass() {
        return mdinitpass;
    }

    public void setMrename(String mrename) {
        this.mrename = mrename;
    }

    public String getMrename() {
        return mrename;
    }

    public void setMphone(String mphone) {
        this.mphone = mphone;
    }

    public String getMphone() {
        return mphone;
    }

    public void setDauthflag(String dauthflag) {
        this.dauthflag = dauthflag;
    }

    public String getDauthflag() {
        return dauthflag;
    }

    public void setDsharetime(String dsharetime) {
        this.dsharetime = dsharetime;
    }

    public String getDsharetime() {
        return dsharetime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMdrole(String mdrole) {
        this.mdrole = mdrole;
    }

    public String getMdrole() {
        return mdrole;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDid() {
        return did;
    }

    public void setDstarttime(String dstarttime) {
        this.dstarttime = dstarttime;
    }

    public String getDstarttime() {
        return dstarttime;
    }

    /**
     * dparentmid, dparentphone and dparentemail are independent Strings; none is derived from
     * another, or from mid, mphone or memail.
     */
    public String getDparentphone() {
        return dparentphone;
    }

    public void setDparentphone(String dparentphone) {
        this.dparentphone = dparentphone;
    }

    public String getDparentemail() {
        return dparentemail;
    }

    public void setDparentemail(String dparentemail) {
        this.dparentemail = dparentemail;
    }

    public String getDcycletime() {
        return dcycletime;
    }

    public void setDcycletime(String dcycletime) {
        this.dcycletime = dcycletime;
    }

    public String getDcycletype() {
        return dcycletype;
    }

    public void setDcycletype(String dcycletype) {
        this.dcycletype = dcycletype;
    }
}
