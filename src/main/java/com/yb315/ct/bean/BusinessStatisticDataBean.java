/*
 * Combines one restaurant statistic with a paged list of food statistics.
 */
package com.yb315.ct.bean;

public class BusinessStatisticDataBean {
    public BusinessStatisticBean restaurant_statistic;
    public BusinessFoodDataBean food_statistic;
}
