/*
 * Wraps a list of restaurants.
 */
package com.yb315.ct.bean;

import java.util.List;

public class RestaurantDataBean {
    public List<RestaurantBean> restaurant_list;
}
