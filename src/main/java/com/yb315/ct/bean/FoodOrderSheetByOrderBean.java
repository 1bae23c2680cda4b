/*
 * The same type grouping, but the foods arrive as FoodByOrderChangeBean entries, alongside a local
 * ParentFoodBean list.
 */
package com.yb315.ct.bean;

import java.util.List;

public class FoodOrderSheetByOrderBean {
    public String name;
    public int type_id;
    public List<FoodByOrderChangeBean> food_list;

    public List<ParentFoodBean> localParentFoodBeanList;
}
