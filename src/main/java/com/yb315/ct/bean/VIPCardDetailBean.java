/*
 * Full details of one member card: name, picture, applicable activities, discount, validity, gift
 * money, description and ids.
 */
package com.yb315.ct.bean;

public class VIPCardDetailBean {
    public int cid;
    public String title; // 会员卡名称
    public String pic; // 会员卡图片
    public String suit_type_express; // 适用活动
    public String discount_express; // 优惠
    public String invalid_time; // 有效时间
    public String saas_id;
    public String gift_money;
    public String description;
    public int res_num;
    public int member_id;
}
