/*
 * Wraps a list of tables.
 */
package com.yb315.ct.bean;

import java.util.List;

public class TableDataBean {
    public List<TableBean> table_list;
}
