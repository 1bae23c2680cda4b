/*
 * Pairs a dish type id with its display title; the constructor sets both.
 */
package com.yb315.ct.bean;

public class SheetFoodLeftTitleBean {
    public int typeId;//菜品类型Id
    public String title;//菜品类型名

    public SheetFoodLeftTitleBean(int typeId, String title) {
        this.typeId = typeId;
        this.title = title;
    }
}
