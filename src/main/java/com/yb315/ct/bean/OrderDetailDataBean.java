package com.yb315.ct.bean;

import java.util.List;

/**
 * One order with its dishes, discounts and service charge. Money amounts are strings, so parse
 * them before comparing or adding.
 */
public class OrderDetailDataBean {

    /**
     * As ints these default to 0 when never set, which reads the same as unused.
     */
    public int use_activity_vid;//优惠活动卡活动id（为0，则未使用）
    public int use_card_vid; //会员卡活动id（为0，则未使用）

    public int change_num;               //改单次数
    public int id;                  //订单id
    public String code_id;               //订单编号
    public int user_id;             //用户id
    public String user_name;             //用户名字
    public String user_tel;              //用户电话
    public int restaurant_id;       //商户id
    public String restaurant_name;       //商户名字
    public String table_no;              //桌号名字
    public String remark;                 //备注
    public String ctime;                  //下单时间
    public int pay_status;              //支付状态 0未支付 1已支付 2退款 3作废
    public String pay_status_name;       //0未付款的名称
    public String need_money;               //当前应付金额（原价）
    public String init_money;               //首次应付金额
    public String res_money;               //减免金额
    public String edit_money;              //增加金额
    public String pay_way;                 //支付方式
    public String invalid_time;          //作废时间
    public String pay_time;                 //支付时间
    public OrderVipCardInfoBean vip_card_info; //会员卡活动
    public OrderActivityInfoBean activity_info;//优惠活动
    public List<FoodBean> food_list; //菜品
    public String use_wallet_money;   //使用信息
    public List<ActivityBean> Recommend_activity;   //推荐活动
    public OrderServiceRechargeInfoBean service_recharge_info; //服务费
}
