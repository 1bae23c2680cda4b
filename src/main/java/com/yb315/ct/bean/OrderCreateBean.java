/*
 * Holds a single integer oid.
 */
package com.yb315.ct.bean;

public class OrderCreateBean {
    public int oid;
}
