/*
 * One page of per-card user statistics with paging counts.
 */
package com.yb315.ct.bean;

import java.util.List;

public class VIPUserCardStatisticDataBean {
    public int total_page;
    public int total_num;
    public int curren_page;
    public List<VIPUserCardStatisticBean> card_list;
}
