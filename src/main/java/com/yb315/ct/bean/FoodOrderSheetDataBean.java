/*
 * Top types and regular types, each a list of FoodOrderSheetBean groups.
 */
package com.yb315.ct.bean;

import java.util.List;

public class FoodOrderSheetDataBean {
    public List<FoodOrderSheetBean> top_type;
    public List<FoodOrderSheetBean> type_list;
}
