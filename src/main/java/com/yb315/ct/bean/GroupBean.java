/*
 * One group: an integer gid and its title.
 */
package com.yb315.ct.bean;

public class GroupBean {
    public int gid;
    public String title;
}
