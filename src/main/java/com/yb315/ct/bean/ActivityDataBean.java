/*
 * One page of activities, plus the paging counters that came with it.
 */
package com.yb315.ct.bean;

import java.util.List;

public class ActivityDataBean {
    public int total_page;
    public int curren_page;
    public int total_num;

    public List<ActivityBean> activity_list;
}
