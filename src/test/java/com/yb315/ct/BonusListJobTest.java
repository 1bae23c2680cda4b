/*
 * Tests the bonus ranking screen against the server replacement. Orders are seeded through the
 * statistics base, and the screen is opened from a home tile, a home link or a push intent. The
 * filter pop-up's period, shop and role choices are applied with its confirm button. The listed
 * name-and-amount rows, the logged-in member's rank and the toasts are then compared with what the
 * server answers, including refusals that must leave the filters as they were.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonPrimitive;
import com.yb315.ct.ui.activity.BonusListActivity;
import com.yb315.ct.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Job 47: the bonus ranking from the home tiles, filtered by shop, role and period. */
public class BonusListJobTest extends StatisticJobTestBase {

    private static List<String> rows(Activity bonus) {
        // Each row of the ranking as its name and amount, the form the assertions compare.
        return rows(bonus, R.id.rv_bonus, R.id.tv_member_name, R.id.tv_member_bonus_money);
    }

    private static View filter(Activity bonus) {
        // The filter pop-up is looked up from the activity's decor view.
        return bonus.getWindow().getDecorView().findViewById(R.id.rv_popup_bonus);
    }

    /** Taps the filter's shop or role row (showing {@code row}) and turns the picker wheel to {@code index}. */
    private static void pick(Activity bonus, String row, int index) {
        tapRow(filter(bonus), row);
        View decor = bonus.getWindow().getDecorView();
        ((WheelView) decor.findViewById(R.id.wheel_view)).setCurrentItem(index);
        // Confirms the wheel's choice into the filter; the filter itself is applied only by
        // confirm.
        decor.findViewById(R.id.tv_sure).performClick();
    }

    private static void confirm(Activity bonus) {
        // Applies the filter and asks the server for the ranking.
        bonus.getWindow().getDecorView().findViewById(R.id.bt_sure).performClick();
    }

    @Test
    public void rankingFollowsThePaidOrdersOfEachMembersCustomers() {
        order(1, 7001, 0, 1, NOW, 101, 2, "100.00");
        order(2, 7003, 0, 1, NOW, 103, 1, "300.00");
        order(2, 7003, 0, 0, NOW, 103, 1, "500.00");
        order(1, 7001, 0, 1, YESTERDAY, 101, 1, "900.00");
        Activity bonus = tile("admin01", "123456", "分红榜单");
        assertTrue(bonus instanceof BonusListActivity);
        idleUntil(() -> rows(bonus).size() == 2);
        assertEquals("[张经理 520.00元, 李服务 88.00元]", rows(bonus).toString());
        assertEquals("1", text(bonus, R.id.tv_ranking));
        assertEquals("张经理", text(bonus, R.id.tv_user_name));
        assertEquals("520.00元", text(bonus, R.id.tv_bonus_money));

        click(bonus, R.id.iv_right);
        tapRow(filter(bonus), "今天");
        confirm(bonus);
        // With only today's orders counted, the earlier leader drops to second.
        idleUntil(() -> rows(bonus).get(0).startsWith("李服务"));
        assertEquals("[李服务 30.00元, 张经理 10.00元]", rows(bonus).toString());
        assertEquals("2", text(bonus, R.id.tv_ranking));
        // A new paid order of one of admin01's customers moves them up.
        order(1, 7002, 0, 1, NOW, 102, 4, "300.00");
        click(bonus, R.id.iv_right);
        // Reopening and confirming again keeps the chosen period and reloads the ranking.
        confirm(bonus);
        idleUntil(() -> rows(bonus).get(0).startsWith("张经理"));
        assertEquals("[张经理 40.00元, 李服务 30.00元]", rows(bonus).toString());
        assertEquals("1", text(bonus, R.id.tv_ranking));
    }

