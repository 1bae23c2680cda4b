/*
 * An IOException that keeps a numeric error code beside its message, so a reactive error path can
 * hand both to ApiCallback.
 */
package com.yb315.ct.net.error;

import java.io.IOException;

public class ApiException extends IOException {
    private int code;
    private String message;


    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
