/*
 * A ranking list, plus a single ranking and member_name kept as strings.
 */
package com.yb315.ct.bean;

import java.util.List;

public class BonusStatisticDataBean {
    public String ranking;
    public String member_name;

    public List<BonusStatisticBean> statistic_list;
}
