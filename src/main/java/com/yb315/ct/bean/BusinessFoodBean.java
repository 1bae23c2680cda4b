/*
 * One food's current and previous counts as strings, with its id, name and picture.
 */
package com.yb315.ct.bean;

public class BusinessFoodBean {
    public int food_id;
    public String pic;
    public String this_food_num;
    public String pre_food_num;

    public String food_name;
}
