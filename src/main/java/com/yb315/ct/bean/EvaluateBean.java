/*
 * One evaluation: an integer star count, its text, ctime and log_id.
 */
package com.yb315.ct.bean;

public class EvaluateBean {
    public String ctime;
    public int evaluate_star;
    public String evaluate_text;
    public int log_id;
}
