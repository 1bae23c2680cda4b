/*
 * Groups selected child dishes of one kind under a parent dish, matched by the parent's id.
 */
package com.yb315.ct.bean;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ParentFoodBean {

    public FoodBean foodBean;
    public List<FoodBean> localSlecetFoodBeanList;//同种类的子菜品
    public int id;//ID，大的菜品类名id,用于判断是否一样菜品
    public double count;//当前员工已选择

    /**
     * Copies the dish id and starts with an empty child list.
     */
    public ParentFoodBean(FoodBean foodBean) {
        localSlecetFoodBeanList = new ArrayList<>();
        this.id = foodBean.id;
        this.foodBean = foodBean;
    }

    /**
     * Compares only ids; the argument is cast directly, so it must be a non-null ParentFoodBean.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        return id == ((ParentFoodBean) obj).id;
    }

    /**
     * Returns the id itself, matching equals.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
