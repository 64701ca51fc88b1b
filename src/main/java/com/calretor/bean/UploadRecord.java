/*
 * Holds three Strings and one int (did, dopenid, dopentime and dopentype) behind plain accessors.
 * It is marked Serializable so instances can be written with Java object serialization.
 */
package com.calretor.bean;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so changing its fields alters the derived identifier and breaks
 * reading back older serialized copies.
 */
public class UploadRecord implements Serializable {
    private String did;
    private String dopenid;
    private String dopentime;
    /**
     * Primitive int reads 0 until set, and unlike the String fields it can never be null.
     */
    private int dopentype;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDopenid() {
        return dopenid;
    }

    public void setDopenid(String dopenid) {
        this.dopenid = dopenid;
    }

    public int getDopentype() {
        return dopentype;
    }

    public void setDopentype(int dopentype) {
        this.dopentype = dopentype;
    }

    public String getDopentime() {
        return dopentime;
    }

    public void setDopentime(String dopentime) {
        this.dopentime = dopentime;
    }

}
