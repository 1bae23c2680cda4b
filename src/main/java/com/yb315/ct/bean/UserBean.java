/*
 * Login result for a user: a nested profile, role, session token and keys, store type and name,
 * support phone, and permission and payment flags.
 */
package com.yb315.ct.bean;

public class UserBean {
    /**
     * Profile of the logged-in member; the ids are strings except restaurant_id, which is an int.
     */
    public class Info {
        public String user_id;
        public String saas_id;
        public String member_name;
        public String member_realname;
        public String member_tel;
        public int member_gender;
        public String member_avatar;
        public String member_id;
        public int restaurant_id;
        public String member_wallet_money;
        public String member_all_bonus;
        public int member_hits;
    }

    public Info info;
    public int role_cate; //角色类型
    public String token;
    public String mid; // 登录用户
    public String authkey;
    public int isheadquarters; // 0:分店;1:总店
    public String restaurant_name; // 店名
    public String saas_name;
    public String clb_tel; // 客服电话
    public int is_bind_account; // 是否绑定了微信授权服务号
    public String[] auth_rule;   //菜品管理、餐台管理等权限
    public int is_open_wxpay; //是否开通了微信支付分
}
