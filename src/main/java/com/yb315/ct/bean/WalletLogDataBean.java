/*
 * One page of wallet log entries, plus income and spending totals as strings.
 */
package com.yb315.ct.bean;

import java.util.List;

public class WalletLogDataBean {
    public int total_page;
    public int curren_page;
    public int total_num;
    public String in_money;
    public String out_money;

    public List<WalletLogBean> log_list;
}
