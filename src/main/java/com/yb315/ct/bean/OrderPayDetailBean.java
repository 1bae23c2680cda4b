package com.yb315.ct.bean;

/**
 * Payment view of one order. has_wallet and is_complete are ints, not booleans; money amounts are
 * strings and need parsing before arithmetic.
 */
public class OrderPayDetailBean {
    public int id;                  //订单id
    public int user_id;             //用户id
    public String code_id;               //订单编号
    public String user_name;             //用户名字
    public String user_tel;              //用户电话
    public String remark;                 //备注
    public String need_money;               //当前应付金额（原价）
    public String edit_money;              //增加金额
    public String res_money;               //减免金额

    public String ctime;
    public int pay_status;              //支付状态     0未付款，1已支付，2退款，3作废
    public String pay_status_name;       //0未付款的名称
    public int has_wallet;   //是否已领取餐厅钱包 0否 1是
    public String user_money;   //用户已有帐户余额
    public String use_wallet_money;   //使用帐户余额
    public String no_wallet_res_money;   //无需扣帐户余额的减免的金额
    public int change_num;               //改单次数
    public int is_complete; //是否全部完成
}