    @Test
    public void shopAndRoleFiltersApplyOnlyWhenTheServerAnswers() {
        Activity bonus = tile("admin01", "123456", "分红榜单");
        idleUntil(() -> rows(bonus).size() == 2);
        click(bonus, R.id.iv_right);
        // With the third shop in the picker the list has one member, and admin01 is not among
        // them, hence 未上榜.
        pick(bonus, "权限范围内不限", 2);
        confirm(bonus);
        idleUntil(() -> rows(bonus).size() == 1);
        assertEquals("[李服务 88.00元]", rows(bonus).toString());
        assertEquals("未上榜", text(bonus, R.id.tv_ranking));

        click(bonus, R.id.iv_right);
        // Reset clears the shop choice before the role is picked.
        clickText(bonus, "重置");
        pick(bonus, "不限角色", 1);
        confirm(bonus);
        idleUntil(() -> rows(bonus).toString().equals("[张经理 520.00元]"));

        // A shop closed meanwhile is refused with the server's message; the filters stay as they were.
        click(bonus, R.id.iv_right);
        pick(bonus, "权限范围内不限", 3);
        // The picked shop is removed from the server after it was chosen but before confirming.
        server.state().getAsJsonArray("shops").remove(2);
        confirm(bonus);
        idleUntil(() -> "门店不存在".equals(toast()));
        click(bonus, R.id.iv_right);
        // After the refusal the filter still shows the earlier shop and role choices.
        assertTrue(showsText(bonus, "权限范围内不限"));
        assertTrue(showsText(bonus, "总店团队"));
        click(bonus, R.id.iv_right);
        // Tapping the list's error view reloads with the kept filters.
        clickText(bonus, "加载失败，点击重试");
        idleUntil(() -> showsText(bonus, "张经理"));
        assertEquals("[张经理 520.00元]", rows(bonus).toString());
    }

    @Test
    public void theShareholderTileRanksShareholdersAndHomeMoreRanksEveryone() {
        // Without this rule the tile ranks only shareholders.
        server.member("admin01").getAsJsonArray("auth_rule").remove(new JsonPrimitive("Appapi/Statistic/bonus_statistic/v/1"));
        Activity bonus = tile("admin01", "123456", "分红榜单");
        idleUntil(() -> rows(bonus).size() == 1);
        assertEquals("[王股东 150.00元]", rows(bonus).toString());
        assertEquals("未上榜", text(bonus, R.id.tv_ranking));
        click(bonus, R.id.iv_left);
        assertTrue(bonus.isFinishing());

        Activity main = login("88888", "holder01", "112233");
        // holder01 lands on home, which shows the ranking heading with its more link.
        idleUntil(() -> showsText(main, "分红排行榜"));
        click(main, R.id.tv_bonus_more);
        Activity all = next();
        idleUntil(() -> rows(all).size() == 2);
        // Not head office: the ranking keeps to holder01's own shop.
        assertEquals("[张经理 520.00元, 王股东 150.00元]", rows(all).toString());
        assertEquals("2", text(all, R.id.tv_ranking));
    }

    @Test
    public void aPushOpensTheWholeRankingReloadsOnTheNextPushAndBackGoesHome() {
        loginAdmin();
        settle();
        Intent push = BonusListActivity.newIntent(RuntimeEnvironment.getApplication(), 0, true);
        ActivityController<BonusListActivity> controller = Robolectric.buildActivity(BonusListActivity.class, push).setup();
        Activity bonus = controller.get();
        // Opened from a push, the ranking covers everyone, three members.
        idleUntil(() -> rows(bonus).size() == 3);
        assertEquals("[张经理 520.00元, 王股东 150.00元, 李服务 88.00元]", rows(bonus).toString());
        server.member("waiter01").addProperty("member_all_bonus", "600.00");
        // The same push again goes to the running screen, which reloads; after waiter01's total
        // bonus is raised, 李服务 comes first.
        controller.newIntent(push);
        idleUntil(() -> rows(bonus).get(0).startsWith("李服务"));
        assertEquals("2", text(bonus, R.id.tv_ranking));
        // Back from a screen opened by a push finishes it and starts the main screen.
        bonus.onBackPressed();
        assertTrue(bonus.isFinishing());
        assertEquals(MainActivity.class, next().getClass());
    }
}
