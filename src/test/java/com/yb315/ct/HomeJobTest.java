/*
 * Exercises the home dashboard through the fake server. Tests add or strip server data, log in as
 * one of the seed's members or as head office, and read back the sections, the shop switch popup
 * and the screen each tile starts. withId walks the whole view tree and collects every view with a
 * given id, because repeated rows share ids. started pops the next recorded launch into a short
 * string, which the lists of expected screens compare against.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Job 11: the home dashboard, its sections, the shop switch, the tiles and leaving the app. */
@Config(qualifiers = "w360dp-h2400dp")
public class HomeJobTest extends AppTestBase {

    /**
     * LocalDate prints as year-month-day, so adding the time gives the server's datetime format
     * for noon yesterday.
     */
    static final String YESTERDAY = LocalDate.now().minusDays(1) + " 12:00:00";

    /**
     * Visits depth-first, parent before children, so the list follows the layout order; the root
     * itself is checked too.
     */
    private static void withId(View root, int id, List<View> found) {
        if (root.getId() == id) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            withId(((ViewGroup) root).getChildAt(i), id, found);
        }
    }

    /** The class of the screen started last, with its distinguishing extra when it has one. */
    private static String started() {
        // Each call uses up one recorded launch, so repeated calls read the screens in the order
        // they were started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The short class name is relative to the app package, so removing the activity package
        // leaves the bare class name.
        String name = intent.getComponent().getShortClassName().replace(".ui.activity.", "");
        // Every extra that is present is appended in this order with its value printed as is, so a
        // launch that carries a boolean reads like OrderRecordActivity true.
        for (String extra : new String[]{"EXTRA_ROLE_TYPE", "EXTRA_IS_SHOW_SCREEN", "EXTRA_F_ID", "EXTRA_A_ID"}) {
            if (intent.hasExtra(extra)) {
                name += " " + intent.getExtras().get(extra);
            }
        }
        return name;
    }

    @Test
    public void homeShowsTheShopsDashboard() {
        JsonObject db = server.state();
        // Yesterday a customer of the waiter paid 125.00; the waiter's share is a tenth.
        db.getAsJsonArray("orders").add(new JsonParser().parse("{\"oid\": 1, \"restaurant_id\": 2, \"member_id\": \"1002\", \"user_id\": 7003, "
                + "\"pay_status\": 1, \"need_money\": \"125.00\", \"edit_money\": \"\", \"ctime\": \"" + YESTERDAY + "\"}"));
        // A customer of this member created yesterday counts toward both figures: two customers in
        // all, one of them new since yesterday.
        db.getAsJsonArray("customers").add(new JsonParser().parse("{\"user_id\": 7004, \"user_nickname\": \"周女士\", \"user_gender\": 2, \"user_avatar\": \"\", "
                + "\"user_tel\": \"13900000004\", \"money\": \"0.00\", \"owner\": \"1002\", \"ctime\": \"" + YESTERDAY + "\"}"));
        Activity main = login("88888", "waiter01", "654321");
        idleUntil(() -> showsText(main, "新客立减10元"));
        assertEquals("好味西湖店", text(main, R.id.tv_title));
        // The shop switch icon stays hidden for this member; head office uses it in a later test.
        assertFalse(shown(main.findViewById(R.id.iv_right)));
        assertEquals("88.00", text(main, R.id.tv_total_bonuts));
        // Yesterday's share works out as 125.00 / 10 = 12.50.
        assertEquals("12.50", text(main, R.id.tv_pre_bonuts));
        assertEquals("2", text(main, R.id.tv_my_customer));
        assertEquals("1", text(main, R.id.tv_pre_my_customer));
        assertEquals("200.00", text(main, R.id.tv_res_money));
        assertEquals("2项活动进行中", text(main, R.id.tv_activity_count));
        for (String shows : new String[]{"顾客点单", "我的客源", "订单记录", "营业统计", "系统升级通知", "12-12", "新活动上线",
                "红烧肉", "西湖醋鱼", "宫保鸡丁", "酸梅汤", "满100减20"}) {
            assertTrue(shows, showsText(main, shows));
        }
        // This dish shows only after another shop is picked, so it must be absent here.
        assertFalse(showsText(main, "基围虾"));
        assertTrue(shown(main.findViewById(R.id.iv_no_read_notify)));
        assertEquals("李服务", text(main, R.id.tv_name_first));
        assertEquals("88.00元", text(main, R.id.tv_money_first) + text(main, R.id.tv_money_first_unit));
        // Ranking places with nobody to fill them show the placeholder text.
        assertEquals("虚位以待", text(main, R.id.tv_name_second));
        assertEquals("虚位以待", text(main, R.id.tv_name_third));
    }

    @Test
    public void sectionsWithoutDataAreDroppedAndPullToRefreshReloads() {
        JsonObject db = server.state();
        // An empty rule list removes the ordering tile from the home page.
        server.member("waiter01").add("auth_rule", new JsonArray());
        Activity main = login("88888", "waiter01", "654321");
        idleUntil(() -> showsText(main, "满100减20"));
        assertFalse(showsText(main, "顾客点单"));
        // Each change empties or expires the data of one section: a notice is removed, all foods
        // go and every activity expires, so the refresh must drop those sections.
        db.getAsJsonArray("notices").remove(1);
        db.add("foods", new JsonArray());
        db.getAsJsonArray("activities").forEach(a -> a.getAsJsonObject().addProperty("invalid_time", "2000-01-01"));
        SmartRefreshLayout refresh = main.findViewById(R.id.smart_refresh);
        refresh.autoRefresh();
        // The refresh counts as done once the heading of the activity section has disappeared.
        idleUntil(() -> !showsText(main, "精选活动"));
        for (String gone : new String[]{"精选美食", "红烧肉", "精选活动", "满100减20", "系统升级通知"}) {
            assertFalse(gone, showsText(main, gone));
        }
        assertEquals("0项活动进行中", text(main, R.id.tv_activity_count));
        // The ranking stays, because its data was left alone.
        assertTrue(showsText(main, "分红排行榜"));

        // A pull whose dashboard request fails ends all the same.
        failing("appapi/Index/index");
        // The first pull's closing animation has to run out before the next one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.autoRefresh();
        awaitToast("加载失败，请重试");
        // The pull returns to RefreshState.None even though the request failed, so it does not
        // stay in progress.
        idleUntil(() -> refresh.getState() == RefreshState.None);
        assertEquals(RefreshState.None, refresh.getState());
    }

    @Test
    public void headOfficeSwitchesShopsFromTheTitle() {
        Activity main = loginAdmin();
        idleUntil(() -> showsText(main, "满100减20"));
        assertEquals("好味总店", text(main, R.id.tv_title));
        // Head office has no personal bonus section, so that view is not in the tree at all.
        assertNull(main.findViewById(R.id.tv_total_bonuts));
        assertEquals("张经理", text(main, R.id.tv_name_first));
        assertEquals("王股东", text(main, R.id.tv_name_second));
        assertEquals("李服务", text(main, R.id.tv_name_third));
        click(main, R.id.iv_right);
        List<View> rows = new ArrayList<>();
        // The shop rows share one id, so all of them are collected from the decor view.
        withId(main.getWindow().getDecorView(), R.id.tv_shop_name, rows);
        assertEquals(4, rows.size());
        assertEquals("好味总店", ((TextView) rows.get(0)).getText().toString());
        assertEquals("好味滨江店", ((TextView) rows.get(3)).getText().toString());
        List<View> marks = new ArrayList<>();
        withId(main.getWindow().getDecorView(), R.id.iv_select, marks);
        // Only the current shop carries the check mark.
        assertTrue(shown(marks.get(0)));
        assertFalse(shown(marks.get(1)));
        clickText(main, "好味滨江店");
        idleUntil(() -> text(main, R.id.tv_title).equals("好味滨江店"));
        assertTrue(showsText(main, "基围虾"));
        assertFalse(showsText(main, "西湖醋鱼"));
        // The other shop has no activities and no ranking, so those sections are gone after the
        // switch.
        assertFalse(showsText(main, "新客立减10元"));
        assertFalse(showsText(main, "分红排行榜"));
        // A shop closed meanwhile is refused with the server's message, and the title keeps the shop shown.
        click(main, R.id.iv_right);
        // The shop is removed after the popup has listed it, so its row can still be clicked and
        // only the switch request fails.
        server.state().getAsJsonArray("shops").remove(1);
        clickText(main, "好味西湖店");
        idleUntil(() -> "门店不存在".equals(toast()));
        assertEquals("好味滨江店", text(main, R.id.tv_title));
        // The failed switch clears the content of the shown shop and leaves a retry placeholder;
        // retrying reloads that same shop.
        assertFalse(showsText(main, "基围虾"));
        clickText(main, "加载失败，点击重试");
        idleUntil(() -> showsText(main, "基围虾"));
    }

    @Test
    public void eachTileAndLinkOpensItsScreen() {
        // Granting all thirteen rules makes every tile appear; the expected launches below name
        // one screen per rule.
        JsonArray rules = new JsonArray();
        for (String key : new String[]{"Order/food_list", "Order/food_list/v/2", "Member/my_card", "Restaurant/restaurant_activity",
                "Member/my_user", "Member/user_recharge", "Restaurant/restaurant_order", "Statistic/activity_statistic",
                "Statistic/user_statistic", "Statistic/achievement_statistic", "Statistic/bonus_statistic/v/1",
                "Statistic/bonus_statistic/v/2", "Order/my_order"}) {
            rules.add("Appapi/" + key);
        }
        server.member("holder01").add("auth_rule", rules);
        Activity main = login("88888", "holder01", "112233");
        idleUntil(() -> showsText(main, "满100减20"));
        // Launches recorded during login would otherwise be the first ones that started() reads.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        List<View> tiles = new ArrayList<>();
        withId(main.findViewById(R.id.rv_home), R.id.iv_icon, tiles);
        List<String> opened = new ArrayList<>();
        for (View tile : tiles) {
            ((View) tile.getParent()).performClick();
            opened.add(started());
        }
        // Both ordering rules open the order sheet, and the shop's records and the member's own
        // orders share one screen that the boolean extra tells apart.
        assertEquals("[OrderSheetActivity, OrderSheetActivity, VIPCardActivity, ActivityActivity, MyCustomerActivity, RechargeActivity, "
                + "OrderRecordActivity true, ActivityStatisticActivity, VIPStatisticActivity, BusinessStatisticActivity, "
                + "BonusListActivity 1, BonusListActivity 2, OrderRecordActivity false]", opened.toString());
        opened.clear();
        for (int id : new int[]{R.id.ly_bonuts, R.id.ly_get_customer, R.id.ly_res_bonuts, R.id.ly_activity, R.id.tv_bonus_more}) {
            main.findViewById(id).performClick();
            opened.add(started());
        }
        for (String text : new String[]{"红烧肉", "满100减20"}) {
            clickText(main, text);
            opened.add(started());
        }
        List<View> more = new ArrayList<>();
        withId(main.findViewById(R.id.rv_home), R.id.tv_more, more);
        // The second more link in the home list opens the activity list.
        more.get(1).performClick();
        opened.add(started());
        assertEquals("[MyBonusActivity, MyCustomerActivity, MyBonusActivity, ActivityActivity, BonusListActivity 0, "
                + "FoodDetailActivity 101, ActivityDetailActivity 401, ActivityActivity]", opened.toString());
        clickText(main, "系统升级通知");
        // A notice switches to the message tab inside the main screen instead of starting a
        // screen.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_msg)).isChecked());
    }

    @Test
    public void backKeyTwiceWithinTwoSecondsLeavesTheApp() {
        Activity main = loginAdmin();
        settle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", toast());
        try {
            // Waits in real time, past the two-second window, so the next press counts as a first
            // press again and only shows the toast.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        // This press comes right after, inside the window, so the screen finishes.
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }
}
