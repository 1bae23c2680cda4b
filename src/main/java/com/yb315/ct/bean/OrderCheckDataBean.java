/*
 * Gathers the wallet, res, food list, vip card, activity and service recharge info into one
 * object.
 */
package com.yb315.ct.bean;

import java.util.List;

public class OrderCheckDataBean {
    public WalletBean wallet;
    public OrderResBean res;
    public List<FoodBean> food_list;
    public OrderVipCardInfoBean vip_card_info;
    public OrderActivityInfoBean activity_info;
    public OrderServiceRechargeInfoBean service_recharge_info;

    /**
     * A non-static inner class, so creating one needs an enclosing OrderCheckDataBean instance.
     */
    public class WalletBean {
        public String surplus;
        public int is_use;
        public String use_wallet_money;
    }
}
