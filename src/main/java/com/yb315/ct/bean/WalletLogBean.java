/*
 * One wallet log entry: type id, title, amount, resulting balance and time.
 */
package com.yb315.ct.bean;

public class WalletLogBean {
    public int log_id;
    public int op_type_id;
    public String title;
    public String op_money;
    public String res_money;
    public String ctime;
}
