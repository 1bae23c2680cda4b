/*
 * Service charge line: title, unit price, count and total price, prices as strings.
 */
package com.yb315.ct.bean;

public class OrderServiceRechargeInfoBean {
    public String title;
    public String price;
    public int count;
    public String all_price;
}
