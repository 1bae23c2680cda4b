/*
 * Per-card user counts for earlier and current periods, as strings.
 */
package com.yb315.ct.bean;

public class VIPUserCardStatisticBean {
    public int card_id;
    public String card_name;
    public String pre_user;
    public String this_user;
    public String this_add;
}
