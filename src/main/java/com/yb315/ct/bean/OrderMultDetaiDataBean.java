/*
 * Groups several order details with a summary of total reductions and amounts due, plus the user's
 * wallet balance and wallet use.
 */
package com.yb315.ct.bean;

import java.util.List;

public class OrderMultDetaiDataBean {
    public Summary summary;
    public Wallet wallet;
    public List<OrderDetailDataBean> order_list;

    public class Summary {
        public String all_res_money;
        public String all_need_money;
        public int is_complete;
    }

    public class Wallet {
        public int has_wallet;
        public String use_wallet_money;
        public String user_money;
    }
}
