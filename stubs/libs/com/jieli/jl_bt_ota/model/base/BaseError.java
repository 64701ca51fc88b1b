// Stand-in for the Jieli OTA SDK's BaseError (com.jieli.jl_bt_ota): why an update failed.
package com.jieli.jl_bt_ota.model.base;

public class BaseError {
    private int code;
    private String message;

    public BaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "BaseError{code=" + code + ", message='" + message + "'}";
    }
}
