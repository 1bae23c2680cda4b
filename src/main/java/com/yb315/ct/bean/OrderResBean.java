/*
 * Holds the reduction amount applied to an order, as text.
 */
package com.yb315.ct.bean;

public class OrderResBean {
    public String money;//减免
}
