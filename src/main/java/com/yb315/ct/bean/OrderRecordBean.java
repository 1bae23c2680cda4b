/*
 * One row in an order list, with table, user, a dish name and count, amounts and payment state.
 */
package com.yb315.ct.bean;

public class OrderRecordBean {
    public int oid;
    public String table_no;
    public String user_nickname;
    public String user_avatar;
    public String user_tel;
    public int change_num;
    public String ctime;
    public String food_name;
    public int food_num;
    public String init_money;
    public String need_money;
    public String res_money;
    public int pay_status; // 支付状态 0未支付 1已支付 2退款 3已作废

    /**
     * Selection flag for the list, starting unchecked.
     */
    public boolean isChecked = false;
}
