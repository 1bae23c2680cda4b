/*
 * Collects one self statistic with the bonus, activity, notice and food lists in a single object.
 */
package com.yb315.ct.bean;

import java.util.List;

public class HomeDataBean {
    public HomeSelfStatisticBean self_statistic;

    public List<BonusStatisticBean> bonus_list;
    public List<ActivityBean> activity_list;
    public List<MsgNoticeBean> notice_list;
    public List<FoodBean> food_list;
}
