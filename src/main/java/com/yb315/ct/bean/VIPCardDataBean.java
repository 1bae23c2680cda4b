/*
 * One page of member cards, with page count, total count and current page.
 */
package com.yb315.ct.bean;

import java.util.List;

public class VIPCardDataBean {
    public int total_page;
    public int total_num;
    public int curren_page;

    public List<VIPCardBean> vip_card_list;
}
