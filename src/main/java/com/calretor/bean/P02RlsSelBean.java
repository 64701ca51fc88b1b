/*
 * Pairs one NetDeviceBean.DataBean, kept by reference, with a boolean selection flag.
 */
package com.calretor.bean;

public class P02RlsSelBean {
    private boolean isSel;
    private NetDeviceBean.DataBean lock;

    /**
     * Takes lock first and the flag second, the reverse of the field order.
     */
    public P02RlsSelBean(NetDeviceBean.DataBean lock,boolean isSel){
        this.isSel=isSel;
        this.lock=lock;
    }

    /**
     * Under JavaBeans naming, isSel() and setSel() expose the property as sel, not isSel.
     */
    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public NetDeviceBean.DataBean getLock() {
        return lock;
    }

    public void setLock(NetDeviceBean.DataBean lock) {
        this.lock = lock;
    }

}
