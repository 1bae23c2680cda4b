/*
 * Three money figures, all kept as strings.
 */
package com.yb315.ct.bean;

public class MyResMoneyBean {
    public String res_money;
    public String all_bonus_money;
    public String divided_doposit;
}
