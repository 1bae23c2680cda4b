/*
 * One recharge tier: an id, the minimum recharge amount and its gift amount.
 */
package com.yb315.ct.bean;

public class RechargeBean {
    public int id;            //ID
    public String recharge;      //充值金额大于等于这个值
    public String gift_money;    //赠送金额
}
