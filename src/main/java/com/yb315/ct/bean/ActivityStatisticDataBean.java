/*
 * Groups one user statistic with a list of per-source user statistics.
 */
package com.yb315.ct.bean;

import java.util.List;

public class ActivityStatisticDataBean {
    public ActivityStatisticUserBean user_statistic;
    public List<ActivityStatisticUserFromBean> user_from_statistic;
}
