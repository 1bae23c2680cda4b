/*
 * One recharge log entry: type code and name, amounts paid, gifted and resulting, user and time.
 */
package com.yb315.ct.bean;

public class RechargeLogBean {
    public int log_id;
    public String recharge_type;
    public String recharge_type_name;
    public String op_money;
    public String gift_money;
    public String res_op_money;
    public String user_name;
    public String user_tel;
    public String ctime;
}
