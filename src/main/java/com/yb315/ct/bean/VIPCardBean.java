/*
 * One member card in a list: id, name, picture and a count.
 */
package com.yb315.ct.bean;

public class VIPCardBean {
    public int cid;   //会员卡id
    public String saas_id;
    public String title;       //会员卡名字
    public String pic;        //会员卡图片
    public int res_num;
}
