/*
 * Holds a single money amount, kept as a string.
 */
package com.yb315.ct.bean;

public class DrawingCashBean {
    public String money;
}
