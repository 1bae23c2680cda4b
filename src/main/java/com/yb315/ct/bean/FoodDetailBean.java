/*
 * A food's detail: name, picture, a list of banner images, price and unit strings, month_statistic
 * and related activities.
 */
package com.yb315.ct.bean;

import java.util.List;

public class FoodDetailBean {
    public int id;
    public String name;
    public String pic;
    public int type_id;
    public List<String> banner_list;
    public String price;
    public String unit;
    public int month_statistic;
    public String description;
    public List<ActivityBean> activity_list;
}
