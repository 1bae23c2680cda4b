/*
 * Total and newly added user counts across current and earlier periods.
 */
package com.yb315.ct.bean;

public class VIPUserStatisticBean {
    public int this_all_user;
    public int pre_all_user;
    public int spre_all_user;
    public int pre_add_user;
    public int this_add_user;
}
