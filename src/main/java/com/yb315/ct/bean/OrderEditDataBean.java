/*
 * Holds the data for editing one order: table, dishes, reduction, order info, member card, service
 * charge and promotion sections.
 */
package com.yb315.ct.bean;

import java.util.List;

public class OrderEditDataBean {
    public SelectedTable table;
    public List<FoodBean> food_list;
    public OrderResBean res;
    public OrderEditInfoBean order_info;
    public OrderVipCardInfoBean vip_card_info;
    public OrderServiceRechargeInfoBean service_recharge_info;
    public OrderActivityInfoBean activity_info;

    /**
     * Inner non-static class, so each instance belongs to an enclosing bean.
     */
    public class SelectedTable {
        public int title_id;
        public String title_name;
    }
}
