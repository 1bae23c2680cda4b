/*
 * A minimal response shape holding only a numeric code and a message string.
 */
package com.yb315.ct.bean;

public class BaseResponseBean {
    public int code;
    public String msg;
}
