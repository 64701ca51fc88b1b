package com.calretor.bean;

/**
 * A lock linked to a P02 lock.
 */
public class P02RlsBean {

    private String did;
    private String name;

    public P02RlsBean(String did, String name) {
        this.did = did;
        this.name = name;
    }

    public String getDid() {
        return did;
    }

    public String getName() {
        return name;
    }
}
