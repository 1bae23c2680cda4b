/*
 * One page of restaurant entries, together with its paging counters.
 */
package com.yb315.ct.bean;

import java.util.List;

public class ApplyShopAddressDataBean {
    public int total_page;
    public int curren_page;
    public int total_num;

    public List<ApplyShopAddressBean> restaurant_list;
}
