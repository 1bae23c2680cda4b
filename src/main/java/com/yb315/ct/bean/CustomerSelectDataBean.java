/*
 * One page of customers in user_list, with the paging counters.
 */
package com.yb315.ct.bean;

import java.util.List;

public class CustomerSelectDataBean {
    public int total_page;
    public int curren_page;
    public int total_num;

    public List<CustomerBean> user_list;
}
