/*
 * One source group's add_user count, with its title and a percent string.
 */
package com.yb315.ct.bean;

public class ActivityStatisticUserFromBean {
    public String title;
    public int from_gid;
    public int add_user;
    public String percent;
}
