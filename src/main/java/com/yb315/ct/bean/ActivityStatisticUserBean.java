/*
 * Holds user statistics, each kept as a string, in paired pre_ and this_ fields.
 */
package com.yb315.ct.bean;

public class ActivityStatisticUserBean {
    public String pre_user;
    public String this_user;
    public String new_user;
    public String old_user;
    public String this_use_user;
    public String pre_use_user;
}
