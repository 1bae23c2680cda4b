/*
 * Bundles the rating summary with one page of individual evaluations.
 */
package com.yb315.ct.bean;

public class EvaluateAllDataBean {
    public EvaluateStatisticBean evaluate_statistic;
    public EvaluateDataBean evaluate;
}
