/*
 * Bonus and money totals kept as strings, with user and activity counts as integers.
 */
package com.yb315.ct.bean;

public class HomeSelfStatisticBean {
    public String all_bonus;
    public String res_money;
    public String yesterday_bonus;
    public int all_user_num;
    public int yesterday_user_num;
    public int activity_num;
}
