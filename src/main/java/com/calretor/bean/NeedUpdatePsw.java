/*
 * Empty type with no fields or methods, holding only an empty nested DataBean.
 */
package com.calretor.bean;

public class NeedUpdatePsw {

    public static class DataBean {
    }
}
