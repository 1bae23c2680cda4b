/*
 * Robolectric tests that log in, open the activity tab of the main screen, and check the list and
 * detail screens against a fake server whose JSON state each test edits first. The first test
 * grows the list to twelve activities to check paging, then checks a detail page's fields. The
 * second answers the list request with an empty object. The third checks what a shop account sees,
 * and how a detail page recovers after an activity disappears and then returns.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yb315.ct.ui.activity.ActivityDetailActivity;

import org.junit.Test;

/** Jobs 12 and 13: the store activities tab, paged, and an activity's detail. */
public class ActivityJobTest extends AppTestBase {

    @Test
    public void storeActivitiesArePagedAndOneOpensItsDetail() {
        JsonArray activities = server.state().getAsJsonArray("activities");
        // Ten copies of the second activity, with ids 411 to 420 and titles 周末特惠1 to 周末特惠10, join
        // the existing ones, so the admin list holds twelve activities.
        for (int i = 1; i <= 10; i++) {
            JsonObject more = activities.get(1).getAsJsonObject().deepCopy();
            more.addProperty("id", 410 + i);
            more.addProperty("title", "周末特惠" + i);
            activities.add(more);
        }
        Activity main = loginAdmin();
        click(main, R.id.rb_activity);
        RecyclerView list = main.findViewById(R.id.rv_activity);
        idleUntil(() -> list.getAdapter().getItemCount() > 1);
        // The adapter counts one row beyond the activities, so ten activities on the first page
        // give 11.
        assertEquals(1 + 10, list.getAdapter().getItemCount());
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        // The row count is passed as a method reference, so it is read again on each call instead
        // of being fixed at 11 here.
        aFailedPageKeepsTheRows(refresh, "appapi/Restaurant/restaurant_activity", list.getAdapter()::getItemCount);
        loadMore(refresh);
        idleUntil(() -> list.getAdapter().getItemCount() > 11);
        // The second page adds the last two activities, for 12 in all. A third load has nothing
        // left and only shows the 没有更多 toast.
        assertEquals(1 + 12, list.getAdapter().getItemCount());
        loadMore(refresh);
        idleUntil(() -> "没有更多".equals(toast()));
        assertEquals("没有更多", toast());

        // Back at the top of the list, the first activity opens its detail.
        list.scrollToPosition(0);
        // Idling the main looper lets the scroll be laid out, so clickText can find the first
        // row's text.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(main, "满100减20");
        Activity detail = next();
        assertTrue(detail instanceof ActivityDetailActivity);
        idleUntil(() -> text(detail, R.id.tv_activity_title).length() > 0);
        assertEquals("满100减20", text(detail, R.id.tv_activity_detail_title));
        assertEquals("2027-01-31", text(detail, R.id.tv_invalid_time));
        assertEquals("全部顾客", text(detail, R.id.tv_suit_type));
        assertEquals("满100元可用", text(detail, R.id.tv_min_money));
        assertEquals("立减20元", text(detail, R.id.tv_discount));
        assertEquals("周一至周日", text(detail, R.id.tv_suit_time_week));
        assertEquals("10:00-22:00", text(detail, R.id.tv_suit_time));
        assertEquals("每成交一单分红2.00元", text(detail, R.id.tv_share_bonus));
        assertEquals("单笔消费满100元立减20元", text(detail, R.id.tv_description));
        // Head office does not share.
        assertFalse(shown(detail.findViewById(R.id.bt_share)));
    }

    @Test
    public void anAnswerWithoutActivitiesShowsTheEmptyView() {
        // The list request is answered with an empty JSON object, which has no activity list at
        // all.
        server.on("appapi/Restaurant/restaurant_activity", r -> new JsonObject());
        Activity main = loginAdmin();
        click(main, R.id.rb_activity);
        // The list's grandparent is taken as the page, so the empty text is searched for around
        // the list rather than inside it.
        View page = (View) main.findViewById(R.id.rv_activity).getParent().getParent();
        idleUntil(() -> shown(viewWithText(page, "暂无数据")));
        assertTrue(shown(viewWithText(page, "暂无数据")));
    }

    @Test
    public void aShopSeesItsOwnRunningActivitiesAndARemovedOneIsRefused() {
        JsonArray activities = server.state().getAsJsonArray("activities");
        // Dropping the second shop from activity 1 and adding an expired copy of activity 0 (id
        // 403, ended 2020-01-31) leave this shop only activity 0.
        activities.get(1).getAsJsonObject().getAsJsonArray("shops").remove(1);
        JsonObject over = activities.get(0).getAsJsonObject().deepCopy();
        over.addProperty("id", 403);
        over.addProperty("invalid_time", "2020-01-31");
        activities.add(over);
        Activity main = login("88888", "waiter01", "654321");
        click(main, R.id.rb_activity);
        RecyclerView list = main.findViewById(R.id.rv_activity);
        idleUntil(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        // assertNull expects that no view on the main screen shows the removed shop's activity
        // title.
        assertNull(text(main, "新客立减10元"));

        // Activity 0 is taken off the server after the list has loaded, so its row is still there,
        // but the detail request fails with 活动不存在 and leaves the title empty.
        JsonObject ended = server.state().getAsJsonArray("activities").remove(0).getAsJsonObject();
        clickText(main, "满100减20");
        Activity detail = next();
        idleUntil(() -> toast() != null);
        assertEquals("活动不存在", toast());
        assertEquals("", text(detail, R.id.tv_activity_title));

        // Putting it back and pressing the error view's retry text reloads the detail, and this
        // shop account does see the share button.
        server.state().getAsJsonArray("activities").add(ended);
        clickText(detail, "加载失败，点击重试");
        idleUntil(() -> text(detail, R.id.tv_activity_title).length() > 0);
        assertEquals("满100减20", text(detail, R.id.tv_activity_title));
        assertTrue(shown(detail.findViewById(R.id.bt_share)));
    }
}
