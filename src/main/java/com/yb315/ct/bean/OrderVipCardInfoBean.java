/*
 * Member card status for an order: title, flags, discount price and error message.
 */
package com.yb315.ct.bean;

public class OrderVipCardInfoBean {
    public String title;
    public int has_card;
    public int is_use;
    public String discount_price;
    public String error_msg;
}
