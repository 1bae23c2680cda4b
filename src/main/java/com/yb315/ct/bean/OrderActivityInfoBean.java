/*
 * An order's activity info: an is_use flag, discount_price, title and error_msg.
 */
package com.yb315.ct.bean;

public class OrderActivityInfoBean {
    public int is_use;
    public String discount_price;
    public String title;
    public String error_msg;
}
