/*
 * Top types and regular types, each a list of FoodOrderSheetByOrderBean groups.
 */
package com.yb315.ct.bean;

import java.util.List;

public class FoodOrderSheetByOrderDataBean {
    public List<FoodOrderSheetByOrderBean> top_type;
    public List<FoodOrderSheetByOrderBean> type_list;
}
