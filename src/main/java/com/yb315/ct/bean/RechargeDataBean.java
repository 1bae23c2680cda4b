/*
 * Wraps the list of recharge tier settings.
 */
package com.yb315.ct.bean;

import java.util.List;

public class RechargeDataBean {

    public List<RechargeBean> setting_list;
}
