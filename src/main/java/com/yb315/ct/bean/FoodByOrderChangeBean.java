/*
 * Holds a food as it arrived with an order, with optional select entries. Each entry is a count
 * plus attributes whose chosen value has is_select 1. changeParentFoodBean copies the base fields
 * into a FoodBean. It then either adds one clone per select entry, with the marked values copied
 * into the clone's selection and their names joined into localSelectAttr, or adds the plain
 * FoodBean once.
 */
package com.yb315.ct.bean;

import android.support.annotation.Nullable;

import com.yb315.ct.util.NumberUtils;
import com.yb315.ct.util.StringUtils;

import java.util.ArrayList;
import java.util.List;


public class FoodByOrderChangeBean {
    public int id;
    public int unit_type;
    public String unit;
    public String name;
    public String pic;
    public String price;
    public String description;
    public double count;

    public List<SelectFoodByOrderBean> select;
    public List<FoodAttrBean> attr;

    public boolean isSelectAttr() {
        if (select != null && select.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        FoodByOrderChangeBean o = (FoodByOrderChangeBean)obj;
        // Equality and hash use only id, unlike FoodBean, which also compares chosen attributes.
        if (id == o.id) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public ParentFoodBean changeParentFoodBean() {
        FoodBean foodBean = new FoodBean();
        foodBean.id = id;
        foodBean.unit_type = unit_type;
        foodBean.unit = unit;
        foodBean.name = name;
        foodBean.pic = pic;
        foodBean.price = price;
        foodBean.description = description;
        // Shares the same attr list rather than a copy; the clones made below get their own.
        foodBean.attr = attr;

        // Only a food without attributes carries the count itself; otherwise each per-selection
        // clone gets its own count.
        if (!foodBean.isAttr()) {
            foodBean.count = NumberUtils.round(count, 1);
        }

        ParentFoodBean parentFoodBean = new ParentFoodBean(foodBean);
        // Counts pass through NumberUtils.round(..., 1), and nothing is added to the list when the
        // result is 0 or less.
        parentFoodBean.count = NumberUtils.round(count, 1);
        // Cleared so the list holds only the entries built here, whatever it held before.
        parentFoodBean.localSlecetFoodBeanList.clear();
        if (parentFoodBean.count > 0) {
            if (isSelectAttr() && foodBean.isAttr()) {
                for (SelectFoodByOrderBean selectFoodByOrderBean : select) {
                    FoodBean f = foodBean.clone();
                    f.count = NumberUtils.round(selectFoodByOrderBean.count, 1);
                    for (FoodAttrBean foodAttrBean : selectFoodByOrderBean.attr) {
                        // Takes the first value marked is_select 1 in this attribute and copies
                        // that value's id and name from the clone's attribute and value with the
                        // same ids. Attributes with no marked value keep whatever selection the
                        // clone copied.
                        for (FoodAttrValueBean foodAttrValueBean : foodAttrBean.value) {
                            if (foodAttrValueBean.is_select == 1) {
                                for (FoodAttrBean data1 : f.attr) {
                                    for (FoodAttrValueBean data2 : data1.value) {
                                        if (data1.id == foodAttrBean.id && data2.id == foodAttrValueBean.id) {
                                            data1.localSelectFoodAttrValueBean.id = data2.id;
                                            data1.localSelectFoodAttrValueBean.name = data2.name;
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }

                    // Example: chosen values named A and B give localSelectAttr "A,B". Attributes
                    // whose selected name is empty are skipped, and if none remain the result is
                    // an empty string.
                    List<String> temp = new ArrayList<>();
                    for (FoodAttrBean foodAttrBean : f.attr) {
                        if (!StringUtils.isEmpty(foodAttrBean.localSelectFoodAttrValueBean.name)) {
                            temp.add(foodAttrBean.localSelectFoodAttrValueBean.name);
                        }
                    }
                    if (temp.size() > 0) {
                        f.localSelectAttr = org.apache.commons.lang3.StringUtils.join(temp.toArray(new String[0]), ",");
                    } else {
                        f.localSelectAttr = "";
                    }
                    parentFoodBean.localSlecetFoodBeanList.add(f);
                }
            } else {
                parentFoodBean.localSlecetFoodBeanList.add(foodBean);
            }
        }
        return parentFoodBean;
    }

    public class SelectFoodByOrderBean {
        public double count;
        public List<FoodAttrBean> attr;
    }
}
