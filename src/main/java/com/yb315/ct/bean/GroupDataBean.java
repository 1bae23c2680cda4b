/*
 * Wraps a list of groups, with no paging fields.
 */
package com.yb315.ct.bean;

import java.util.List;

public class GroupDataBean {
    public List<GroupBean> group_list;
}
