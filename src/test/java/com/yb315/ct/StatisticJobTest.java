/*
 * Opens the activity, business and member statistics screens from home tiles after seeding orders,
 * customers, cards and top-ups into the server state. It checks totals, ranked rows, the shop
 * picker, paging and the period switch. Rows are read as space-joined texts through rows(). A
 * shop, period or refresh change reloads the screen, and the tests wait for a changed text before
 * checking. When the server refuses a request (a removed shop, withdrawn head office rights), the
 * period and shop shown must stay as they were.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yb315.ct.ui.activity.ActivityStatisticActivity;
import com.yb315.ct.ui.activity.BusinessStatisticActivity;
import com.yb315.ct.ui.activity.VIPStatisticActivity;

import org.junit.Test;

import java.util.List;

/** Jobs 48, 49 and 50: the activity, business and member statistics from the home tiles. */
public class StatisticJobTest extends StatisticJobTestBase {

    /**
     * Starts the layout's pull-down refresh from code, so the screen reloads with state changed
     * since it opened.
     */
    private static void refresh(Activity screen) {
        ((SmartRefreshLayout) screen.findViewById(R.id.smart_refresh)).autoRefresh();
    }

    /** The pull-up gesture, once the layout has settled. */
    private static List<String> activityRows(Activity screen) {
        // Each activity row reads as name, taker count and share of all takers.
        return rows(screen, R.id.rv_activity_statistic, R.id.tv_name, R.id.tv_user_count, R.id.tv_percent);
    }

    private static List<String> foodRows(Activity screen) {
        // Each food row reads as name, amount sold this period and amount sold in the previous
        // one.
        return rows(screen, R.id.rv_business_statistic, R.id.tv_name, R.id.tv_this_food_num, R.id.tv_pre_food_num);
    }

    private static List<String> cardRows(Activity screen) {
        // Each card row reads as card name, holders and holders added this period.
        return rows(screen, R.id.rv_vip_card, R.id.tv_vip_card_name, R.id.tv_vip_card_user_count, R.id.tv_vip_card_user_this_add_count);
    }

    @Test
    public void activityStatisticsCountWhoTookAndWhoUsedEachActivity() {
        // The second customer is created today, which makes that customer new below.
        server.state().getAsJsonArray("customers").get(1).getAsJsonObject().addProperty("ctime", NOW);
        // Seeds four orders: today, shop 1, user 7001, activity 401, paid; today, shop 2, user
        // 7002, activity 402, unpaid; yesterday, shop 2, user 7003, activity 401; today, shop 1,
        // user 7003, no activity (aid 0).
        order(1, 7001, 401, 1, NOW, 101, 3, "124.00");
        order(2, 7002, 402, 0, NOW, 102, 1, "60.00");
        order(2, 7003, 401, 1, YESTERDAY, 101, 3, "124.00");
        order(1, 7003, 0, 1, NOW, 101, 1, "48.00");
        Activity screen = tile("admin01", "123456", "活动统计");
        assertTrue(screen instanceof ActivityStatisticActivity);
        idleUntil(() -> activityRows(screen).size() == 2);
        assertEquals("全部门店", text(screen, R.id.tv_shop_name));
        // Two users took an activity today, 7001 and 7002, whether they paid or not. The aid-0
        // order does not count.
        assertEquals("今天领取活动 2", text(screen, R.id.tv_top_this_user_title) + " " + text(screen, R.id.tv_top_this_user));
        // Of the two takers, one is an old customer and one is new (the customer created today).
        assertEquals("1 1", text(screen, R.id.tv_old_user) + " " + text(screen, R.id.tv_new_user));
        // Only 7001 both took an activity and paid today, so one user took part today. 7003's paid
        // order makes one for yesterday.
        assertEquals("今天参与活动 1", text(screen, R.id.tv_this_use_user_title) + " " + text(screen, R.id.tv_this_use_user));
        assertEquals("昨日参与活动 1", text(screen, R.id.tv_pre_use_user_title) + " " + text(screen, R.id.tv_pre_use_user));
        assertEquals("2 1", text(screen, R.id.tv_this_user) + " " + text(screen, R.id.tv_pre_user));
        // Each activity's share is its takers over all of today's takers: 1 of 2 is 50%.
        assertEquals("[满100减20 1 50%, 新客立减10元 1 50%]", activityRows(screen).toString());

        pickShop(screen, "好味西湖店");
        idleUntil(() -> text(screen, R.id.tv_shop_name).equals("好味西湖店"));
        // At shop 2 alone, 7002 took an activity today and 7003 yesterday, giving 1 and 1. The
        // only taker today is the new customer, giving 0 old and 1 new.
        assertEquals("1 1", text(screen, R.id.tv_this_user) + " " + text(screen, R.id.tv_pre_user));
        assertEquals("0 1", text(screen, R.id.tv_old_user) + " " + text(screen, R.id.tv_new_user));
        assertEquals("0", text(screen, R.id.tv_this_use_user));
        // Activity 401 has no taker today at this shop, giving 0%. Activity 402 has the only
        // taker, giving 100%.
        assertEquals("[满100减20 0 0%, 新客立减10元 1 100%]", activityRows(screen).toString());
    }

