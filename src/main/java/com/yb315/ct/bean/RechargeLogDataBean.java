/*
 * One page of recharge log entries, plus the log count and summed amounts as strings.
 */
package com.yb315.ct.bean;

import java.util.List;

public class RechargeLogDataBean {
    public int total_page;
    public int curren_page;
    public int total_num;
    public String log_num;
    public String all_op_money;
    public String all_res_op_money;

    public List<RechargeLogBean> log_list;
}
