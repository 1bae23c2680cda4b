/*
 * Evaluation summary: the count and the average star, both kept as strings.
 */
package com.yb315.ct.bean;

public class EvaluateStatisticBean {
    public String evaluate_num;
    public String avg_star;
}
