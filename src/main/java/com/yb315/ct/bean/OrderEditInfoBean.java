/*
 * Holds the order id, user id and name, and remark for an edited order.
 */
package com.yb315.ct.bean;

public class OrderEditInfoBean {
    public int oid;
    public int user_id;
    public String user_name;
    public String remark;
}
