/*
 * One table with its numeric id and its table number text.
 */
package com.yb315.ct.bean;

public class TableBean {
    public int table_id;
    public String table_no;
}
