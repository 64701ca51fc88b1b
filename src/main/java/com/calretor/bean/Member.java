/*
 * Reply to login or profile requests: a success flag, an error code, and one DataBean for the
 * user. DataBean carries ids, a code, a token, an int role, a phone number, an email typed as
 * Object, a nickname and an avatar address.
 */
package com.calretor.bean;

import java.io.Serializable;

/**
 * Login / profile reply.
 */
public class Member {

    private int isSuccess;
    private Object errorCode;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The logged-in user, kept on disk by ObjectSaveUtil.
     */
    public static class DataBean implements Serializable {

        /**
         * id and mid are separate String fields, and nothing shown here links one to the other.
         */
        private String id;
        private String mid;
        private String mcode;
        /**
         * token is an ordinary field of the Serializable DataBean, so it is written out with the
         * other fields whenever the user object is serialized.
         */
        private String token;
        /**
         * role is an int with no range check; its meaning rests on the code that reads it.
         */
        private int role;
        private String mphone;
        /**
         * memail is Object rather than String, so it holds whatever was set, including null.
         * Convert it before showing it.
         */
        private Object memail;
        private String mnickname;
        private String mappheadimgurl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getMcode() {
            return mcode;
        }

        public void setMcode(String mcode) {
            this.mcode = mcode;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public String getMphone() {
            return mphone;
        }

        public void setMphone(String mphone) {
            this.mphone = mphone;
        }

        public Object getMemail() {
            return memail;
        }

        public void setMemail(Object memail) {
            this.memail = memail;
        }

        public String getMnickname() {
            return mnickname;
        }

        public void setMnickname(String mnickname) {
            this.mnickname = mnickname;
        }

        public String getMappheadimgurl() {
            return mappheadimgurl;
        }

        public void setMappheadimgurl(String mappheadimgurl) {
            this.mappheadimgurl = mappheadimgurl;
        }
    }
}
