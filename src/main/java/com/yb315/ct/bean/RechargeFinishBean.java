/*
 * Carries a single money amount returned after a recharge.
 */
package com.yb315.ct.bean;

public class RechargeFinishBean {
    public String money;
}