    @Test
    public void aRefusedPeriodSwitchPutsBackThePeriodShown() {
        Activity screen = tile("admin01", "123456", "活动统计");
        idleUntil(() -> activityRows(screen).size() == 2);
        pickShop(screen, "好味滨江店");
        idleUntil(() -> text(screen, R.id.tv_shop_name).equals("好味滨江店"));
        // This shop shows only the first activity, with no takers.
        assertEquals("[满100减20 0 0%]", activityRows(screen).toString());
        click(screen, R.id.rb_this_month);
        idleUntil(() -> text(screen, R.id.tv_this_user_title).equals("本月领取活动"));
        assertEquals("上月领取获客", text(screen, R.id.tv_pre_user_title));
        // The third shop is removed while it is picked, so the next period request is refused.
        server.state().getAsJsonArray("shops").remove(2);
        click(screen, R.id.rb_this_year);
        idleUntil(() -> "门店不存在".equals(toast()));
        // After the refusal the month button is checked again, the month titles stay and the retry
        // view shows.
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_this_month)).isChecked());
        assertEquals("本月领取活动", text(screen, R.id.tv_this_user_title));
        assertTrue(showsText(screen, "加载失败，点击重试"));
    }

    @Test
    public void businessStatisticsSumThePaidOrdersAndANewOrderShows() {
        // Seeds: today, shop 1 pays 100.00 for two of food 101; today, shop 2 pays 50.00 for food
        // 103; today, shop 1 leaves 48.00 unpaid; yesterday, shop 1 paid 60.00 for 1.5 of food
        // 101.
        order(1, 7001, 0, 1, NOW, 101, 2, "100.00");
        order(2, 0, 0, 1, NOW, 103, 1, "50.00");
        order(1, 7002, 0, 0, NOW, 101, 1, "48.00");
        order(1, 7001, 0, 1, YESTERDAY, 101, 1.5, "60.00");
        Activity screen = tile("admin01", "123456", "营业统计");
        assertTrue(screen instanceof BusinessStatisticActivity);
        idleUntil(() -> !foodRows(screen).isEmpty());
        // Only today's paid orders count toward money: 100 + 50 = 150.
        assertEquals("￥150.00", text(screen, R.id.tv_top_this_all_money));
        // Each order is for 2 people, so the two paid orders give 4 people, and 150 / 4 = 37.50
        // each.
        assertEquals("4 37.50", text(screen, R.id.tv_this_user_num) + " " + text(screen, R.id.tv_this_average));
        // The order count includes the unpaid order, giving 3 today and 1 yesterday.
        assertEquals("今日下单 3", text(screen, R.id.tv_this_order_num_title) + " " + text(screen, R.id.tv_this_order_num));
        assertEquals("昨日下单 1", text(screen, R.id.tv_pre_order_num_title) + " " + text(screen, R.id.tv_pre_order_num));
        assertEquals("150.00 60.00", text(screen, R.id.tv_this_all_money) + " " + text(screen, R.id.tv_pre_all_money_money));
        // Amounts come from paid orders only. Food 101 sold 2 today (the unpaid 1 is left out) and
        // 1.5 yesterday. Foods with no sales still show with 0, and the most sold come first.
        assertEquals("[红烧肉 2 1.5, 宫保鸡丁 1 0, 西湖醋鱼 0 0, 基围虾 0 0, 酸梅汤 0 0]", foodRows(screen).toString());

        order(1, 7002, 0, 1, NOW, 104, 3, "250.00");
        refresh(screen);
        // The new paid order of 250.00 for food 104 brings today's money to 400.00 once the screen
        // refreshes.
        idleUntil(() -> text(screen, R.id.tv_top_this_all_money).equals("￥400.00"));
        // Food 104, with 3 sold, now ranks above 101 with 2.
        assertEquals("[基围虾 3 0, 红烧肉 2 1.5, 宫保鸡丁 1 0, 西湖醋鱼 0 0, 酸梅汤 0 0]", foodRows(screen).toString());
        // Three paid orders give 6 people, and 400 / 6 = 66.67, rounded to two places.
        assertEquals("6 66.67", text(screen, R.id.tv_this_user_num) + " " + text(screen, R.id.tv_this_average));

        pickShop(screen, "好味西湖店");
        idleUntil(() -> text(screen, R.id.tv_shop_name).equals("好味西湖店"));
        assertEquals("￥50.00", text(screen, R.id.tv_top_this_all_money));
        // Only shop 2's order of 50.00 remains, and only that shop's foods are listed.
        assertEquals("[宫保鸡丁 1 0, 红烧肉 0 0, 西湖醋鱼 0 0, 酸梅汤 0 0]", foodRows(screen).toString());
    }

    @Test
    public void aOneShopAccountSeesItsShopByPeriodPageByPage() {
        JsonArray foods = server.state().getAsJsonArray("foods");
        for (int i = 1; i <= 8; i++) {
            // Copies of the second food with ids 111 to 118, so the list grows past one page of
            // ten rows.
            JsonObject food = foods.get(1).getAsJsonObject().deepCopy();
            food.addProperty("id", 110 + i);
            food.addProperty("name", "小菜" + i);
            foods.add(food);
        }
        // Food 113 is the third copy. The shop 1 order must not count for this one-shop account.
        order(2, 7003, 0, 1, NOW, 113, 2, "36.00");
        order(1, 7001, 0, 1, NOW, 101, 2, "100.00");
        Activity screen = tile("waiter01", "654321", "营业统计");
        idleUntil(() -> foodRows(screen).size() == 10);
        assertEquals("好味西湖店", text(screen, R.id.tv_shop_name));
        // A one-shop account gets no arrow, and tapping the shop name opens no picker.
        assertFalse(shown(screen.findViewById(R.id.iv_arrow)));
        click(screen, R.id.ly_shop_name);
        assertNull(screen.getWindow().getDecorView().findViewById(R.id.rv_popup_shop_name));
        assertEquals("￥36.00", text(screen, R.id.tv_top_this_all_money));
        // The copy with 2 sold this period ranks first.
        assertEquals("小菜3 2 0", foodRows(screen).get(0));
        loadMore(screen.findViewById(R.id.smart_refresh));
        idleUntil(() -> foodRows(screen).size() == 12);
        loadMore(screen.findViewById(R.id.smart_refresh));
        // A third page has nothing left, so the screen reports that no more rows exist.
        idleUntil(() -> "没有更多".equals(toast()));

        click(screen, R.id.rb_this_year);
        idleUntil(() -> text(screen, R.id.tv_this_order_num_title).equals("今年下单"));
        assertEquals("去年出售", text(screen, R.id.tv_pre_food_num_title));
        // In this year the shop has the single seeded order.
        assertEquals("1", text(screen, R.id.tv_this_order_num));
    }

    @Test
    public void memberStatisticsCountCardHoldersAndTopUpsAndATopUpShows() {
        JsonArray customers = server.state().getAsJsonArray("customers");
        // Back-dates two customers: the first to yesterday and the third to a past year.
        customers.get(0).getAsJsonObject().addProperty("ctime", YESTERDAY);
        customers.get(2).getAsJsonObject().addProperty("ctime", "2020-05-01 12:00:00");
        Activity screen = tile("admin01", "123456", "会员统计");
        assertTrue(screen instanceof VIPStatisticActivity);
        idleUntil(() -> cardRows(screen).size() == 2);
        assertEquals("目前会员 2", text(screen, R.id.tv_this_all_user_title) + " " + text(screen, R.id.tv_this_all_user));
        assertEquals("截止昨天会员 2", text(screen, R.id.tv_pre_all_user_title) + " " + text(screen, R.id.tv_pre_all_user));
        // Nobody was added today, and one customer (the first) was added yesterday.
        assertEquals("0 1", text(screen, R.id.tv_this_add_user) + " " + text(screen, R.id.tv_pre_add_user));
        // Each of the two cards has one holder, with none added this period.
        assertEquals("[金卡会员 1 0, 银卡会员 1 0]", cardRows(screen).toString());

        // 林女士 holds no card; her first top-up makes her a member today.
        JsonObject topUp = new JsonObject();
        // A top-up for user 7002, who holds no card, dated now.
        topUp.addProperty("log_id", 1);
        topUp.addProperty("member_id", "1001");
        topUp.addProperty("user_id", 7002);
        topUp.addProperty("op_money", "100.00");
        topUp.addProperty("ctime", NOW);
        server.state().getAsJsonArray("recharge_logs").add(topUp);
        refresh(screen);
        // After the refresh the top-up counts 7002 as a member, raising the total to 3 and today's
        // additions to 1.
        idleUntil(() -> text(screen, R.id.tv_this_all_user).equals("3"));
        assertEquals("1 1", text(screen, R.id.tv_this_add_user) + " " + text(screen, R.id.tv_pre_add_user));

        pickShop(screen, "好味西湖店");
        idleUntil(() -> text(screen, R.id.tv_shop_name).equals("好味西湖店"));
        assertEquals("1 1 0", text(screen, R.id.tv_this_all_user) + " " + text(screen, R.id.tv_pre_all_user) + " " + text(screen, R.id.tv_this_add_user));
        // At this shop only the silver card has a holder, so it ranks first.
        assertEquals("[银卡会员 1 0, 金卡会员 0 0]", cardRows(screen).toString());
    }

    @Test
    public void memberCardsComeMostHoldersFirstPageByPageAndARefusalKeepsThePeriod() {
        JsonArray cards = server.state().getAsJsonArray("cards");
        for (int i = 1; i <= 10; i++) {
            // Ten copies of the second card with ids 311 to 320 and no holders, giving 12 cards
            // over two pages.
            JsonObject card = cards.get(1).getAsJsonObject().deepCopy();
            card.addProperty("cid", 310 + i);
            card.addProperty("title", "储值卡" + i);
            card.add("holders", new JsonArray());
            cards.add(card);
        }
        // Index 5 is the fourth copy, which gets two holders.
        cards.get(5).getAsJsonObject().getAsJsonArray("holders").add(7001);
        cards.get(5).getAsJsonObject().getAsJsonArray("holders").add(7002);
        Activity screen = tile("admin01", "123456", "会员统计");
        idleUntil(() -> cardRows(screen).size() == 10);
        // Cards with the most holders come first: the copy with 2 ranks ahead of the two original
        // cards with 1 each.
        assertEquals("[储值卡4 2 0, 金卡会员 1 0, 银卡会员 1 0]", cardRows(screen).subList(0, 3).toString());
        loadMore(screen.findViewById(R.id.smart_refresh));
        idleUntil(() -> cardRows(screen).size() == 12);
        loadMore(screen.findViewById(R.id.smart_refresh));
        idleUntil(() -> "没有更多".equals(toast()));

        click(screen, R.id.rb_this_month);
        idleUntil(() -> text(screen, R.id.tv_this_all_user_title).equals("本月会员"));
        assertEquals("本月新增", text(screen, R.id.tv_this_add_user_title));
        // Head office rights withdrawn meanwhile: another shop is refused.
        server.state().getAsJsonArray("members").get(0).getAsJsonObject().addProperty("isheadquarters", 0);
        pickShop(screen, "好味西湖店");
        idleUntil(() -> "无权查看该门店".equals(toast()));
        // The refusal leaves all shops shown and the month period checked.
        assertEquals("全部门店", text(screen, R.id.tv_shop_name));
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_this_month)).isChecked());
    }
}
