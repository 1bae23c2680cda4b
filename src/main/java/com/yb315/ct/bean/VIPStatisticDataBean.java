/*
 * Combines user statistics with a page of per-card statistics.
 */
package com.yb315.ct.bean;

public class VIPStatisticDataBean {
    public VIPUserStatisticBean user_statistic;
    public VIPUserCardStatisticDataBean card_statistic;
}
