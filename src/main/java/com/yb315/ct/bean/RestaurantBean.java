/*
 * Restaurant id and name, both strings; the no-argument constructor leaves both null.
 */
package com.yb315.ct.bean;

public class RestaurantBean {
    public String restaurant_id;
    public String name;

    public RestaurantBean(){}

    public RestaurantBean(String restaurant_id, String name){
        this.restaurant_id = restaurant_id;
        this.name = name;
    }
}
