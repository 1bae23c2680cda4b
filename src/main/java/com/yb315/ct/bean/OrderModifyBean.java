/*
 * Carries only the id of an order that was modified.
 */
package com.yb315.ct.bean;

public class OrderModifyBean {
    public int oid;
}
