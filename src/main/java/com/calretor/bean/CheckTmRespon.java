/*
 * Reply to the TM lock check. It holds a success flag, an error code typed as String (most replies
 * here use Object), and a DataBean with a code, a public key and an auth user id.
 */
package com.calretor.bean;

/**
 * Reply of the TM lock check.
 */
public class CheckTmRespon {

    private int isSuccess;
    private String errorCode;
    private DataBean data;

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * All three values are plain Strings. Nothing here decodes or checks publicKey; it is
         * passed on exactly as set.
         */
        private String code;
        private String publicKey;
        private String authUserID;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public String getAuthUserID() {
            return authUserID;
        }

        public void setAuthUserID(String authUserID) {
            this.authUserID = authUserID;
        }
    }
}
