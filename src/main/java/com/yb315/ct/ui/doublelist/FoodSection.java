/*
 * Holds one ParentFoodBean together with an integer group key and the title shown for that group
 * in the sectioned food list.
 */
package com.yb315.ct.ui.doublelist;

import com.yb315.ct.bean.ParentFoodBean;

public class FoodSection {

    private ParentFoodBean parent;

    private int key;

    private String title;

    public FoodSection(ParentFoodBean parent, int key, String title) {
        this.parent = parent;
        this.key = key;
        this.title = title;
    }

    public FoodSection() {
    }

    public String getTitle() {
        return title;
    }

    public ParentFoodBean getParent() {
        return parent;
    }

    public int getKey() {
        return key;
    }

    /**
     * Hash and equality use only key, so two sections sharing a key match even when their parents
     * or titles differ.
     */
    @Override
    public int hashCode() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        FoodSection other = (FoodSection) obj;
        return this.key == other.key;
    }
}
