/*
 * One page of per-food statistics, together with its paging counters.
 */
package com.yb315.ct.bean;

import java.util.List;

public class BusinessFoodDataBean {
    public int total_page;
    public int curren_page;
    public int total_num;

    public List<BusinessFoodBean> food_list;
}
