/*
 * One food type's name, type_id and foods, plus a locally held ParentFoodBean list.
 */
package com.yb315.ct.bean;

import java.util.List;

public class FoodOrderSheetBean {
    public String name;
    public int type_id;
    public List<FoodBean> food_list;

    public List<ParentFoodBean> localParentFoodBeanList;
}
