/*
 * One page of notices, with the paging counters and an is_new integer.
 */
package com.yb315.ct.bean;

import java.util.List;

public class MsgNoticeDataBean {
    public int total_page;
    public int curren_page;
    public int total_num;
    public int is_new;

    public List<MsgNoticeBean> msgnotice_list;
}
