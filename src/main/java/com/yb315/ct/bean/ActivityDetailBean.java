/*
 * Holds the fields of a single activity's detail view, mostly strings; use_vip_card is the only
 * integer field.
 */
package com.yb315.ct.bean;

public class ActivityDetailBean {
    public String title;
    public String pic;
    public String invalid_time;
    public String suit_time_express;
    public String suit_type_express;
    public String suit_weekdays_express;
    public String description;
    public String discount_express;
    public String min_money_express;
    public String share_bonus_express;
    public int use_vip_card;
}
