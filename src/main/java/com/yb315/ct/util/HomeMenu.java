/*
 * Builds a lookup from server path to home-tile item. Each path is paired with the icon and title
 * at the same index in three parallel arrays.
 */
package com.yb315.ct.util;

import com.yb315.ct.R;
import com.yb315.ct.bean.HomeSelectBean;

import java.util.HashMap;
import java.util.Map;

public class HomeMenu {
    /**
     * The icons, titles and paths arrays must stay the same length and order. The loop runs to
     * paths.length, so a shorter icons or titles array throws ArrayIndexOutOfBoundsException
     * during class initialisation.
     */
    private static int[] icons = new int[]{
            R.mipmap.icon_home_order_sheet,
            R.mipmap.icon_home_order_sheet_v2,
            R.mipmap.icon_home_vip_card,
            R.mipmap.icon_home_get_activity,
            R.mipmap.icon_home_my_guest,
            R.mipmap.icon_home_recharge,
            R.mipmap.icon_home_order_record,
            R.mipmap.icon_home_activity_statistics,
            R.mipmap.icon_home_vip_statistics,
            R.mipmap.icon_home_business_statistics,
            R.mipmap.icon_home_bonus_statistics,
            R.mipmap.icon_home_bonus_statistics,
            R.mipmap.icon_home_order,
    };

    /**
     * The two bonus tiles share a title and an icon and differ only by the version suffix in their
     * paths.
     */
    private static String[] titles = new String[]{
            "顾客点单",
            "股东点单",
            "会员赠卡",
            "获客活动",
            "我的客源",
            "在线充值",
            "订单记录",
            "活动统计",
            "会员统计",
            "营业统计",
            "分红榜单",
            "分红榜单",
            "我的点单"
    };

    private static String[] paths = new String[]{
            "Appapi/Order/food_list",
            "Appapi/Order/food_list/v/2",
            "Appapi/Member/my_card",
            "Appapi/Restaurant/restaurant_activity",
            "Appapi/Member/my_user",
            "Appapi/Member/user_recharge",
            "Appapi/Restaurant/restaurant_order",
            "Appapi/Statistic/activity_statistic",
            "Appapi/Statistic/user_statistic",
            "Appapi/Statistic/achievement_statistic",
            "Appapi/Statistic/bonus_statistic/v/1",
            "Appapi/Statistic/bonus_statistic/v/2",
            "Appapi/Order/my_order"
    };

    //以每个大项的path为key，返回所属主页磁贴的对应item
    public static Map<String, HomeSelectBean> itemsByPath;
    static {
        // The map is public and mutable, so any caller can change the shared entries.
        itemsByPath = new HashMap<>();
        for (int i = 0; i < paths.length; i++) {
            // put overwrites an earlier entry when a path repeats. All 13 paths here differ, so
            // the map holds 13 items.
            itemsByPath.put(paths[i], new HomeSelectBean(paths[i], icons[i], titles[i]));
        }
    }
}
