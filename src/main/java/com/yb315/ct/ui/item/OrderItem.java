/*
 * Holds an untyped payload and the integer view type a multi-type list adapter reads to select
 * this row's layout.
 */
package com.yb315.ct.ui.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class OrderItem implements MultiItemEntity {

    private Object data;
    private int itemType;

    public OrderItem(int itemType, Object data) {
        this.itemType=itemType;
        this.data=data;
    }
    public Object getData() {
        return data;
    }



    @Override
    public int getItemType() {
        return itemType;
    }
}
