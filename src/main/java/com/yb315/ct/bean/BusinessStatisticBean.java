/*
 * Pairs each restaurant figure (order count, money, average and user count) as this_ and pre_
 * strings, so the two can be compared.
 */
package com.yb315.ct.bean;

public class BusinessStatisticBean {
    public String this_order_num;
    public String pre_order_num;

    public String this_all_money;
    public String pre_all_money;

    public String this_average;
    public String pre_average;

    public String this_user_num;
    public String pre_user_num;
}
