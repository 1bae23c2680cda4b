/*
 * One order line: picture, food name, integer food_num, money strings, ctime and restaurant.
 */
package com.yb315.ct.bean;

public class OrderBean {
    public String pic_url;
    public String food_name;
    public int food_num;
    public String m_income;
    public String ctime;
    public int restaurant_id;
    public String restaurant_name;
    public String res_money;
}
