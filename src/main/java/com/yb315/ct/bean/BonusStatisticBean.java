/*
 * One ranked member's total_money as a string, with the member's id, names and avatar.
 */
package com.yb315.ct.bean;

public class BonusStatisticBean {
    public String total_money;
    public int ranking;
    public int member_id;

    public String member_name;
    public String member_realname;
    public String member_avatar;
}
