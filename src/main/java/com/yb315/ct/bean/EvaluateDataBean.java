/*
 * One page of evaluations, together with its paging counters.
 */
package com.yb315.ct.bean;

import java.util.List;

public class EvaluateDataBean {
    public int total_page;
    public int curren_page;
    public int total_num;

    public List<EvaluateBean> evaluate_list;
}
