/*
 * Pairs one customer's info with a list of orders.
 */
package com.yb315.ct.bean;

import java.util.List;

public class CustomerPayInfoBean {
    public CustomerBean user_info;
    public List<OrderBean> order_list;
}
