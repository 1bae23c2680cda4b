/*
 * One page of order records, with page count, total count and current page.
 */
package com.yb315.ct.bean;

import java.util.List;

public class OrderRecordDataBean {
    public int total_page;
    public int total_num;
    public int curren_page;

    public List<OrderRecordBean> order_list;
}
